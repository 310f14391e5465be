/*
 * Wraps one SQL value together with its java.sql.Types code, which is fixed at construction.
 * fillStatement writes the value into a PreparedStatement parameter using the setter that matches
 * that code, and fetchResult replaces the value with a column read from a ResultSet. BLOB and CLOB
 * values go through a single lob handler shared by all instances. After fetchResult, the value is
 * a String or null for every type except BLOB, which yields bytes. toString renders the value as
 * SQL text for the query classes.
 */
package com.aldarex.life.loaf.jdbc;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.jdbc.support.lob.OracleLobHandler;
import org.springframework.jdbc.support.nativejdbc.CommonsDbcpNativeJdbcExtractor;

/**
 * SQL参数数据封装类
 * <pre>
 * 文件名 : LoafPreparedData.java
 * 描述 : 此类为数据封装类，可以按数据类型向PreparedStatement填充参数，并按类型从结果集中取值
 * </pre>
 */
public class LoafPreparedData {

	// 数据类型
	private Integer dataType;

	// 数据值
	private Object dataValue;

	// 大字段处理类
	private static OracleLobHandler lobHandler;

	static {
		// 使用DBCP的连接池库时需要加入此段抽取数据库标准大字段处理代码
		CommonsDbcpNativeJdbcExtractor jdbcExtractor = new CommonsDbcpNativeJdbcExtractor();

		// The extractor lets the shared lob handler unwrap DBCP pooled connections and statements
		// to the driver's own objects.
		lobHandler = new OracleLobHandler();
		lobHandler.setNativeJdbcExtractor(jdbcExtractor);
	}

	/**
	 * With this constructor the value stays null until fetchResult fills it, so the instance is
	 * meant for reading, not binding.
	 */
	public LoafPreparedData(Integer type) {
		dataType = type;
	}

	public LoafPreparedData(Integer type, Object value) {
		dataType = type;
		dataValue = value;
	}

	/**
	 * 此方法按数据类型向查询类填充参数，未知类型不填充
	 * @param ps - 查询类
	 * @param pos - 设置参数位置
	 * @throws SQLException
	 */
	public void fillStatement(PreparedStatement ps, int pos) throws SQLException {
		// The value is converted through its toString text. For example, DECIMAL "12.50" is bound
		// as BigDecimal 12.50 and INTEGER "42" as int 42. Non-numeric text throws
		// NumberFormatException, and a null value throws before anything is bound. Any type code
		// outside the cases below binds nothing.
		switch (dataType.intValue()) {
			// 小数类型
			case Types.DECIMAL:
				ps.setBigDecimal(pos, new BigDecimal(getDataValue().toString()));
				break;
			// 整数类型
			case Types.INTEGER:
				ps.setInt(pos, Integer.parseInt(getDataValue().toString()));
				break;
			// 字符串类型
			case Types.VARCHAR:
			// DATE takes the string path, so its value's toString text is bound as is.
			case Types.DATE:
				ps.setString(pos, getDataValue().toString());
				break;
			// 大字段类型|Oracle标准大字段操作
			case Types.BLOB:
				// A BLOB value must be a byte array, or the cast throws ClassCastException.
				lobHandler.getLobCreator().setBlobAsBytes(ps, pos, (byte []) getDataValue());
				break;
			case Types.CLOB:
				lobHandler.getLobCreator().setClobAsString(ps, pos, getDataValue().toString());
				break;
			default:
				break;
		}
	}

	/**
	 * 此方法通过添加结果集获取当前参数的真实类型结果
	 * @param rs - 结果集
	 * @param field - 字段标识
	 * @throws SQLException
	 */
	public void fetchResult(ResultSet rs, String field) throws SQLException {
		switch (dataType.intValue()) {
			// 小数类型
			case Types.DECIMAL:
				BigDecimal tmp = rs.getBigDecimal(field);

				// A decimal is kept as its text, so 3.10 becomes "3.10", and SQL NULL stays null.
				// INTEGER, VARCHAR and DATE all fall through to getString.
				dataValue = (tmp == null) ? null : tmp.toString();

				break;
			// 大字段类型|Oracle标准大字段操作
			case Types.BLOB:
				dataValue = lobHandler.getBlobAsBytes(rs, field);
				break;
			case Types.CLOB:
				dataValue = lobHandler.getClobAsString(rs, field);
				break;
			default:
				dataValue = rs.getString(field);
				break;
		}
	}

	/**
	 * 此方法将Reader数据转为String类，用于获取大字段结果
	 * @param reader - IO流
	 * @return String字符串
	 * @throws IOException
	 */
	private String getTextData(Reader reader) throws IOException {
		StringBuffer result = new StringBuffer();
		char [] tmp = new char[1024];
		int len;

		// Reads 1024-char chunks until -1. Full chunks are appended whole and a short read appends
		// only its first len chars, so 2500 chars arrive as 1024, 1024 and 452.
		while ((len = reader.read(tmp, 0, 1024)) != -1) {
			if (len == 1024) {
				result.append(tmp);
			} else {
				result.append(String.valueOf(tmp, 0, len));
			}
		}

		return result.toString();
	}

	/**
	 * 显示字符类型时外围添加引号，其他不添加
	 */
	@Override
	public String toString() {
		switch (dataType.intValue()) {
			case Types.DECIMAL:
			case Types.INTEGER:
				return this.getDataValue().toString();
			case Types.VARCHAR:
			case Types.CLOB:
				// VARCHAR and CLOB are quoted, so abc renders as 'abc'. Numbers and all other
				// types render bare.
				return new StringBuilder("'").append(this.getDataValue().toString()).append('\'').toString();
			default:
				return this.getDataValue().toString();
		}
	}
	
	public Object getDataValue() {
		return dataValue;
	}
}
