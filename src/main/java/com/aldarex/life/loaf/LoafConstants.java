package com.aldarex.life.loaf;

import java.util.regex.Pattern;

/**
 * 描述：loaf常量</p>
 */

public class LoafConstants {

	/**
	 * 从页面过来的请求输入域的正则表达式描述信息
	 */
	public static final Pattern PATTERN_INPUT_FIELD = Pattern.compile(
			"(\\s+in\\s*)?(\\?\\w+\\.?\\w+)(\\s+is+\\s)?", Pattern.CASE_INSENSITIVE);
	
	/**
	 * 操作类型名称
	 */
	public static final String OP_TYPE_NAME = "opType";

	/**
	 * 插入操作
	 */
	public static final int OP_TYPE_ADD = 1;

	/**
	 * 删除操作
	 */
	public static final int OP_TYPE_DELETE = 2;

	/**
	 * 更新操作
	 */
	public static final int OP_TYPE_UPDATE = 3;

	/**
	 * 修改操作（先更新，如果无法更新，再执行插入操作）
	 */
	public static final int OP_TYPE_RENEW = 4;

	/**
	 * Icoll字段分隔符
	 */
	public static final String ICOLL_FIELD_SEPARATOR = "@";

	/**
	 * 原始数据
	 */
	public static final String LOAF_ORIGINAL_DATA = "originalData";

	/**
	 * 数据库产商
	 */
	public static final String DB_TYPE_NAME = "DBType";

	/**
	 * oracle类型
	 */
	public static final String DB_TYPE_ORACLE = "ORACLE";

	/**
	 * db2类型
	 */
	public static final String DB_TYPE_DB2 = "DB2";

	/**
	 * 比较文件生成路径
	 */
	public static final String COMPARE_FILE_PATH_NAME = "compareFilePathName";

	/**
	 * loaf配置文件名称
	 */
	public static final String LOAF_CONIFG_FILE_NAME = "loafConfigFile";
	
	/**
	 * Placeholder in the change tip template for the value before the change.
	 */
	public static final String ORIGINAL_VALUE = "$originalValue";
	
	/**
	 * Placeholder in the change tip template for the value after the change.
	 */
	public static final String NEW_VALUE = "$newValue";
	
	/**
	 * This is the configInfos key that initLoafConfig reads. It is not the template itself, which
	 * lives in LoafConfig.CHANGE_TIP_TEMPLATE.
	 */
	public static final String CHANGE_TIP_TEMPLATE = "changeTipTemplate";

	/**
	 * 私有化构造函数
	 */
	private LoafConstants() {

	}
}
