/*
 * Computes a MAC over the columns chosen by a business code and writes it into that code's table
 * row. LoafMacUtil supplies both the column list (mode "0") and the table config: tableName, a
 * writeMac list whose first entry is the MAC column, and a primaryKey list of dataField/tableField
 * maps. MacUtil.makeMac turns the column list into the MAC string. execute opens and releases its
 * own connection from the action's data source. innerExcute works on a connection the caller
 * supplies and leaves open, and also copies the MAC into the context field "columnMAC".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.ObjectNotFoundException;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.util.LoafMacUtil;
import com.aldarex.life.util.MacUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddMacLoafAction extends LifeJDBCAction {

	private String businessCodeField;
	
	
	@Override
	public String execute(Context context) throws GENEException {
		// A null or empty business code fails before any connection is taken.
		if(businessCodeField == null || "".equals(businessCodeField)){
			throw new TranFailException("EBLN0000", "没有配置摘要ID") ;
		}
		
		Connection conn = LifeDBAccess.getConnection(getDataSource()) ;
		PreparedStatement ps = null ;
		try {
		
		List macColumnList = LoafMacUtil.getMacColumnList(businessCodeField, context, conn, "0") ;
		String resultMac = MacUtil.makeMac(macColumnList) ;
		// The business code must have an entry in TABLE_CONFIG_MAP for the table name and columns
		// below.
		HashMap tableConfig = (HashMap)LoafMacUtil.TABLE_CONFIG_MAP.get(businessCodeField) ;
		String tableName = (String)tableConfig.get("tableName") ;
		StringBuffer updateSql = new StringBuffer() ;
		
		updateSql.append("UPDATE  ").append(tableName).append(" SET ") ;
		
		ArrayList writeMacList = (ArrayList)tableConfig.get("writeMac") ;
		
		// Only the first writeMac column is set, and it is always bind parameter 1.
		updateSql.append((String)writeMacList.get(0)).append("=?") ;
		
		// 主键值以绑定参数传入
		List keyValues = new ArrayList() ;
		// A key entry adds "tableField=? AND " and a trimmed context value only when both names
		// are non-empty. A null context value binds as "". With no primary keys configured, no
		// WHERE clause is added and the UPDATE applies to every row.
		ArrayList primarykeyList = (ArrayList)tableConfig.get("primaryKey") ;
		if(primarykeyList != null && primarykeyList.size() > 0){
			updateSql.append(" WHERE ") ;
			for(int i=0; i<primarykeyList.size(); i++){
				HashMap primarykeyConfig = (HashMap)primarykeyList.get(i) ;
				String dataField = (String)primarykeyConfig.get("dataField") ;
				String tableField = (String)primarykeyConfig.get("tableField") ;
				if(dataField !=null && tableField != null && !"".equals(dataField) && !"".equals(tableField)){
					String value = "" ;
					if(context.get(dataField) == null){
						value = "" ;
					}else{
						value = (String)context.get(dataField) ;
					}
					value = value.trim() ;
					keyValues.add(value) ;
					updateSql.append(tableField).append("=?").append(" AND ") ;
				}
			}
		}
		if(keyValues.size() > 0){
			// Drops the trailing " AND ". For example, keys A and B on table T with MAC column M
			// give "UPDATE  T SET M=? WHERE A=? AND B=?".
			updateSql.setLength(updateSql.length() - " AND ".length()) ;
		}
		
			ps = conn.prepareStatement(updateSql.toString()) ;
			ps.setString(1, resultMac) ;
			for(int i=0; i<keyValues.size(); i++){
				// Key values bind from index 2 in primaryKey order, because index 1 holds the MAC.
				ps.setString(i+2, (String)keyValues.get(i)) ;
			}
			ps.executeUpdate() ;
			
			
		} catch (SQLException e) {
			// Driver errors become TranFailException with code EBLN0000 and the driver message.
			throw new TranFailException("EBLN0000", "更新MAC字段时出错:" + e.getMessage());
		}finally{
			// The statement and the connection are freed whether or not the update succeeded.
			LifeDBAccess.cleanResources(ps) ;
			LifeDBAccess.releaseConnection(conn) ;
		}
		return "0" ;
	}

	
	public String getBusinessCodeField() {
		return businessCodeField;
	}

	public void setBusinessCodeField(String businessCodeField) {
		this.businessCodeField = businessCodeField;
	}


	/**
	 * Builds the same UPDATE as execute, but on the caller's connection, and does not check that
	 * businessCodeField is set.
	 */
	public String innerExcute(Connection conn, Context context, String businessCodeField)
			throws TranFailException {
		List macColumnList = LoafMacUtil.getMacColumnList(businessCodeField, context, conn, "0") ;
		String resultMac = MacUtil.makeMac(macColumnList) ;
		
		try {
			// The MAC is written back only if the context already has a columnMAC field, and
			// errors from setting it are printed and ignored.
			if(context.containsKey("columnMAC")){
				context.setDataValue("columnMAC", resultMac);
			}
		} catch (ObjectNotFoundException e) {
			e.printStackTrace();
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
		
		HashMap tableConfig = (HashMap)LoafMacUtil.TABLE_CONFIG_MAP.get(businessCodeField) ;
		String tableName = (String)tableConfig.get("tableName") ;
		StringBuffer updateSql = new StringBuffer() ;
		
		updateSql.append("UPDATE  ").append(tableName).append(" SET ") ;
		
		ArrayList writeMacList = (ArrayList)tableConfig.get("writeMac") ;
		
		updateSql.append((String)writeMacList.get(0)).append("=?") ;
		
		// 主键值以绑定参数传入
		List keyValues = new ArrayList() ;
		ArrayList primarykeyList = (ArrayList)tableConfig.get("primaryKey") ;
		if(primarykeyList != null && primarykeyList.size() > 0){
			updateSql.append(" WHERE ") ;
			for(int i=0; i<primarykeyList.size(); i++){
				HashMap primarykeyConfig = (HashMap)primarykeyList.get(i) ;
				String dataField = (String)primarykeyConfig.get("dataField") ;
				String tableField = (String)primarykeyConfig.get("tableField") ;
				if(dataField !=null && tableField != null && !"".equals(dataField) && !"".equals(tableField)){
					String value = "" ;
					if(context.get(dataField) == null){
						value = "" ;
					}else{
						value = (String)context.get(dataField) ;
					}
					value = value.trim() ;
					keyValues.add(value) ;
					updateSql.append(tableField).append("=?").append(" AND ") ;
				}
			}
		}
		if(keyValues.size() > 0){
			updateSql.setLength(updateSql.length() - " AND ".length()) ;
		}
		
		PreparedStatement ps = null ;
		try {
			ps = conn.prepareStatement(updateSql.toString()) ;
			ps.setString(1, resultMac) ;
			for(int i=0; i<keyValues.size(); i++){
				ps.setString(i+2, (String)keyValues.get(i)) ;
			}
			ps.executeUpdate() ;
		} catch (SQLException e) {
			throw new TranFailException("EBLN0000", "更新MAC字段时出错:" + e.getMessage());
		}finally{
			// Only the statement is closed; the connection stays open for the caller.
			LifeDBAccess.cleanResources(ps) ;
		}
		return "0";
	}

}
