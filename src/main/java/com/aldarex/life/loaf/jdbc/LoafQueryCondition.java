/*
 * Builds the WHERE part of a lookup, either from a given string or from a table's primary keys and
 * a map of data values. Each key that has a value adds a typed LoafPreparedData (via
 * DataTypeConfig) and its field name to two parallel lists. getCondition turns the field list into
 * "PK=? AND ..." in the same order, so the input list binds one-to-one to its placeholders.
 */
package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.loaf.TableConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 个性化查询条件
 * <pre>
 * 程序名称 : LoafQueryCondition.java
 * 程序内容描述 : 个性化查询条件
 * </pre>
 */
public class LoafQueryCondition {

	// 表实例
	private TableConfig itsTable;
	
	// 字段列表
	private List itsFieldList = new ArrayList();
	
	// 参数列表
	private List itsInputList = new ArrayList();

	// 查询条件|where语句
	private String itsCondition;
	
	/**
	 * The input list stays empty here, so no placeholders in this text get bound.
	 */
	public LoafQueryCondition(String condition) {
		itsCondition = condition;
	}
	
	public LoafQueryCondition(TableConfig table, Map context) {
		itsTable = table; // 存放一张表
		List array;
		Iterator iterator = table.getPrimaryKeyHashMap().iterator(); // 获取主键的迭代器
		String pkField;
		String keyValue;
		
		while (iterator.hasNext()) {
			pkField = (String) iterator.next();

			// For a joined key, the values of its member data fields are concatenated with no
			// separator, and absent members are skipped. For example, members "01" and "x" give
			// "01x", which is bound under pkField. The key is added only if some text resulted.
			if (table.isJoinedPK(pkField)) { // 联合主键
				StringBuffer pkValue = new StringBuffer();
				int size;

				array = table.getJoinedPKList(pkField); // 返回联合主键列表
				size = array.size();
				
				for (int index = 0; index < size; index++) {
					String keyFieldName = (String) array.get(index);

					// 拼接联合主键中已存在的各字段值
					if ((keyValue = (String) context.get(keyFieldName)) != null) {
						pkValue.append(keyValue);
					}
				}

				if (pkValue.length() > 0) {
					itsInputList.add(DataTypeConfig.getData(table.getTableName(), pkField, pkValue.toString())); //填入条件的表、表里面的字段、对应数据库的值
					itsFieldList.add(pkField);
				}
			} else {
				// An ordinary key maps its table field to a data field name, then looks up that
				// name in the context. Keys with no value are left out of the condition.
				keyValue = (String) table.getTableFieldToDataHashMap().get(pkField);
				if ((keyValue = (String) context.get(keyValue)) != null) {
					itsInputList.add(DataTypeConfig.getData(table.getTableName(), pkField, keyValue));
					itsFieldList.add(pkField);
				}
			}
		}
	}
	
	public String getCondition() {
		// Built once and cached on first call, and an empty field list yields an empty string. A
		// string passed to the constructor is returned untouched.
		if (itsCondition == null) {
			StringBuffer preparedCondition = new StringBuffer();
			int size = itsFieldList.size();

			for (int index = 0; index < size; index++) {
				String keyFieldName = (String) itsFieldList.get(index);
				if (preparedCondition.length() > 0) {
					preparedCondition.append(" AND ");
				}
				preparedCondition.append(keyFieldName).append("=?"); //构成主键判断语句
			}

			itsCondition = preparedCondition.toString();
		}

		return itsCondition;
	}
	
	public List getInputList() {
		return itsInputList;
	}
	
	@Override
	public String toString() {
		// A condition given as a string is returned as is. Otherwise it renders each field with
		// its value, such as ID='A7' AND SEQ=3.
		if (itsTable == null) {
			return itsCondition;
		}
		
		StringBuffer result = new StringBuffer();
		int size = itsInputList.size();

		for (int index = 0; index < size; index++) {
			String keyFieldName = (String) itsFieldList.get(index);
			if (result.length() > 0) {
				result.append(" AND ");
			}
			result.append(keyFieldName).append("=");
			result.append(itsInputList.get(index));
		}

		return result.toString();
	}
}
