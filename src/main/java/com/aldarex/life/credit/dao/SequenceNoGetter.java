/*
 * Fetches the next value of a named database sequence in its own transaction on a connection from
 * getDataSource(). It returns the value as a string; on any failure it rolls back and throws
 * TranFailException.
 */
package com.aldarex.life.credit.dao;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SequenceNoGetter extends LifeJDBCAction {
	
	/**
	 * Returns null whatever the context; the sequence lookup lives in execute(String).
	 */
	public String execute(Context context) throws GENEException {
		return null;
	}
	
	/**
	 * jdbc获取流水号
	 * @throws GENEException
	 */
	public String execute(String seqName) throws GENEException {  
		Connection conn = null;  
		PreparedStatement pStmt = null;  
		String seqNo = null;  
		try {  
			conn = LifeDBAccess.getConnection(getDataSource());  
		    conn.setAutoCommit(false);  
		    StringBuffer strCmd = new StringBuffer();  
		    // For seqName S1 this builds select `nextval`('S1') from dual; with the trailing
		    // semicolon. The name is spliced in as text, so it must be a bare sequence name with
		    // no quote characters.
		    strCmd.append("select ")  
		            .append("`nextval`") // quoted: MariaDB reads a bare NEXTVAL as its own sequence syntax  
		            .append("('")
		            .append(seqName)
		            .append("')")             
		            .append(" from dual;");
		    
		    pStmt = conn.prepareStatement(strCmd.toString());  
		    ResultSet rs = pStmt.executeQuery();  
		    
		    // If no row comes back, getString throws and the catch below turns that into a
		    // TranFailException.
		    rs.next();  
		    seqNo = rs.getString(1);  
		    // Auto-commit is off, so the transaction must be committed explicitly before the
		    // connection is released.
		    conn.commit();
		} catch (Exception se) {  
		    TranFailException tfe = new TranFailException(se);  
		   Trace.logError("LOAF", se.getMessage(), se);  
		    try{  
		        // A rollback failure is only printed, so the caller still receives the original
		        // cause.
		        if (conn != null) conn.rollback();  
		    }catch(SQLException sle){  
		        sle.printStackTrace();  
		    }  
		    throw tfe;  
		} finally {  
		    // Runs on success and failure alike, returning the connection to the same data source
		    // it came from.
		    LifeDBAccess.cleanResources(pStmt);  
		    LifeDBAccess.releaseConnection(getDataSource(), conn);  
		}  
		return seqNo;  
	} 

}
