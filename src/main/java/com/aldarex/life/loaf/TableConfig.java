/*
 * Parses LOAFConfig.xml into one TableConfig per table element, keyed by businessCode. Each
 * instance exposes data-to-table field mappings, primary, joined and search keys, context fields
 * and related business codes. initFormFile fills each instance through addField in document order,
 * so the linked maps and lists report fields in configuration order, and field data types go to
 * DataTypeConfig while parsing. Getters return the internal collections themselves, so a caller
 * that changes one changes the configuration.
 */
package com.aldarex.life.loaf;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.loaf.jdbc.DataTypeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 一个业务代码对应的表映射配置，从LOAFConfig.xml读入：
 * <pre>
 * &lt;LOAFConfig&gt;
 *   &lt;table businessCode="B01" tableName="T_USER" subBusinessCodes="B02|B03" showBusinessCodes="B04"&gt;
 *     &lt;field dataField="userId" tableField="USER_ID" primaryKey="true" searchKey="true"/&gt;
 *     &lt;field dataField="list@name" tableField="USER_NAME" contextField="userName" dataType="INTEGER"/&gt;
 *     &lt;field dataField="pk" tableField="PK" primaryKey="true" joinedFields="bankId|userId"/&gt;
 *   &lt;/table&gt;
 * &lt;/LOAFConfig&gt;
 * </pre>
 * dataField为上下文(数据)字段名，tableField为表字段名；primaryKey标出主键字段；joinedFields为联合主键，
 * 其值由所列数据字段的值依次拼接而成；searchKey标出查询条件字段；contextField为该数据字段取值的上下文字段；
 * dataType为表字段的个性化类型(INTEGER、DECIMAL、CLOB、BLOB，见DataTypeConfig)；
 * subBusinessCodes为随本业务一起保存的子业务，showBusinessCodes为一起展示的业务，均以"|"分隔。
 * 字段按配置顺序保存。
 */
public class TableConfig {

	private String tableName;

	/**
	 * Keyed by table field; a second field element with the same tableField replaces the earlier
	 * data field here, while dataToTableFieldHashMap keeps both entries.
	 */
	private Map tableFieldToDataHashMap = new LinkedHashMap();

	private Map dataToTableFieldHashMap = new LinkedHashMap();

	private List primaryKeyList = new ArrayList();

	private Map joinedPKMap = new HashMap();

	private Set searchKeySet = new LinkedHashSet();

	private Map contextFieldMap = new LinkedHashMap();

	private List subBusinessList = new ArrayList();

	private List showBusinessList = new ArrayList();

	/**
	 * 读入配置文件，返回业务代码到TableConfig的Map
	 */
	public static Map initFormFile(String filePathName) throws TranFailException {
		Map result = new HashMap();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// getElementsByTagName matches table elements at any depth, and a missing attribute
			// reads as "". A table without businessCode is therefore stored under the key "", and
			// a repeated businessCode replaces the earlier config.
			NodeList tables = factory.newDocumentBuilder().parse(new File(filePathName)).getElementsByTagName("table");
			for (int i = 0; i < tables.getLength(); i++) {
				Element table = (Element) tables.item(i);
				TableConfig config = new TableConfig();
				// tableName must be set before the fields are added, because addField passes it to
				// DataTypeConfig.
				config.tableName = table.getAttribute("tableName");
				config.subBusinessList.addAll(split(table.getAttribute("subBusinessCodes")));
				config.showBusinessList.addAll(split(table.getAttribute("showBusinessCodes")));
				NodeList fields = table.getElementsByTagName("field");
				for (int j = 0; j < fields.getLength(); j++) {
					config.addField((Element) fields.item(j));
				}
				result.put(table.getAttribute("businessCode"), config);
			}
		} catch (TranFailException e) {
			// Caught first so a TranFailException raised while adding fields passes through
			// unwrapped instead of becoming the generic read failure below.
			throw e;
		} catch (Exception e) {
			Trace.logError("LOAF", "读入LOAF配置文件[" + filePathName + "]失败", e);
			throw new TranFailException("EBLN0000", "读入LOAF配置文件失败", e);
		}
		return result;
	}

	private void addField(Element field) throws TranFailException {
		String dataField = field.getAttribute("dataField");
		String tableField = field.getAttribute("tableField");
		tableFieldToDataHashMap.put(tableField, dataField);
		dataToTableFieldHashMap.put(dataField, tableField);
		if ("true".equals(field.getAttribute("primaryKey"))) {
			primaryKeyList.add(tableField);
		}
		if (field.getAttribute("joinedFields").length() > 0) {
			joinedPKMap.put(tableField, split(field.getAttribute("joinedFields")));
		}
		if ("true".equals(field.getAttribute("searchKey"))) {
			searchKeySet.add(dataField);
		}
		if (field.getAttribute("contextField").length() > 0) {
			contextFieldMap.put(dataField, field.getAttribute("contextField"));
		}
		if (field.getAttribute("dataType").length() > 0) {
			DataTypeConfig.addField(tableName, tableField, field.getAttribute("dataType"));
		}
	}

	private static List split(String value) {
		// String.split drops trailing empty parts, so "B02|B03|" gives [B02, B03] and "a||b" gives
		// [a, "", b]. A non-empty result is fixed-size and cannot be added to later.
		return value.length() == 0 ? new ArrayList() : Arrays.asList(value.split("\\|"));
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * 全部表字段，以","分隔
	 */
	public String getFields() {
		// Joins the keys in configuration order, e.g. USER_ID,USER_NAME,PK for the sample
		// configuration.
		return String.join(",", tableFieldToDataHashMap.keySet());
	}

	/**
	 * 表字段到数据字段的映射
	 */
	public Map getTableFieldToDataHashMap() {
		return tableFieldToDataHashMap;
	}

	/**
	 * 数据字段到表字段的映射
	 */
	public Map getDataToTableFieldHashMap() {
		return dataToTableFieldHashMap;
	}

	/**
	 * 主键表字段
	 */
	public Collection getPrimaryKeyHashMap() {
		// Returns the list of table fields flagged primaryKey, in configuration order; a field
		// configured twice appears twice.
		return primaryKeyList;
	}

	public boolean isJoinedPK(String tableField) {
		return joinedPKMap.containsKey(tableField);
	}

	/**
	 * 联合主键由哪些数据字段拼接
	 */
	public List getJoinedPKList(String tableField) {
		// Returns null for a table field that is not a joined key, so check isJoinedPK before
		// calling this or getJoinedValue.
		return (List) joinedPKMap.get(tableField);
	}

	/**
	 * 联合主键的值：所列数据字段在context中的值依次拼接，缺少的跳过
	 */
	public Object getJoinedValue(String tableField, Map context) {
		// No separator is inserted: joinedFields bankId|userId with bankId "001" and userId "U9"
		// gives "001U9", and with bankId absent it gives just "U9".
		StringBuilder result = new StringBuilder();
		List fields = getJoinedPKList(tableField);
		for (int i = 0; i < fields.size(); i++) {
			Object value = context.get(fields.get(i));
			if (value != null) {
				result.append(value);
			}
		}
		return result.toString();
	}

	/**
	 * 查询条件数据字段
	 */
	public Set getSearchKeySet() {
		return searchKeySet;
	}

	/**
	 * 数据字段到其取值的上下文字段的映射
	 */
	public Map getContextFieldMap() {
		return contextFieldMap;
	}

	public List getSubBusinessList() {
		return subBusinessList;
	}

	public List getShowBusinessList() {
		return showBusinessList;
	}
}
