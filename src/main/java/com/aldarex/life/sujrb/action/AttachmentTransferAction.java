/*
 * Imports attachment files from a directory tree into fsp_gua_attach. Each subdirectory of
 * filePath is named by a credit number, which is looked up in fsp_credit_szyq. If no row or more
 * than one row matches, an error row is written to errorinfo. If exactly one matches, one
 * attachment row is inserted per entry in that subdirectory, carrying the credit row's request,
 * finance, user and flow numbers and a fresh IdWorker id. A single connection from the configured
 * data source serves every statement and is released in finally.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.IdWorker;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AttachmentTransferAction extends LifeJDBCAction {
	
	String sql = "SELECT CRE_REQNO,CRE_FINANCEID,CRE_USERNO,CRE_FLOWNO FROM fsp_credit_szyq WHERE CRE_CREDITNO=?";
	String insertError = "INSERT INTO errorinfo (errorFileName,errorMessage) VALUES (?,?)";
	String insertAttach = "INSERT INTO fsp_gua_attach (FGA_FLOWNO,FGA_ATTACH,FGA_ATTNAME,FGA_TYPE,FGA_REQNO,FGA_BRANCHID,FGA_USERNO,FGA_CREFLOWNO) VALUES (?,?,?,?,?,?,?,?)";
	/**
	 * Default root; setFilePath replaces it.
	 */
	String filePath = "D:\\attachment\\Finance";
	public String execute(Context ctx) throws GENEException {
		Connection con = null;
		try {
			con = LifeDBAccess.getConnection(getDataSource());
			File file = new File(filePath);
			// listFiles returns null when the path is not a directory or cannot be read; an empty
			// array turns the loop into a no-op.
			File[] files = file.listFiles();
			if(files == null){
				files = new File[0];
			}
			for(File f:files){
				if(f.isDirectory()){
					String fileName = f.getName();
					PreparedStatement ps = con.prepareStatement(sql);
					ps.setString(1, fileName);
					ResultSet rs = ps.executeQuery();
					String reqno = "";
					String branchid = "";
					String userid = "";
					String creflowno = "";
					int index = 0;
					// The loop counts the matching rows. Their values are only used when exactly
					// one row matched.
					while(rs.next()){
						index++;
						reqno = rs.getString("CRE_REQNO");
						branchid = rs.getString("CRE_FINANCEID");
						userid = rs.getString("CRE_USERNO");
						creflowno = rs.getString("CRE_FLOWNO");
					}
					rs.close();
					ps.close();
					if(index==0){
						PreparedStatement ps1 = con.prepareStatement(insertError);
						ps1.setString(1, fileName);
						ps1.setString(2, "\u6388\u4fe1\u7f16\u53f7\u4e0d\u5b58\u5728");
						ps1.executeUpdate();
						ps1.close();
					}else{
						if(index>1){
							PreparedStatement ps2 = con.prepareStatement(insertError);
							ps2.setString(1, fileName);
							ps2.setString(2, "\u6388\u4fe1\u7f16\u53f7\u5b58\u5728\u591a\u6761\u6570\u636e");
							ps2.executeUpdate();
							ps2.close();
							
						}else{
							String fullPath = filePath+LifeFile.DIR_SEPARATOR+fileName;
							File attachFiles = new File(fullPath);
							File[] attachs = attachFiles.listFiles();
							// Every entry, whether file or subfolder, gets a row. FGA_ATTACH holds
							// the folder path, FGA_ATTNAME the entry name, and FGA_TYPE the fixed
							// value "23".
							for(File attachFile:attachs){
								String attachName = attachFile.getName();
								IdWorker idWorker = IdWorker.getInstance();
								String flowNo = String.valueOf(idWorker.nextId());
								PreparedStatement ps2 = con.prepareStatement(insertAttach);				
								ps2.setString(1, flowNo);
								ps2.setString(2, fullPath);
								ps2.setString(3, attachName);
								ps2.setString(4, "23");
								ps2.setString(5, reqno);
								ps2.setString(6, branchid);
								ps2.setString(7, userid);
								ps2.setString(8, creflowno);
								ps2.executeUpdate();
								ps2.close();
							}
						}
					}
				}
				
			}
			
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			// A database failure is wrapped as TranFailException code EBLN0000 and rethrown.
			throw new TranFailException("EBLN0000", e);
		}catch(GENEException empe){
			Trace.logError("LOAF", empe.getMessage(), empe);
			throw empe;
		} finally {
			LifeDBAccess.releaseConnection(getDataSource(), con);
		}
		return null;

	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
