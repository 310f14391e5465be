/*
 * Streams one binary column of one database row to the response. The configured fields give the
 * table and key column. The request parameters give the key value (pkFileNo), the column to read
 * (fileText) and whether to send it as an attachment (download). All the work happens only when
 * inputView is null; otherwise nothing is written. Statements, connection and streams are closed
 * in a finally block, each in its own try.
 */
package com.aldarex.life.controller;

import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <p>Description: LifeDownLoadFromDataBaseController</p>
 * <p>通过文件导出下载</p>　
 */
public class LifeDownLoadFromDataBaseController extends LifeRequestController {
	
	private String tableName = null;

    private String primaryKey = null;

    private String pkFileNo = null;
    /**
     * 从数据库读取文件内容并输出
     */
    @Override
    public ModelAndView doRequest(HttpServletRequest request,
       HttpServletResponse response) throws Exception {
    	// 启动交易监控
        if (openMonitor) {
            // Counts this request in the access monitor when monitoring is on.
            accessInfo.newAccess();
        }
    	
    	if (inputView == null) {
    		Session session = null;
    		if ((session = doSessionCheck(request, response)) == null) {
        		throw LifeConstants.EXCEPTION_SESSION_TIMEOUT;
        	}
        	String tableName = this.tableName;
            String primaryKey = this.primaryKey;
            String pkFileNo = request.getParameter("pkFileNo");
            String fileText = request.getParameter("fileText");
            String download = request.getParameter("download");
            // 表名和列名无法作为参数绑定，只允许合法标识符
            if (!isSqlIdentifier(tableName) || !isSqlIdentifier(primaryKey)) {
                throw new SQLException("invalid table or column name");
            }
            Connection conn = LifeDBAccess.getConnection();
            // With tableName FILES and primaryKey ID this builds "SELECT * FROM FILES WHERE ID=?".
            // Only the key value is bound.
            String sql = "SELECT * FROM " + tableName + " WHERE "
    	               + primaryKey + "=?";
            PreparedStatement stmt = null;
            ResultSet rs = null;
            // Only the exact string "true" makes the body an attachment, and the key value becomes
            // the filename.
            if ("true".equals(download)) {
                response.setContentType("application/octet-stream; charset=ISO8859_1");
                response.setHeader("Cache-Control", "");
                response.setHeader("Content-disposition", "attachment; filename="
                                                          + pkFileNo);
	        }
	        InputStream fis = null;
	        ServletOutputStream out = null;
	        try {
	            stmt = conn.prepareStatement(sql);
	            stmt.setString(1, pkFileNo);
	            rs = stmt.executeQuery();
				// Only the first matching row is sent. No match leaves the response body empty.
				if (rs.next()) {
				    // fileText names the column to read. An SQL NULL gives a null stream, which
				    // the loop guard below treats as empty.
				    fis = rs.getBinaryStream(fileText);
				    out = response.getOutputStream();
				    // Copies in 1 KB chunks and flushes after each chunk.
				    byte[] buffer = new byte[1024];
				    int i = -1;
				    while (fis != null && (i = fis.read(buffer)) != -1) {
				        out.write(buffer, 0, i);
				        out.flush();
				    }
				}
				
	        } catch (IOException e) {
	            Trace.logError("LifeFile", "读文件异常");
	        } finally {
	        	// Each resource is closed in its own try, so a failure on one does not stop the
	        	// rest from being released.
	        	if (fis != null) {
	        		try {
	        			fis.close();
	        		} catch (Exception e) {
	        			Trace.logDebug("LifeFile", "关闭文件读入流异常");
	        		}
	        	}
	        	if (rs != null) {
	        		try {
						rs.close();
					} catch (SQLException e) {
						Trace.logError("LifeJDBC", "释放数据库资源异常");
					}
	        	}
	        	if (stmt != null) {
	        		try {
						stmt.close();
					} catch (SQLException e) {
						Trace.logError("LifeJDBC", "释放数据库资源异常");
					}
	        	}
	        	try {
					LifeDBAccess.releaseConnection(conn);
				} catch (Exception e) {
					Trace.logError("LifeJDBC", "释放数据库链接异常");
				}
	            if (out != null) {
	                try {
	                    out.close();
	                } catch (Exception e) {
	                	Trace.logDebug("LifeHTTP", "关闭文件输出流异常");
	                }
	            }
	        }
    	} 
    	return null;
    }

    private static boolean isSqlIdentifier(String name) {
        // Accepts only one or more letters, digits, underscores, dots or dollar signs. A null name
        // or an empty name fails.
        return name != null && name.matches("[A-Za-z0-9_.$]+");
    }

    public String getTableName() {
        return tableName;
    }
    
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
    
    public String getPkFileNo() {
        return pkFileNo;
    }
    
    public void setPkFileNo(String pkFileNo) {
        this.pkFileNo = pkFileNo;
    }
    
    public String getPrimaryKey() {
        return primaryKey;
    }
    
    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }
}
