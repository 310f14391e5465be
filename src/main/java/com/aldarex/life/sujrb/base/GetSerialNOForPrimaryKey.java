/*
 * Issues the next serial value for a table column and writes it to the context field named by
 * maxSerialno. The value is the prefix, then today's date as yyyyMMdd, then a nine-digit counter.
 * The last value for each table and column is kept in OBJECT_MAXSN. An existing row is advanced,
 * or reset on a new day, and then updated. A missing row is seeded from the column's own largest
 * value and inserted. Reading and writing that row happen inside SERIAL_LOCK, so calls sharing
 * this class's static lock run one at a time.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetSerialNOForPrimaryKey extends LifeJDBCAction{
	private  String tableName;	 
	private  String columnName;	 
	private  String prefix;	 
	private  String maxSerialno;	 
	/**
	 * Used when OBJECT_MAXSN has no row. It takes the largest existing value that starts with
	 * the prefix and today's date, and with no such value the counter starts at 1.
	 */
	private String getSerialNoFromSourceTable(String tableName,	 
			String columnName, String prefix, String yyyyMMdd,	 
			String decimalPattern, String date,	 
			Connection conn) throws Exception{	 
		String serialNo;	 
		GENELog.log(GENEConstance.GENE_COMM, GENELog.INFO,	 
				0, "****不建议的取流水号的方式(getSerialNoFromSourceTable)****["	 
				+ tableName + "][" + columnName + "]******");	 
		int serial = 0;	 
		DecimalFormat decimalFormat = new DecimalFormat(decimalPattern);	 
		int dateLength = date.length();	 
		String selectMaxSql = "select max(" + columnName + ") from "	 
				+ tableName + " where " + columnName + " like '"	 
				+ prefix + date + "%' " ;	 
		PreparedStatement pstat = conn.prepareStatement(selectMaxSql);	 
		try {
		ResultSet rs = pstat.executeQuery();	 
		String maxValue;	 
		if( rs.next() && (maxValue = rs.getString(1)) != null) 	 
			serial = Integer.valueOf(maxValue.substring(prefix.length() + dateLength));	 
		serialNo = date + decimalFormat.format(serial+1);	 
		} finally {
		pstat.close();	 
		}
		GENELog.log(GENEConstance.GENE_COMM, GENELog.INFO,	 
				0, "..." + serialNo + "...");	 
		return serialNo;	 
	}	 
	 
 //默认的日期格式
 private String yyyyMMdd = "yyyyMMdd";
 
 //默认的serial
 private String serialPattern = "000000000";

 /**
  * Static, so every instance shares it; the read-then-update of OBJECT_MAXSN must not interleave,
  * or two calls could get the same serial.
  */
 private static final Object SERIAL_LOCK = new Object();

 

	public String execute(Context context) throws TranFailException
	{
		

		String maxSerialNo;
		SimpleDateFormat dateFormat = new SimpleDateFormat(yyyyMMdd);
		DecimalFormat decimalFormat = new DecimalFormat(serialPattern);
		String date = dateFormat.format(new Date());
		// Names are uppercased so OBJECT_MAXSN rows are keyed the same whatever case was
		// configured.
		tableName = tableName.toUpperCase();
		columnName = columnName.toUpperCase();

		// A null prefix becomes empty so the LIKE pattern and the value stored in the context
		// never contain the text "null".
		if(prefix==null || "".equals(prefix))
		{
			prefix ="";
		}
		else 
		{
			prefix = prefix.toUpperCase();
		}

		synchronized (SERIAL_LOCK) {
		Connection conn = null;
		PreparedStatement stat=null;
		
		try
		{
			
			conn= LifeDBAccess.getConnection(this.getDataSource());

			String selectSql = " select MaxSerialNo from OBJECT_MAXSN "
					+ " where TableName='" + tableName + "' and columnName='"
					+ columnName + "' ";
			stat= conn.prepareStatement(selectSql);
			ResultSet rs = stat.executeQuery();
			
			if (rs.next()) 
			{
				
				maxSerialNo = rs.getString(1);
				// The stored value starts with its 8-character date; a different day restarts the
				// counter at 1, giving the date plus "000000001".
				String currentDate = maxSerialNo.substring(0, yyyyMMdd.length());
				if (!currentDate.equals(date.substring(0, yyyyMMdd.length()))) 
				{
					
					String strSort = decimalFormat.format(1);					
					maxSerialNo = date + strSort;
					
				}
				else
				{
					// On the same day the digits after the 8-character date are incremented, e.g.
					// a stored counter of 000000042 yields 000000043 after today's date.
					int intSort = Integer.parseInt(maxSerialNo.substring(8));
					String strSort = decimalFormat.format(intSort+1);
					maxSerialNo = date + strSort;		
					
				}
				String updateSQL = "update OBJECT_MAXSN set MaxSerialNo ='"
						+ maxSerialNo + "'" + "  where TableName = '"
						+ tableName + "'" + " and ColumnName = '"
						+ columnName + "' ";
				stat.close();
				// a PreparedStatement refuses executeUpdate(String): the statement is prepared from the SQL
				stat = conn.prepareStatement(updateSQL);
				stat.executeUpdate();
			} 
			else 
			{
				maxSerialNo= this.getSerialNoFromSourceTable(tableName, columnName, prefix, yyyyMMdd, serialPattern, date, conn);
				String insertSQL = " insert into OBJECT_MAXSN (tablename,columnname,maxserialno) " + " values( '"
						+ tableName + "','" + columnName + "','" + maxSerialNo + "') ";
				stat.close();
				stat = conn.prepareStatement(insertSQL);
				stat.executeUpdate();
			
			}

			// The prefix is not stored in OBJECT_MAXSN; it is added only here, to the value placed
			// in the context.
			context.setDataValue(maxSerialno, prefix + maxSerialNo);

		} 
		catch (TranFailException e) 
		{
			e.printStackTrace();
			throw e;
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			throw new TranFailException("EBLN0000", e);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			throw new TranFailException("EBLN0000", e);
		} 
		finally
		{
			// Close and release failures are ignored so they cannot replace an exception already
			// being thrown.
			if (stat != null){try{stat.close();}catch(SQLException e){}}
			
			if (conn != null){try{LifeDBAccess.releaseConnection(conn);}catch(TranFailException e){}}
		}
		}
		return null;
	
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void setMaxSerialno(String maxSerialno)
	{
		this.maxSerialno = maxSerialno;
	}
}
