/*
 * Wraps JSch to open SFTP sessions and channels from the configured host, port, user, password and
 * timeout, and to create remote folders, upload, download and list entries. Callers call
 * getSftpSession, then pass that session to getSftpClient. The resulting ChannelSftp goes to
 * mkdirFile, uploadFile or downloadFile, and buildFiles turns an ls result into maps. Failures
 * caught in these methods are rethrown as one of three shared TranFailException instances with the
 * cause dropped.
 */
package com.aldarex.life.net.sftp;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.aldarex.gene.service.GENEService;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

/**
 * sftp 服务类
 */
public class SftpService extends GENEService {
	
	//sftp服务器地址
	private String sftpServerAddress = null;
	//端口号	
	private int port = 22;
	//用户名
	private String user = null;
	//密码
	private String password = null;
	//超时时间
	private int timeout = 3000;

	/**
	 * Static instances, so the same exception object is thrown on every failure and carries no
	 * cause.
	 */
	private static final TranFailException EXCEPTION_LOGIN =
		new TranFailException("EBLN0000","SFTP服务器登录失败");
	private static final TranFailException EXCEPTION_FILE_TRANSFER =
		new TranFailException("EBLN0000","文件传输失败");
	private static final TranFailException EXCEPTION_GENERAL =
		new TranFailException("EBLN0000","SFTP IO异常");

	
    public Session getSftpSession() throws TranFailException {
	    try
	    {
		        JSch jsch = new JSch(); // 创建JSch对象
		        // Host keys are checked against known_hosts in the user's home folder. With
		        // StrictHostKeyChecking set to "yes" below, a host missing from that file fails to
		        // connect, and this is reported as a login failure.
		        jsch.setKnownHosts(System.getProperty("user.home")
		        		+ File.separator + ".ssh" + File.separator + "known_hosts");
		        
		        System.out.println("sftp服务"+user+"|"+sftpServerAddress+"|"+port);
		        
		        Session session = jsch.getSession(user, sftpServerAddress, port);
		        if(session==null)
		        {
		            throw EXCEPTION_LOGIN;
		        }
		        session.setPassword(password);
		        session.setConfig("StrictHostKeyChecking", "yes");
		        // The timeout is in milliseconds; it is 3000 unless setTimeout changes it.
		        session.connect(timeout); 
		        return session;
	    }catch (Exception e) {
	        // Any failure, including the null-session case above, is reported as EXCEPTION_LOGIN.
	        throw EXCEPTION_LOGIN;
	    }
    }
    
    
    public ChannelSftp getSftpClient(Session session ) throws TranFailException 
    {   
        try 
        {
	        Channel channel = session.openChannel("sftp"); // 创建sftp通信通道
	        // The channel uses a fixed 1000 ms connect timeout, not the configured one.
	        channel.connect(1000);
	        return (ChannelSftp) channel;
        }catch (Exception e) 
        {
            throw EXCEPTION_LOGIN;
        }  
    }
		
  /**
   * Walks a remote path one folder at a time, creating missing folders, and leaves the channel's
   * working directory at the last one. Backslashes are first turned into slashes. The first
   * character is dropped as the leading separator, so the path is expected to start with one.
   */
  public void mkdirFile(ChannelSftp sftptemp, String dirName, boolean rootFlag  ) throws TranFailException {
        	if(dirName.indexOf("\\")!=-1)
        	{
        		dirName=dirName.replace("\\", "/");	
        	}
        	// "/out/in" gives ["out", "in"]; with rootFlag set the walk starts at "/", otherwise
        	// at the current remote folder.
        	String[] dirs = dirName.substring(1).split("/");
        	try 
        	{
        		if(rootFlag)
        		{
        			sftptemp.cd("/");
        		}
                for(int i = 0; i<dirs.length; i ++){
                	// A failed cd is taken to mean the folder is missing, so it is created and
                	// entered. If the mkdir also fails, the outer catch turns this into
                	// EXCEPTION_GENERAL.
                	try
                	{
                		sftptemp.cd(dirs[i]);
                	}
                	catch(SftpException  e)
                	{
                		sftptemp.mkdir(dirs[i]);
                		sftptemp.cd(dirs[i]);
                	}
                }
        	}
        	catch(Exception e) 
        	{  
                throw EXCEPTION_GENERAL;
            }  
    }
    
    /**
     *  如果fileName为空，就将当前目录下的所有文件上传到当前目录上
     * @param sftptemp sftp客户端
     * @param fileName 要写入的文件路径，如果为空上传指定目录下所有文件，不包含子文件夹
     * @param dstName 要写入的文件路径
     * @throws TranFailException 处理异常
     */
    public void uploadFile(ChannelSftp sftptemp,String fileName,String dstName) 
    				throws TranFailException 
    {
    	// The same variable is reused for each file; the finally block closes whichever stream was
    	// opened last if a put fails.
    	FileInputStream fi = null;
		try 
		{
			// Empty name: every file of the process working folder, folders skipped, is put
			// into the current remote folder under its own name.
			if(StringUtils.isEmpty(fileName))
			{
				// "Current folder" here is the JVM's user.dir. An unreadable folder makes
				// listFiles return null, and then nothing is uploaded.
				File[] localFiles = new File(System.getProperty("user.dir")).listFiles();
				if(localFiles != null && localFiles.length>0 )
				{
					for(File file_temp:localFiles)
					{
						if(file_temp.isFile())
						{
							// Each stream is closed right after its put, so only one local file is
							// open at a time.
							fi = new FileInputStream(file_temp); // 输入要写入的文本.
							sftptemp.put(fi, file_temp.getName());
							fi.close();
						}
					}
				}
			}
			else
			{
				File file_temp = new File(fileName);
				fi = new FileInputStream(file_temp); // 输入要写入的文本.
				// dstName must contain "/": "/out/in/a.txt" gives folder "/out/in", created from
				// the root before the put; a file directly under the root needs no folder.
				String dstDir = dstName.substring(0,dstName.lastIndexOf("/"));
				if(dstDir.length()>0)
				{
					this.mkdirFile(sftptemp, dstDir, true );
				}
				sftptemp.put(fi, dstName);
				fi.close();
			}
		}catch (Exception e) 
		{
			throw EXCEPTION_FILE_TRANSFER;
		}
		finally
		{
			try 
			{
				if (fi != null) 
				{
					fi.close();
				}
			} catch (IOException e) 
			{
				// A close failure is ignored; the transfer result has already been decided.
				fi = null;
			}
		}
    }
	
    
    /**
     * 下载文件
     * @param sftp 传入的客户端
     * @param downLoadFile 下载的文件
     * @param fileName 下载存放的文件夹或者是文件
     * @throws TranFailException 处理异常
     */
    public void downloadFile(ChannelSftp sftp,
    						 String downLoadFile,
    						 String fileName ) throws TranFailException 
    {
	    try
	    {
	    	// The destination can be a local file name or an existing local folder, as the
	    	// parameter notes say.
	    	sftp.get(downLoadFile, fileName);
	    } catch (Exception e) {
		    throw EXCEPTION_FILE_TRANSFER;
	    }
    }
    
    
    /**
     * A null input gives null. Otherwise every entry except "." and ".." becomes a map with "name"
     * and "dir" ("true" or "false"), in ls order; an empty vector gives an empty list.
     */
    public List<Map<String,String>>  buildFiles(Vector<ChannelSftp.LsEntry> ls) throws TranFailException
    {
    	if(ls == null || ls.size()<0)
    		return null;
    	List<Map<String,String>> list = new ArrayList<Map<String,String>>();
    	
    	
    	for (int i = 0; i < ls.size(); i++) 
    	{
    		ChannelSftp.LsEntry f = ls.get(i);
    		String nm = f.getFilename();
    		// StringUtils.equals tolerates a null name, which is then kept as an entry.
    		if (!StringUtils.equals(nm, ".") && !StringUtils.equals(nm, "..") ) 
    		{

    			SftpATTRS attr = f.getAttrs();
    			Map<String,String> map = new HashMap<String,String>();
    			
    			if (attr.isDir()) 
    			{
    				map.put("dir", "true");
    			} else 
    			{
    				map.put("dir", "false");
    			}
    			
    			map.put("name", nm);
    			list.add(map);
    		}
    	}
    	return list;
    }
	/**
	 * 设置sftp服务器地址
	 * 
	 * @param sftpServerAddress sftp服务器地址
	 */
	public void setSftpServerAddress(String sftpServerAddress) {
		this.sftpServerAddress = sftpServerAddress;
	}

	/**
	 * 设置登录用户
	 * 
	 * @param user 登录用户
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 设置登录密码
	 * 
	 * @param password 登录密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 设置连接端口
	 * 
	 * @param port 连接端口
	 */
	public void setPort(String port) {
		// A non-numeric or null value falls back to 22: "2222" gives 2222, "abc" gives 22.
		try{
			this.port = Integer.parseInt(port);
		}catch(NumberFormatException e){
			this.port = 22;
		}
	}

	/**
	 * 设置超时时长
	 * 
	 * @param timeout 超时时长
	 */
	public void setTimeout(String timeout) {
		try{
			// The same fallback rule as setPort, with 3000 ms as the default.
			this.timeout = Integer.parseInt(timeout);
		}catch(NumberFormatException e){
			this.timeout = 3000;
		}
	}

	public static void main(String[] args) {
	}

}
