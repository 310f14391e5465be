/*
 * Runs a list of SQL strings as one JDBC batch inside one transaction. Callers fill
 * batchInsertList through the setter, then call execute(). That method commits the whole batch, or
 * on any error rolls back and throws TranFailException. It returns how many batch results came
 * back.
 */
package com.aldarex.life.credit.dao;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlExcutor extends LifeJDBCAction {
	
	/**
	 * Starts as an empty list. The setter replaces the reference, so execute() sees the caller's
	 * list as it stands at call time.
	 */
	private List<String> batchInsertList = new ArrayList<String>();
	
	/**
	 * Returns null whatever the context; the batch runs only through execute().
	 */
	public String execute(Context context) throws GENEException {
		return null;
	}
	
	public String execute() throws GENEException {  
		Connection conn = null;  
		Statement stmt = null;  
		int [] sucess = null;
		List<String> testSql = new ArrayList<String>();
		try {  
			conn = LifeDBAccess.getConnection(getDataSource());  
		    conn.setAutoCommit(false); 
		    stmt = conn.createStatement();
		    
		    for (String string : batchInsertList) {
				// Null and empty strings are skipped, but a string of spaces is still added to the
				// batch.
				if(string!=null && !"".equals(string)){
					testSql.add(string);
					stmt.addBatch(string);
				}
			}
		    
		    // One update count per statement, in batch order; for example, [1, 1, 0] for three
		    // statements.
		    sucess = stmt.executeBatch();
		    conn.commit(); 
		    Trace.logDebug("LOAF", "SQL执行影响的记录条数--->"+Arrays.toString(sucess));
		} catch (Exception se) {  
		    TranFailException tfe = new TranFailException(se);  
		   Trace.logError("LOAF", se.getMessage(), se);  
		    try{  
		        if (conn != null)
		            conn.rollback();  
		    }catch(SQLException sle){  
		        sle.printStackTrace();  
		    }  
		    throw tfe;  
		} finally { 
			// A failure to close the statement is only logged as a warning, so the connection is
			// still released.
			try {
				if (stmt != null) 
					stmt.close();
			} catch (SQLException ex) {
				Trace.logWarning("LifeJDBC", "JDBC对象关闭异常", ex);
			}  
		    LifeDBAccess.releaseConnection(getDataSource(), conn);  
		}  
		// Returns the number of statements run, not rows affected: [1, 1, 0] gives "3".
		return String.valueOf(sucess.length);  
	} 

	public List<String> getBatchInsertList() {
		return batchInsertList;
	}

	public void setBatchInsertList(List<String> batchInsertList) {
		this.batchInsertList = batchInsertList;
	}
}
