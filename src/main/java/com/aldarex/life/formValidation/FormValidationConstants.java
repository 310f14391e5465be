/*
 * Separator strings shared by the form validation classes: ";" splits a type string into rules,
 * ":" joins the parts of a field rule key, and "," joins the field list.
 */
package com.aldarex.life.formValidation;

/**
 * 类名称：FormValidationConstants
 */
public class FormValidationConstants {

	/** 构造函数，为了防止生成其实例 */
	private FormValidationConstants() {
		
	}

	/** 业务数据验证类型间隔符 */
	public static final String TYPE_SEPERATOR = ";";
	
	
	/**业务数据验证描述与表单域间隔符(加上字段默认值和OKERROR)*/
	public final static String FIELD_VAR_FIX = ":";
	
	/**业务数据验证ICOLL域对象间隔符*/
	public final static String FIELD_VAR_ICOLL = ".";
	
	/**业务数据验证表单域间隔符*/
	public final static String FIELD_DATA_FIX = ",";

	/** 为兼容request参数验证 **/
	public static final String PARAM_VAR_PREFIX = "$";

	public static final String ICOLL_VAR_SUFFIX = "[]";
	
}
