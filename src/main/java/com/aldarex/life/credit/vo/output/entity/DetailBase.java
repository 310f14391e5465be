package com.aldarex.life.credit.vo.output.entity;

import com.aldarex.life.credit.NoDataException;
import com.aldarex.life.credit.util.ReflectUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the credit report's rows and logs. Builds a row's insert and delete statements from the
 * fields declared in the bean's own class: the field name is the column name and the value is
 * read through its getter.
 */
public class DetailBase {

	/** Fields that hold no column. */
	private static final String[] NO_COLUMN = { "tableName", "rule", "table_name" };

	/**
	 * Overridden by each row class with its table and rule.
	 */
	public String toSqlString() throws NoDataException {
		return "";
	}

	/**
	 * Overridden by each row class with its table.
	 */
	public String toDeleteSqlString() throws Exception {
		return "";
	}

	/**
	 * insert into tableName: seq_no, FCI_CORNO and every String field whose name contains one of
	 * the comma-separated fragments of rule (an empty rule takes every field). Null values are left
	 * out. Returns "" when none of the rule's fields has a value.
	 */
	public String toSqlString(String rule, Object bean, String tableName) {
		String[] fragments = rule == null ? new String[0] : rule.split(",");
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		boolean hasData = false;
		for (Field field : bean.getClass().getDeclaredFields()) {
			String name = field.getName();
			if (Modifier.isStatic(field.getModifiers()) || isNoColumn(name)) {
				continue;
			}
			boolean key = "seq_no".equalsIgnoreCase(name) || "FCI_CORNO".equalsIgnoreCase(name);
			boolean inRule = matches(name, fragments);
			if (!key && !inRule) {
				continue;
			}
			Object value = getValue(bean, name);
			if (!(value instanceof String)) {
				continue;
			}
			if (inRule && ((String) value).length() > 0) {
				hasData = true;
			}
			cols.append(cols.length() == 0 ? "" : ",").append(name);
			vals.append(vals.length() == 0 ? "" : ",").append(quote((String) value));
		}
		if (!hasData) {
			return "";
		}
		return "insert into " + tableName + " (" + cols + ") values (" + vals + ")";
	}

	/**
	 * delete from tableName the rows of the bean's FCI_CORNO.
	 */
	public String toDeleteSqlString(String tableName, Object bean) throws Exception {
		Object corNo = ReflectUtil.getMethod(bean, "FCI_CORNO");
		if (corNo == null) {
			throw new NoDataException("FCI_CORNO");
		}
		return "delete from " + tableName + " where FCI_CORNO = " + quote(corNo.toString());
	}

	private static boolean isNoColumn(String name) {
		for (String n : NO_COLUMN) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean matches(String name, String[] fragments) {
		boolean any = false;
		for (String f : fragments) {
			String t = f.trim();
			if (t.length() > 0) {
				any = true;
				if (name.contains(t)) {
					return true;
				}
			}
		}
		return !any;
	}

	private static Object getValue(Object bean, String name) {
		try {
			return ReflectUtil.getMethod(bean, name);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}

	/** SQL string literal for MySQL/MariaDB: backslashes and quotes doubled. */
	private static String quote(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
