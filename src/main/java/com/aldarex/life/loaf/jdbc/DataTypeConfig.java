package com.aldarex.life.loaf.jdbc;

import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * 个性化字段类型设置类
 * <pre>
 * 文件名 : DataTypeConfig.java
 * 描述 : 此类可以对常用的数据库类型做归属判断。
 * </pre>
 */
public class DataTypeConfig {

	// 整型字符定义
	public final static String DATA_TYPE_INTEGER = "INTEGER";

	// 小数字符定义
	public final static String DATA_TYPE_DECIMAL = "DECIMAL";

	// 字段大数据-Clob
	public final static String DATA_TYPE_CLOB = "CLOB";

	// 字段大数据-Blob
	public final static String DATA_TYPE_BLOB = "BLOB";

	// 字段日期-Date
	public final static String DATA_TYPE_DATE = "DATE";

	// 字符串类型
	public final static Integer VARCHAR_TYPE = Integer.valueOf(Types.VARCHAR);

	// Java int类型
	public final static Integer INTEGER_TYPE = Integer.valueOf(Types.INTEGER);

	// Java 小数类型
	public final static Integer DECIMAL_TYPE = Integer.valueOf(Types.DECIMAL);

	// 长字符大数据
	public final static Integer CLOB_TYPE = Integer.valueOf(Types.CLOB);

	// 二进制大数据
	public final static Integer BLOB_TYPE = Integer.valueOf(Types.BLOB);

	// 日期型数据
	public final static Integer DATE_TYPE = Integer.valueOf(Types.DATE);

	// 个性化字段定义列表
	private final static Map FIELD_MAP = new HashMap();

	/**
	 * 此方法可以增加一个表对应的字段类型
	 * @param tbName - 表名
	 * @param fieldName - 字段简写
	 * @param dataType - 类型标识
	 * @throws TranFailException
	 */
	public static void addField(String tbName, String fieldName, String dataType) throws TranFailException {
		// Type names match ignoring case. A null or unknown name is logged and rejected.
		// Registering the same table and field again replaces the earlier type.
		if (DATA_TYPE_INTEGER.equalsIgnoreCase(dataType)) {
			FIELD_MAP.put(getKey(tbName, fieldName), INTEGER_TYPE);

		} else if (DATA_TYPE_DECIMAL.equalsIgnoreCase(dataType)) {
			FIELD_MAP.put(getKey(tbName, fieldName), DECIMAL_TYPE);

		} else if (DATA_TYPE_CLOB.equalsIgnoreCase(dataType)) {
			FIELD_MAP.put(getKey(tbName, fieldName), CLOB_TYPE);

		} else if (DATA_TYPE_BLOB.equalsIgnoreCase(dataType)) {
			FIELD_MAP.put(getKey(tbName, fieldName), BLOB_TYPE);

		} else if (DATA_TYPE_DATE.equalsIgnoreCase(dataType)) {
			FIELD_MAP.put(getKey(tbName, fieldName), DATE_TYPE);

		} else {
			Trace.logError("LOAF", "字段类型[" + dataType + "]错误");
			throw new TranFailException("EBLN0000", "字段类型[" + dataType + "]错误");
		}
	}

	/**
	 * 此方法可以获得一个表一个字段对应的sql封装类
	 * @param tbName - 表名
	 * @param fieldName - 字段简写
	 * @return - 填完类型之后的数据类型对应类
	 */
	public static LoafPreparedData getData(String tbName, String fieldName) {
		// A pair never registered through addField falls back to VARCHAR, so its value is bound
		// with setString.
		String tmpKey = getKey(tbName, fieldName);
		Integer type = (Integer) FIELD_MAP.get(tmpKey);

		if (type != null) {
			return new LoafPreparedData(type);
		}

		return new LoafPreparedData(VARCHAR_TYPE);
	}

	/**
	 * 此方法可以获得一个表一个字段对应的sql封装类
	 * @param tbName - 表名
	 * @param fieldName - 字段简写
	 * @param dataValue - 参数值
	 * @return - 填完类型之后的数据类型对应类
	 */
	public static LoafPreparedData getData(String tbName, String fieldName, Object dataValue) {
		// Same lookup as above. A pair never registered also falls back to VARCHAR.
		String tmpKey = getKey(tbName, fieldName);
		Integer type = (Integer) FIELD_MAP.get(tmpKey);

		if (type != null) {
			return new LoafPreparedData(type, dataValue);
		}

		return new LoafPreparedData(VARCHAR_TYPE, dataValue);
	}

	/**
	 * 此方法可以判断一个字段是否是个性化字段
	 * @param tbName - 表名
	 * @param fieldName - 字段简写
	 * @return true=个性化字段|false=非个性化字段
	 */
	public static boolean isSpecialField(String tbName, String fieldName) {
		// True only for pairs registered through addField.
		String tmpKey = getKey(tbName, fieldName);

		return FIELD_MAP.containsKey(tmpKey);
	}

	/**
	 * 此方法通过表名和字段名生成字段索引键，供快速查询使用
	 * @param tbName - 表名
	 * @param fieldName - 字段简写
	 * @return 字段索引
	 */
	private static String getKey(String tbName, String fieldName) {
		// The key is "table.field" and is case-sensitive, so "T.a" and "T.A" are different keys. A
		// null table name becomes the text "null", e.g. "null.A".
		return new StringBuilder(String.valueOf(tbName)).append('.').append(fieldName).toString();
	}
}
