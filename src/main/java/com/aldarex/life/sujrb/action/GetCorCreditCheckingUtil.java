/*
 * Helpers for the enterprise credit-check data feed, with each method working on a connection the
 * caller supplies. executeDataToDataBase writes each table's rows into a table named with the
 * prefix "ccc_" in one transaction. It builds its INSERT through getInsertSql and, for every table
 * except result_info, also batches an UPDATE that sets CCC_STATE to '1' by ID. getMinCreateTime
 * returns the earliest CCC_CREATETIME for an ID, or the current time. getCorDetail fetches
 * enterprise name and organisation code for a list of enterprise numbers in one IN query.
 * parseListToIcoll copies plain maps into KeyedCollection elements.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.log.GENELog;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取企业信用审查工具类
 */
public class GetCorCreditCheckingUtil {
	/**
	 * Component tag passed to every GENELog call in this class.
	 */
	private static final String CCC_COMPONENT = "【【获取企业信用审查数据接口-工具类】】";

	/**
	 * 批量插入DB
	 * 
	 * @param map
	 * @param connection
	 * @throws Exception
	 */
	public void executeDataToDataBase(Map<String, List<Map<String, String>>> map,Connection connection)
			throws Exception {
		// Map key is the table name without the "ccc_" prefix; value is the list of rows, each a
		// column-to-value map.
		Iterator<Map.Entry<String, List<Map<String, String>>>> listIt = map.entrySet().iterator();
		PreparedStatement ups = null;
		PreparedStatement ips = null;
		
		try {
			while (listIt.hasNext()) {
				Map.Entry<String, List<Map<String, String>>> entry = listIt.next();

				String tableName = entry.getKey();
				GENELog.log(CCC_COMPONENT, GENELog.INFO, 0, "处理表【：" + tableName + "】");

				List<Map<String, String>> dataList = entry.getValue();
				if (dataList.size()>0) {
					Map<String, String> first = dataList.get(0);
					Set<String> keySet = first.keySet();
					// Column order comes from the first row's key set only. Each row is then bound
					// by position: parameter i+1 gets that row's value for the i-th column name of
					// the first row, for as many positions as the row has entries.
					List<String> keyList = new ArrayList<String>(keySet);
					String insertSql = getInsertSql(tableName, keyList);
					ips = connection.prepareStatement(insertSql);
					// result_info rows are only inserted; rows for other tables also get a state
					// update keyed by the row's "id" value.
					if(!tableName.equals("result_info")) {
						String updateSql = "UPDATE ccc_" + tableName + " SET CCC_STATE='1' WHERE ID = ?";
						 ups = connection.prepareStatement(updateSql);
					}
					for (Iterator<Map<String, String>> iterator = dataList.iterator(); iterator.hasNext();) {
						Map<String, String> valueMap = iterator.next();
						int size = valueMap.size();
						for (int i = 0; i < size; i++) {
							ips.setString(i + 1, valueMap.get(keyList.get(i)));
						}
						if(!tableName.equals("result_info")) {
							ups.setString(1,valueMap.get("id"));
						}
						
						ips.addBatch();
						if(!tableName.equals("result_info")) {
							ups.addBatch();
						}
					}
					// The UPDATE batch runs before the INSERT batch, so CCC_STATE='1' is set on
					// rows already stored with these IDs and not on the rows being inserted now.
					if(!tableName.equals("result_info")) {
						ups.executeBatch();
					}
					ips.executeBatch();
					if (ups !=null) {
						ups.close();
					}
					if (ips !=null) {
						ips.close();
					}
				}
			}
			// One commit covers all tables; any failure rolls back every table's writes and
			// rethrows.
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			// Statements already closed inside the loop are closed again here; per JDBC, closing a
			// closed statement has no effect.
			if (ups !=null) {
				ups.close();
			}
			if (ips !=null) {
				ips.close();
			}
		}
		
	}

	/**
	 * 通过ID取得表中最早的时间
	 * 
	 * @param tableName
	 * @return
	 */
	public String getMinCreateTime(String id,String tableName,Connection conn) throws SQLException {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowTime = format.format(date);
		// The table name is concatenated into the SQL; only the ID is bound as a parameter.
		String queryMinCreateTimeSql = "SELECT MIN(CCC_CREATETIME) FROM ccc_" + tableName+" WHERE ID = ?";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = conn.prepareStatement(queryMinCreateTimeSql);
			ps.setString(1, id);
			rs = ps.executeQuery();
			
			String rsTime ="";
			// MIN over no matching rows yields a single NULL, so both "no row" and "NULL" fall
			// back to the current time in yyyy-MM-dd HH:mm:ss form.
			if (rs.next() && (rsTime=rs.getString(1)) !=null) {
				return rsTime;
			} else {
				return nowTime;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if (rs !=null) {
				rs.close();
			}
			if (ps !=null) {
				ps.close();
			}
		}
	}

	/**
	 * 动态生成插入SQL
	 * 
	 * @param tableName
	 * @param keyList
	 * @return
	 */
	public String getInsertSql(String tableName, List<String> keyList) {
		// Example: table "a" with keys [x, y] gives "INSERT INTO ccc_a (x,y) VALUES (?,?) ", with
		// one placeholder per key in list order.
		StringBuffer sb = new StringBuffer();
		sb.append("INSERT INTO ").append("ccc_" + tableName).append(" (");
		Iterator<String> it = keyList.iterator();
		boolean isFirst = true;
		StringBuffer paramString = new StringBuffer();
		while (it.hasNext()) {
			if (!isFirst) {
				sb.append(",");
				paramString.append(",");
			}
			
			sb.append(it.next());
			paramString.append("?");
			isFirst = false;
		}
		sb.append(") VALUES (").append(paramString).append(") ");
		return sb.toString();
	}
	
	/**
	 * 通过企业编码批量查询企业基本信息
	 * 
	 * @param icoll
	 * @return
	 */
	public Map<String,Map<String ,String>> getCorDetail(IndexedCollection icoll,Connection con) throws SQLException{
		Map<String,Map<String ,String>> map = new HashMap<String, Map<String ,String>>();
		Iterator<KeyedCollection> it = icoll.iterator();
		
		// Three elements in icoll give "... IN (?,?,?)": one "?," per element, then the trailing
		// comma is removed.
		StringBuilder sb = new StringBuilder("SELECT FCI_CORNO,PCI_NAMECN,PCI_ORGCODE FROM fsp_cor_inf_szyq WHERE FCI_CORNO IN (");
		for (int i = 0; i < icoll.size(); i++) {
			sb.append("?,");
		}
		sb.deleteCharAt(sb.length()-1).append(")");
		PreparedStatement ps = con.prepareStatement(sb.toString());
		ResultSet rs = null;
		try {
			int i =1;
			while(it.hasNext()){
				// Each element's corNo is bound in iteration order, matching the placeholder
				// count.
				ps.setString(i, it.next().get("corNo").toString());
				i++;
			}
			rs = ps.executeQuery();
			while(rs.next()){
				Map<String ,String> tempMap = new HashMap<String, String>();
				tempMap.put("adm_counterpart",rs.getString(2));
				tempMap.put("uscc",rs.getString(3));
				// Result is keyed by FCI_CORNO; enterprise numbers with no row in fsp_cor_inf_szyq
				// are simply absent from the map.
				map.put(rs.getString(1), tempMap);
			}
		} finally {
			LifeDBAccess.cleanResources(ps, rs);
		}
		return map;
	}
	
	/**
	 * 将列表中的每个Map转为KeyedCollection并加入icoll
	 * 
	 * @param list
	 * @param icoll
	 */
	public void parseListToIcoll(List<Map<String ,String>> list,IndexedCollection icoll){
		Iterator<Map<String, String>> it = list.iterator();
		while (it.hasNext()) {
			KeyedCollection keyColl = new KeyedCollection();
			Map<String, String> map = it.next();
			keyColl.putAll(map);
			icoll.addDataElement(keyColl);
		}
	}
}
