/*
 * Runs the query given at construction. When it returns exactly one row, the method returns that
 * row's seq_no column as a string. Zero or several rows are logged and give null; a failure is
 * logged and rethrown as TranFailException.
 */
package com.aldarex.life.credit.dao;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class SqlQueryTester extends LifeJDBCAction {
	
	/**
	 * Executed verbatim by isHaveData, so it must select a column named seq_no.
	 */
	private String sql;
	
	public SqlQueryTester(String sql){
		this.sql = sql;
	}
	
	public String execute(Context context) throws GENEException {
		return null;
	}
	
	
	public String isHaveData() throws GENEException {  
		Connection conn = null;  
		Statement stmt = null;  
		ResultSet rs = null;
		String seqNo = null;
		List<String> testSql = new ArrayList<String>();
		try {  
			conn = LifeDBAccess.getConnection(getDataSource());  
		    conn.setAutoCommit(false); 
		    stmt = conn.createStatement();
		    rs = stmt.executeQuery(sql);
		    int count = 0;
		    // Every row is read, keeping the last seq_no, so the count is exact even when several
		    // rows return.
		    while(rs.next()){
		    	 seqNo = rs.getString("seq_no");
		    	 count ++;
		    }
		    // Accepts only count == 1. For example, 2 rows log a count of 2 and return null.
		    if(count!=0 && count<=1){
		    	// Returning inside try still runs the finally, so the result set, statement and
		    	// connection are all released.
		    	return seqNo;
		    }else{
		    	Trace.logError("LOAF", "SQL查询数据结果数--->"+count+"行数据");
		    	return null;
		    }
		} catch (Exception se) {  
		    // No rollback is attempted before the exception is rethrown.
		    TranFailException tfe = new TranFailException(se);  
		   Trace.logError("LOAF", se.getMessage(), se);  
		    throw tfe;  
		} finally {
			if (rs != null) {
				try { rs.close(); } catch (Exception e) { Trace.logError("LOAF", e.getMessage(), e); }
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e) { Trace.logError("LOAF", e.getMessage(), e); }
			}
			LifeDBAccess.releaseConnection(getDataSource(), conn);
		}
	}

}
