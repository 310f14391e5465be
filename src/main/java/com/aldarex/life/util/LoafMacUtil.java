/*
 * Loads an XML configuration that maps business codes to MAC settings, then builds and runs the
 * matching database query. The private constructor parses the file and keeps its root element.
 * createConfigs turns each root child element that has a businessCode and a tableName into a map
 * entry. Each entry holds its table name, its primary-key field pairs, its MAC columns and its
 * destination columns, and is stored in the static TABLE_CONFIG_MAP under its businessCode.
 * getMacColumnList later reads an entry by business code, builds a parameterised SELECT from it,
 * binds key values taken from the Context, and returns the first row's column values as strings.
 * initMac must run before getMacColumnList; otherwise no entry is found and a TranFailException is
 * thrown.
 */
package com.aldarex.life.util;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoafMacUtil {
	/**
	 * These names are looked up as attributes of the config elements, not as child element names.
	 */
	private static final String XML_TAG_ITEM_ID = "businessCode";

	// 子确认状态
	private static final String XML_TAG_SUB_BSNCODE = "subBusinessCode";

	private static final String XML_TAG_TABLE_NAME = "tableName";

	private static final String XML_TAG_DATA_FIELD = "dataField";

	private static final String XML_TAG_TABLE_FIELD = "tableField";

	// 存储映射关系
	public static Map TABLE_CONFIG_MAP = new HashMap();

	// root
	private Node rootNode;

	/**
	 * 构造函数
	 * 
	 * @param filePath
	 */
	private LoafMacUtil(String filePath) {
		// The path is joined by plain concatenation, so any separator between the root path and
		// filePath has to come from one of the two strings.
		String rootPath = LifeStandard.getRootPath();
		String fileName = rootPath + filePath;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// DTD validation is off, so the only structural checks are the attribute null checks
			// in createConfigs.
			factory.setValidating(false);
			Document document = factory.newDocumentBuilder().parse(new File(fileName));
			NodeList list = document.getChildNodes();
			// The first element child of the document is taken as the root, which skips any
			// leading comments or processing instructions.
			for (int i = 0; i < list.getLength(); i++) {
				if (list.item(i) instanceof Element) {
					rootNode = list.item(i);
					break;
				}
			}
		} catch (Exception ex) {
			// The exception is only logged, so rootNode stays null and createConfigs reports the
			// failure with an IllegalStateException.
			Trace.logError("LOAF", "读入配置文件失败", ex);
		}
	}

	/**
	 * 初始化Mac对象
	 * 
	 * @param filePath
	 */
	public static void initMac(String filePath) {
		// The instance exists only to parse the file and fill the static map. The map is never
		// cleared, so a second call adds new entries and overwrites entries that share a business
		// code.
		LoafMacUtil macUtil = new LoafMacUtil(filePath);
		macUtil.createConfigs();
	}

	/**
	 * 读取初始化数据
	 * 
	 */
	private void createConfigs() {
		if (rootNode == null) {
			throw new IllegalStateException("读入配置文件失败");
		}
		NodeList configNodeList = rootNode.getChildNodes();
		int size = configNodeList.getLength();

		// 创建配置Map对象，并加入到集合中
		for (int i = 0; i < size; i++) {
			Node node = configNodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {

				// 取交易代码，子确认状态，表名
				Node itemIdNode = node.getAttributes().getNamedItem(XML_TAG_ITEM_ID);
				Node subBusinessNode = node.getAttributes().getNamedItem(XML_TAG_SUB_BSNCODE);
				Node tableNameNode = node.getAttributes().getNamedItem(XML_TAG_TABLE_NAME);

				// Elements that lack businessCode or tableName are skipped without any message.
				// subBusinessCode is optional and is stored as null when absent.
				if (itemIdNode != null && tableNameNode != null) {

					String businessCode = itemIdNode.getNodeValue().trim();
					String subBusinessCode = subBusinessNode == null ? null : subBusinessNode.getNodeValue().trim();
					// Unlike the two codes above, the table name is stored without trimming.
					String tableName = tableNameNode.getNodeValue();

					Map configMap = new HashMap();
					configMap.put("businessCode", businessCode);
					configMap.put("subBusinessCode", subBusinessCode);
					configMap.put("tableName", tableName);

					// 遍历字段节点
					NodeList fieldNodeList = node.getChildNodes();
					int fieldNodeSize = fieldNodeList.getLength();

					ArrayList primarykeyList = new ArrayList();
					ArrayList macList = new ArrayList();
					ArrayList writeMacList = new ArrayList();
					// 遍历节点
					for (int j = 0; j < fieldNodeSize; j++) {
						Node child = fieldNodeList.item(j);
						
						if (child.getNodeType() == Node.ELEMENT_NODE && child != null) {

							// Only children named primaryKey, macField and destField are used.
							// Each list keeps document order, which later fixes the column order
							// of the SELECT and of the returned values.
							if (child.getNodeName().equals("primaryKey")) {
								Node dataFieldNode = child.getAttributes().getNamedItem(XML_TAG_DATA_FIELD);
								Node tableFieldNode = child.getAttributes().getNamedItem(XML_TAG_TABLE_FIELD);
								
									if (dataFieldNode != null && tableFieldNode != null) {

										String dataFieldName = getNode(dataFieldNode);
										String tableFieldName = getNode(tableFieldNode);
										
										HashMap perMap = new HashMap();
										perMap.put("dataField", dataFieldName);
										perMap.put("tableField", tableFieldName);
										
										primarykeyList.add(perMap);
									}
								
							}
							if (child.getNodeName().equals("macField")) {
								Node tableFieldNode = child.getAttributes().getNamedItem(XML_TAG_TABLE_FIELD);
								
									if (tableFieldNode != null) {
										String macFieldName = getNode(tableFieldNode);
										macList.add(macFieldName);
									}
								
							}
							if (child.getNodeName().equals("destField")) {
								Node tableFieldNode = child.getAttributes().getNamedItem(XML_TAG_TABLE_FIELD);
								
									if (tableFieldNode != null) {

										String destFieldName = getNode(tableFieldNode);
										
										writeMacList.add(destFieldName);
									}
								
							}
						}
					}

					configMap.put("primaryKey", primarykeyList);
					configMap.put("mac", macList);
					configMap.put("writeMac", writeMacList);
					
					// The key is businessCode alone, so a later element with the same businessCode
					// replaces an earlier one, even when its subBusinessCode differs.
					TABLE_CONFIG_MAP.put(configMap.get("businessCode"), configMap);
				}
			}
		}
	}

	/**
	 * 获得加密字段列
	 * 
	 * @param businessCode
	 *            交易码
	 * @param context
	 * @return List 加密字段列表
	 * @throws TranFailException
	 */
	public static List getMacColumnList(String businessCode, Context context, Connection con,String tag) throws TranFailException {

		// 通过交易码取得相应的表
		HashMap paramMap = (HashMap) TABLE_CONFIG_MAP.get(businessCode);
		if (paramMap == null) {
			throw new TranFailException("EBLN0000", "未找到交易码对应的加密配置:" + businessCode);
		}
		
		// 设置查询表名
		String tableName = (String) paramMap.get("tableName");
		
		//拼装sql查询语句
		StringBuffer sqlBuffer = new StringBuffer();
		// The statement takes the form SELECT mac1,mac2[,dest] FROM table [WHERE k1=? AND k2=?].
		// Blank MAC names are left out.
		sqlBuffer.append("SELECT ");
		
		//设置加密字段
		ArrayList macList = (ArrayList) paramMap.get("mac");
		for(int i=0;i<macList.size();i++){
			String perMac = (String) macList.get(i);
			if(perMac != null && !"".equals(perMac)){
				sqlBuffer.append(perMac).append(",");
			}
		}
		
		
		//设置目的加密字段
		if("1".equals(tag)){
			// Only the first destField is used, so tag "1" needs an entry with at least one
			// destField.
			ArrayList writeMacList = (ArrayList) paramMap.get("writeMac");
			sqlBuffer.append((String) writeMacList.get(0)).append(",");
		}
		// Removes the comma left after the last appended column.
		sqlBuffer.deleteCharAt(sqlBuffer.length() - 1);
		sqlBuffer.append(" FROM ");
		sqlBuffer.append(tableName);
		
		//设置where条件
		List whereValues = new ArrayList();
		ArrayList primaryKeyList = (ArrayList) paramMap.get("primaryKey");
		// When the entry has no primary keys, no WHERE clause is added, and only the first row
		// returned is used.
		if(primaryKeyList != null && primaryKeyList.size()>0){
			sqlBuffer.append(" WHERE ");
			for(int i=0;i<primaryKeyList.size();i++){
				HashMap primaryMap = (HashMap) primaryKeyList.get(i);
				
				String dataName = (String) primaryMap.get("dataField");
				String tableFieldName = (String) primaryMap.get("tableField");
				
				if(dataName != null && tableFieldName != null && !"".equals(dataName) && !"".equals(tableFieldName)){
					
					// A key missing from the context is bound as an empty string. A value that is
					// present must be a String, or the cast throws ClassCastException.
					String dataValue = (context.get(dataName) == null) ? "" : (String) context.get(dataName);
					
					// 多个条件之间以AND连接，条件值以绑定参数传入
					if(!whereValues.isEmpty()){
						sqlBuffer.append(" AND ");
					}
					sqlBuffer.append(tableFieldName).append("=?");
					whereValues.add(dataValue.trim());
				}
				
			}
		}
		
		//执行sql语句
		PreparedStatement statement = null;
		ResultSet rs = null;
		
		List paramList = new ArrayList();
		//查询信息
		try {
			statement = con.prepareStatement(sqlBuffer.toString());
			for (int i = 0; i < whereValues.size(); i++) {
				// JDBC parameter indexes start at 1 and follow the order in which the keys were
				// added.
				statement.setString(i + 1, (String) whereValues.get(i));
			}
			rs = statement.executeQuery();
			
			// Only the first row is read. For MAC columns a,b, tag "1" and destination c, the
			// result is the values of [a, b, c] in that order.
			if(rs.next()){
				
				int size = rs.getMetaData().getColumnCount();
				for (int i = 1; i <= size; i++) {
				
					paramList.add(rs.getString(i));
				}
				return paramList;
			}
		}catch (SQLException e) {
			
			// Only the statement and result set are closed here; the connection belongs to the
			// caller.
			throw new TranFailException("EBLN0000", "查询加密字段时出错:" + e.getMessage());
		}finally{
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (statement != null) {
				try {
					statement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached when no row matched, so the caller gets an empty list.
		return paramList;
	}

	/**
	 * 取得节点值路径
	 * 
	 * @param dataFieldNode
	 *            XML节点对象
	 * @return
	 */
	private String getNode(Node dataFieldNode) {
		// Returns the attribute's text value, or null for a null node.
		if (dataFieldNode == null) {
			return null;
		} else {
			return dataFieldNode.getNodeValue();
		}
	}
}
