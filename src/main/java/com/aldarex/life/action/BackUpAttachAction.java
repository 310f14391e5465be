/*
 * Uploads the previous day's files to an SFTP server. These are attachments from fsp_gua_attach (a
 * folder plus a file name) and notice files from fsp_loan_apply (a full path). Both queries run
 * first on one connection. A single session and channel from the context service "sftpService"
 * then upload each file, mapping its local path to a remote path under sftpServerAddress. SQL and
 * transfer failures are logged, and the method still returns "0".
 */
package com.aldarex.life.action;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.Session;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.net.sftp.SftpService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BackUpAttachAction extends LifeJDBCAction{
	private String sftpServerAddress = "/opt/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/upload/backup";
	private String localAddress = "/usr/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/";
	
	@Override
	public String execute(Context ctx) throws GENEException {
		// The row's timestamp, formatted as 'YYYY-MM-DD', must equal the day before the database's
		// current date.
		String sql = "SELECT FGA_ATTACH,FGA_ATTNAME FROM fsp_gua_attach WHERE DATE_FORMAT(FGA_OPTIME,'%Y-%m-%d') = date_sub(date(NOW()),interval 1 day)";
		// Only applications whose FLA_APPLYSTT is '1' are included.
		String zdSql = "SELECT FLA_ZDTZSPATH FROM fsp_loan_apply WHERE DATE_FORMAT(FLA_ZDTZSTIME,'%Y-%m-%d') = date_sub(date(NOW()),interval 1 day) AND FLA_APPLYSTT='1'";
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement zdPs = null;
		ResultSet zdRs = null;
		try {
			// Uses the default data source, not getDataSource().
			conn = LifeDBAccess.getConnection() ;
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			
			zdPs = conn.prepareStatement(zdSql);
			zdRs = zdPs.executeQuery();
			
			String path = "" ;
			String fileName = "" ;
			String localPath = "" ;
			String remotePath = "" ;
			
			ChannelSftp sftp = null;
			Session session = null;
			SftpService sftpService = (SftpService)ctx.getService("sftpService") ;
			System.out.println("=====================sftpService:"+sftpService);
			try {
				// The session must exist before the channel is opened from it; both are
				// disconnected in the finally block.
				session = sftpService.getSftpSession();
				System.out.println("1111111");
				sftp = sftpService.getSftpClient(session);
				System.out.println("22222222");
				while(rs.next()){
					path = rs.getString(1) ;
					fileName = rs.getString(2) ;
					
					// Paths starting with "upload" are relative to both base directories; the remote
					// one needs the separator its root lacks.
					if(path.startsWith("upload")){
						localPath = localAddress+path+LifeFile.DIR_SEPARATOR+fileName;
						remotePath = sftpServerAddress+LifeFile.DIR_SEPARATOR+path+LifeFile.DIR_SEPARATOR+fileName;
					}else{
						//从路径中截取出upload下的路径
						String relativePath = path.substring(path.indexOf("upload"));
						localPath = path+LifeFile.DIR_SEPARATOR+fileName;
						remotePath = sftpServerAddress+LifeFile.DIR_SEPARATOR+relativePath+LifeFile.DIR_SEPARATOR+fileName;
					}
					
					sftpService.uploadFile(sftp, localPath, remotePath);
				}
				// Each of these rows holds a complete file path, so no file name is appended.
				while(zdRs.next()) {
					String zdPath = zdRs.getString(1) ;
					if(zdPath.startsWith("upload")){
						localPath = localAddress+zdPath;
						remotePath = sftpServerAddress+LifeFile.DIR_SEPARATOR+zdPath;
					}else {
						//从路径中截取出upload下的路径
						String relativePath = zdPath.substring(zdPath.indexOf("upload"));
						localPath = zdPath;
						remotePath = sftpServerAddress+LifeFile.DIR_SEPARATOR+relativePath;
					}
					sftpService.uploadFile(sftp, localPath, remotePath);
				}
			} catch (TranFailException e) {
				// A transfer failure is logged here, then rethrown to the outer handler, which
				// rolls back and prints it.
				if(session != null) session.disconnect();
				if(sftp != null) sftp.disconnect();
				Trace.logError("LifeAction", e.getMessage(), e) ;
				throw e;
			}finally{
				if(session != null) session.disconnect();
				if(sftp != null) sftp.disconnect();
			}
		} catch (SQLException e) {
			try {
				// If the rollback itself fails, that error is only printed.
				conn.rollback() ;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			Trace.logError("LifeAction", e.getMessage(), e) ;
		} catch (TranFailException e) {
			try {
				conn.rollback() ;
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			
			e.printStackTrace() ;
		}finally{
			// Both statement and result pairs are closed before the connection is released; a
			// release failure is only printed.
			LifeDBAccess.cleanResources(ps, rs);
			LifeDBAccess.cleanResources(zdPs, zdRs);
			try {
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}
	
	/**
	 * The local folder that the stored "upload..." paths are relative to, ending with a separator.
	 */
	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	/**
	 * A null or empty format returns the current time as epoch milliseconds; otherwise
	 * SimpleDateFormat formats it with the given pattern.
	 */
	public String getCurrentTime(String format) {
		Calendar calendar = Calendar.getInstance() ;
		Date date = calendar.getTime();
		String dateStr = "";
		if (format == null || "".equals(format)) {
			dateStr = String.valueOf(date.getTime());
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			dateStr = formatter.format(date);
		}
		return dateStr;
	}
	
	public static void main(String[] args) {
		String path = "/usr/jboss/jboss-eap-6.3/szyqjrb/deployments/szyqjrb.war/upload/upload/20200303/20200303143546829384.pdf";
		// Keeps everything before the last '/', so the printed value is the sample file's parent
		// directory.
		String targetPath = path.substring(0,path.lastIndexOf("/"));
		System.out.println(targetPath);
	}

}
