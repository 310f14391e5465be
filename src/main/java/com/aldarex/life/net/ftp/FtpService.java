/*
 * Wraps an Apache Commons Net FTPClient for one configured server. initConnection returns a
 * connected, logged-in client in passive mode. Callers then pass that client to the other methods
 * to set the transfer mode, create or enter directories, and upload or download files. Address,
 * port, user, password and data timeout are instance fields filled by setters, and they must be
 * set before initConnection. IO errors are logged and rethrown as TranFailException. After a
 * transfer the connection stays open, so closing it is left to the caller.
 */
package com.aldarex.life.net.ftp;

import com.aldarex.gene.service.GENEService;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Ftp文件传输服务类。
 */
public class FtpService extends GENEService {

    /**
     * Host passed to connect; it stays null until setFtpServerAddress is called.
     */
    private String ftpServerAddress = null;

    /** FTP服务器端口号 */
    private int port = 21;

    private String user = null;

    private String password = null;

    /**
     * Passed to setDataTimeout in milliseconds; the default 0 sets no data timeout.
     */
    private int timeout = 0;

    /**
     * These prebuilt exception instances are thrown directly, so the same object is thrown for
     * every login failure.
     */
    private static final TranFailException EXCEPTION_LOGIN = new TranFailException("EBLN0000",
            "FTP服务器登录失败");

    private static final TranFailException EXCEPTION_FILE_TRANSFER = new TranFailException(
            "EBLN0000", "文件传输失败");

    private static final TranFailException EXCEPTION_GENERAL = new TranFailException("EBLN0000",
            "FTP IO异常");

    /**
     * 初始化与FTP服务器的连接并返回FTP客户端对象。<br>
     * 
     * @return FTPClient FTP客户端对象
     * @throws TranFailException
     */
    public FTPClient initConnection() throws TranFailException {
        FTPClient ftp = new FTPClient();
        try {
            int replyCode;
            // connect does not throw on a refusal reply, so the reply code is checked right after
            // it.
            ftp.connect(ftpServerAddress, port);
            replyCode = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
                ftp.disconnect();
                // Thrown inside the try, so the TranFailException handler below logs it and calls
                // disconnectQuietly, which does nothing after the disconnect just above.
                throw new TranFailException("EBLN0000", "FTP服务器连接失败");
            }
            if (!ftp.login(user, password)) {
                // 登陆FTP服务器，失败时抛出异常
                throw EXCEPTION_LOGIN;
            }

            // 使用被动模式
            ftp.enterLocalPassiveMode();
            // Passive mode and the data timeout are set only after a successful login.
            ftp.setDataTimeout(timeout);
            Trace.logDebug("LifeFTP", "FTP服务器[" + ftpServerAddress + " : " + port + "]登录成功");
        } catch (IOException ioe) {
            Trace.logError("LifeFTP", EXCEPTION_LOGIN.getShowMessage(), ioe);
            disconnectQuietly(ftp);
            // Any IOException during connect or login, including an unreachable host, is reported
            // as a login failure.
            throw EXCEPTION_LOGIN;
        } catch (TranFailException te) {
            // 记录日志后重新抛出
            Trace.logError("LifeFTP", te.getShowMessage(), te);
            disconnectQuietly(ftp);
            throw te;
        }
        return ftp;
    }

    private void disconnectQuietly(FTPClient ftp) {
        // The isConnected check lets this run after a connect that failed, without calling
        // disconnect on a closed client.
        if (ftp.isConnected()) {
            try {
                ftp.disconnect();
            } catch (IOException ex) {
                Trace.logWarning("LifeFTP", "FTP对象关闭异常", ex);
            }
        }
    }

    /**
     * 文件传输模式。<br>
     * 
     * @param ftp
     *            FTPClient，连接FTP的客户端对象
     * @param binaryFile
     *            boolean: true为二进制传输; false为ASCII传输
     * @throws TranFailException
     */
    public void setTransferMode(FTPClient ftp, boolean binaryFile) throws TranFailException {
        try {
            if (binaryFile) {
                // 二进制文件传输
                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                Trace.logDebug("LifeFTP", "FTP文件传输方式为：二进制");
            } else {
                // ASCII文件传输
                ftp.setFileType(FTPClient.ASCII_FILE_TYPE);
                Trace.logDebug("LifeFTP", "FTP文件传输方式为：ASCII");
            }
        } catch (IOException ex) {
            Trace.logError("LifeFTP", EXCEPTION_GENERAL.getShowMessage(), ex);
            throw EXCEPTION_GENERAL;
        }
    }

    /**
     * 创建多层目录。<br>
     * 
     * @param ftp
     *            FTPClient 连接FTP的客户端对象
     * @param dir
     *            FTP服务器路径
     * @throws TranFailException 
     */
    public void makeMultiDirectory(FTPClient ftp, String dir) throws TranFailException {

        try {
            StringBuffer fullDirectory = new StringBuffer();
            // StringTokenizer drops empty segments, so "/a/b/c" creates "a", then "a/b", then
            // "a/b/c", relative to the current working directory.
            StringTokenizer toke = new StringTokenizer(dir, "/");
            String currentDirectory;
            while (toke.hasMoreElements()) {
                currentDirectory = (String) toke.nextElement();
                fullDirectory.append(currentDirectory);
                // The boolean result is ignored, so a directory that already exists does not stop
                // creation of deeper levels.
                ftp.makeDirectory(fullDirectory.toString());
                // 最后一个目录后不加分隔符
                if (toke.hasMoreElements()) {
                    fullDirectory.append('/');
                }
            }
        } catch (IOException ex) {
            Trace.logError("LifeFTP", EXCEPTION_GENERAL.getShowMessage(), ex);
            throw EXCEPTION_GENERAL;
        }
    }

    /**
     * 切换FTP工作目录。<br>
     * 
     * @param ftp
     *            FTPClient 连接FTP的客户端对象
     * @param dir
     *            String FTP服务器路径
     * @throws TranFailException 
     */
    public void changeWorkingDirectory(FTPClient ftp, String dir) throws TranFailException {
        try {
            // A false reply raises a TranFailException naming dir; the second catch block logs it
            // and rethrows it.
            if (!ftp.changeWorkingDirectory(dir)) {
                // 转到FTP服务器目录 失败后抛出异常
                throw new TranFailException("EBLN0000", "目录[ " + dir + "]进入失败");
            }
        } catch (IOException ioe) {
            Trace.logError("LifeFTP", EXCEPTION_GENERAL.getShowMessage(), ioe);
            throw EXCEPTION_GENERAL;
        } catch (TranFailException tfe) {
            Trace.logError("LifeFTP", tfe.getShowMessage(), tfe);
            throw tfe;
        }
    }

    /**
     * 上传文件。<br>
     * 
     * @param ftp
     *            FTPClient 连接FTP的客户端对象
     * @param localFilePathName
     *            String 本地文件名
     * @param remoteFilePathName
     *            String 远程文件名
     * @throws TranFailException 
     */
    public void uploadFile(FTPClient ftp, String localFilePathName, String remoteFilePathName) throws TranFailException {
        InputStream in = null;
        try {
            boolean storeFile;
            // 将文件上传到FTP服务器
            in = new FileInputStream(localFilePathName);
            // false means the server did not accept the stored file.
            storeFile = ftp.storeFile(remoteFilePathName, in);
            if (!storeFile) {
                throw EXCEPTION_FILE_TRANSFER;
            }
            Trace.logDebug("LifeFTP", "文件成功上传到FTP服务器");
        } catch (IOException ioe) {
            Trace.logError("LifeFTP", EXCEPTION_FILE_TRANSFER.getShowMessage(), ioe);
            throw EXCEPTION_FILE_TRANSFER;
        } catch (TranFailException tfe) {
            Trace.logError("LifeFTP", tfe.getShowMessage(), tfe);
            throw tfe;
        } finally {
            // Only the local stream is closed here, on success and on failure; the FTP connection
            // stays open.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Trace.logWarning("LifeFTP", "FTP对象关闭异常", ex);
            }
        }
    }

    /**
     * Copies the remote file into localFilePathName, creating or overwriting it. A false retrieve
     * result is reported as file-not-found. An IOException is reported as a transfer failure.
     */
    public void downloadFile(FTPClient ftp, String remoteFilePathName, String localFilePathName) throws TranFailException {
        boolean downloadResult = false;
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(localFilePathName);
            downloadResult = ftp.retrieveFile(remoteFilePathName, outStream);
            if (!downloadResult) {
                throw LifeConstants.EXCEPTION_FILE_NOT_FOUND;
            }
            Trace.logDebug("LifeFTP", "文件成功从FTP服务器下载");
        } catch (IOException ex) {
            Trace.logError("LifeFTP", EXCEPTION_FILE_TRANSFER.getShowMessage(), ex);
            throw EXCEPTION_FILE_TRANSFER;
        } catch (TranFailException tfe) {
            Trace.logError("LifeFTP", tfe.getShowMessage(), tfe);
            throw tfe;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                // downloadResult becomes true only after retrieveFile succeeds, so every failure
                // path deletes the local file, even one that was created empty before the error.
                if (!downloadResult) {
                    // 传输失败删除文件
                    File file = new File(localFilePathName);
                    file.delete();
                }
            } catch (IOException ex) {
                Trace.logWarning("LifeFTP", "FTP对象关闭异常", ex);
            }
        }
    }

    /**
     * @param ftpServerAddress
     *            The ftpServerAddress to set.
     */
    public void setFtpServerAddress(String ftpServerAddress) {
        this.ftpServerAddress = ftpServerAddress;
    }

    /**
     * @param user
     *            The user to set.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @param timeout
     *            The timeout to set.
     */
    public void setTimeout(String timeout) {
        // Text that cannot be parsed, null included, falls back to 500.
        try {
            this.timeout = Integer.parseInt(timeout);
        } catch (NumberFormatException e) {
            this.timeout = 500;
        }
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(String port) {
        // Text that cannot be parsed, null included, falls back to the standard FTP port 21.
        try {
            this.port = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            this.port = 21;
        }
    }

}
