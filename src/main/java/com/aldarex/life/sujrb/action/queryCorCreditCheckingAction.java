/*
 * Gathers a company's credit records and the descriptions of the tables holding them. The company
 * number is read from the context field named by corNo and selects rows with CCC_STATE '0' from
 * each table in tables. Each row becomes a keyed collection appended to the context collection
 * that has its table's name. For every table, its comment from information_schema goes into
 * ccc_table_names and its column comments into ccc_column_names, both scoped by the schema name
 * fetched first with select database(). The context flag is "0" when no table returned a row and
 * "1" otherwise.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

//查询企业信用信息
public class queryCorCreditCheckingAction extends LifeAction  {
	//错误码
	private static final String ERROR_CODE = "ERCCC0002";
	
	//企业编号
	public String corNo;
	
	/**
	 * Each name must also name an IndexedCollection in the context, since rows are appended to the
	 * element looked up under the table name.
	 */
	private static  String[] tables = new String[]{"ccc_outstanding_fee","ccc_adm_enforcement","ccc_adm_penalty",
		"ccc_rep_outstand_payment","ccc_rep_tax_arrears","ccc_other_bad","ccc_rep_serious_black","ccc_major_tax_violation_case",
		"ccc_safety_accident","ccc_discredit_executee","ccc_rep_acc_fund","ccc_fraud_insurance","ccc_sewage_excess",
		"ccc_abnormal_household","ccc_commitment_discredit","ccc_tt_yw_l_gpdbjdsgyhxm","ccc_tt_yw_l_heimingdan","ccc_tt_yw_l_qs",
		"ccc_tt_yw_l_qycbgjjqj","ccc_tt_yw_l_qycbqj","ccc_tt_yw_l_qydwfz","ccc_tt_yw_l_qyjdgssgfsqk","ccc_tt_yw_l_qyjdsgfsqk",
		"ccc_tt_yw_l_sgsxzcf","ccc_tt_yw_l_sxxwxx"};
	
	//获取当前连接的数据库的名称的SQL
	private static final String QUERY_CURRENT_DATABASE = "select database()";
	
	//获取表中文名称的SQL
	private static final String QUERY_CCC_TABLE_NAME = "select table_comment from information_schema.tables where TABLE_SCHEMA = ? AND table_name = ?";
	
	//获取表的每个字段对应的中文描述的SQL
	private static final String QUERY_CCC_COLUMN_NAME = "select column_name, column_comment from information_schema.columns where TABLE_SCHEMA = ? AND table_name = ?";
	
	
	

	@Override
	public String execute(Context context) throws GENEException {
		String corNoValue = context.getDataValue(corNo).toString();
		
		Connection connection = LifeDBAccess.getConnection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		IndexedCollection tableNamesIColl = (IndexedCollection) context.getDataElement("ccc_table_names");
		IndexedCollection columnNamesIColl = (IndexedCollection) context.getDataElement("ccc_column_names");
		//标识是否所有的表中没有数据
		boolean isEmpty = true;
		
		//当前连接的dataBase
		String dataBase = "";
		
		try {
			ps = connection.prepareStatement(QUERY_CURRENT_DATABASE);
			rs = ps.executeQuery();
			if(rs.next()){
				dataBase = rs.getString(1);
			}
			// Each result set and statement is closed before rs and ps are reassigned, because the
			// finally block only reaches the last ones assigned.
			if(rs != null) rs.close();
			if(ps != null) ps.close();

			for(String table : tables){
				IndexedCollection iColl = (IndexedCollection) context.getDataElement(table);
				
				// The table name comes from the fixed array and is joined into the SQL text, while
				// the company number is bound as a parameter.
				String sql = new StringBuilder("SELECT * FROM ").append(table).append(" WHERE CCC_CORNO = ? AND CCC_STATE = '0'").toString();
				
				ps = connection.prepareStatement(sql);
				ps.setString(1, corNoValue);
				rs = ps.executeQuery();
				while (rs.next()) {
					isEmpty = false;
					KeyedCollection keyColl = new KeyedCollection();
					ResultSetMetaData rsmd = rs.getMetaData();
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						// Column names are lowercased to form the keys, so CCC_CORNO is stored as
						// ccc_corno.
						keyColl.addDataField(rsmd.getColumnName(i).toLowerCase(), rs.getString(i));
					}
					iColl.addDataElement(keyColl);
				}
				if(rs != null) rs.close();
				if(ps != null) ps.close();
				
				//将表的中文名以键值对的形式放到集合中
				ps = connection.prepareStatement(QUERY_CCC_TABLE_NAME);
				ps.setString(1, dataBase);
				ps.setString(2, table);
				rs = ps.executeQuery();
				// An empty keyed collection is added even when no comment row is found, so
				// ccc_table_names holds one entry per table, in array order.
				KeyedCollection tableCommentColl = new KeyedCollection();
				if(rs.next()){
					tableCommentColl.addDataField(table, rs.getString(1));
				}
				tableNamesIColl.addDataElement(tableCommentColl);
				
				if(rs != null) rs.close();
				if(ps != null) ps.close();
				

				//将表的字段对应的中文描述以键值对的形式放到集合中
				ps = connection.prepareStatement(QUERY_CCC_COLUMN_NAME);
				ps.setString(1, dataBase);
				ps.setString(2, table);
				rs = ps.executeQuery();
				KeyedCollection keyCollOut = new KeyedCollection();
				KeyedCollection keyCollIn = new KeyedCollection();
				while(rs.next()){
					String column = rs.getString(1).toLowerCase();
					if(!column.equals("flowno") && !column.equals("ccc_flowno") && !column.equals("ccc_corno") && !column.equals("ccc_state")){
						keyCollIn.addDataField(column, rs.getString(2));
					}
				}
				// Each entry maps the table name to the JSON text of its column-to-comment pairs,
				// without the four bookkeeping columns skipped above.
				keyCollOut.addDataField(table, keyCollIn.toJSon());
				columnNamesIColl.addDataElement(keyCollOut);
				
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			}
			
			if(isEmpty){
				context.put("flag", "0");
			}else{
				context.put("flag", "1");
			}
		} catch (Exception e) {
			// Any failure, SQL or otherwise, is rethrown as a GENEException with ERROR_CODE; the
			// finally block still releases the connection.
			throw new GENEException(ERROR_CODE, e);
		} finally{
			try {
				if(rs != null) rs.close();
				if(ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (connection != null) {
				LifeDBAccess.releaseConnection(connection);
			}
		}
		return "0";
	}

	/**
	 * @param corNo 要设置的 corNo
	 */
	public void setCorNo(String corNo) {
		this.corNo = corNo;
	} 
}
