/*
 * Holds the form validation rules for one business code. The XML reader builds one instance per
 * configured element, adds each field rule through addDataTableField, and registers it under every
 * comma-separated code it lists. Each rule key joins field name, default value and error code with
 * ":", and maps to a map from implementation class name to its rule string.
 */
package com.aldarex.life.formValidation;

import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 类的文字描述：1.表单数据验证（为action的输入参数）：输入input属性（从表单界面收集而来，交给逻辑层的类变量）
 * 通常包括：请求参数、超链接的参数、界面控件数据（文本框、复选框等）。这些输入属性值在actionBean默认使用成员变量封装 
 * （成员变量包括：普通成员变量、javaBean属性(不包括显示属性)，不包括自定义的其他非表单数据成员变量） 
 *   2.本类的功能：业务数据验证的规则定义，本类主要定义：交易对应的表单域中的每个成员变量的数据格式，最大长度，必须类型，必须等
 *   3.在xml配置文件中配置好业务数据验证的规则后，
 * 由该文件读入保存到FormValidationConfig各个成员变量中
 *   4.但数据验证的时候，将获取到成员变量的数据格式，最大长度，必须类型，必须等“具体”规则，从而按照这些规则，对个成员变量值逐一进行校验
 */
public class FormValidationConfig {

	/** 逻辑服务名 */ 
	private String businessCode;
	
	//键："属性名:默认值:errorCode"，值：Map(实现类类名 : 规则字符串)
	private Map dataToTypeMap = new HashMap();  

	private static final String BUSINESS_SEPERATOR = ",";
	
	public FormValidationConfig(String logicName) {
		this.businessCode = logicName;
	}

	/**
	 * 
	 * 功能描述：xml格式配置文件初始化
	 *
	 * @param directDataPath
	 * @return
	 * @throws TranFailException
	 */
	public static Map initFormFile(String directDataPath)
			throws TranFailException {
		// The empty map is replaced by the reader's result; a file that failed to load makes
		// getConfigs throw TranFailException.
		Map map = new HashMap();
		FormValidationConfigXMLReader cfgFileReader = new FormValidationConfigXMLReader(
				directDataPath);
		map = cfgFileReader.getConfigs();
		return map;
	}

	/**
	 * 
	 * 功能描述：添加数据域及其校验规则
	 * 
	 * @param dataField
	 * @param dataType
	 */
	public void addDataTableField(String dataField, Map dataType) throws TranFailException {
		if (dataToTypeMap.containsKey(dataField)){ //判断xml文件是否有重复项
			throw new TranFailException("EBLN0000","数据域变量重复定义：name = " + dataField);
		}
		dataToTypeMap.put(dataField, dataType); //多个属性，如属性名、默认值、exceptionCode等
	}
	
	public Map getDataToTypeMap() {
		return dataToTypeMap;
	}

	/**
	 * 
	 * 功能描述：get方法
	 * 
	 * @return
	 */
	public String getBusinessCode() {
		int seperatorPos = businessCode.indexOf(BUSINESS_SEPERATOR);
		// For a code list such as "A01,A02" only "A01" is returned; a comma at position 0 leaves
		// the text unchanged.
		if (seperatorPos > 0) {
			return businessCode.substring(0, seperatorPos);
		}
		return businessCode;
	}
	
	public String getFields(){
		StringBuffer fieldList = new StringBuffer();
		Map dataTypeMap = getDataToTypeMap();
		// Keys come out in HashMap order, joined by "," with no trailing separator.
		for (Iterator iterator = dataTypeMap.keySet().iterator(); iterator.hasNext();) {
			String field = (String)iterator.next();
			if (iterator.hasNext()){
				fieldList.append(field).append(FormValidationConstants.FIELD_DATA_FIX);
			}else{
				fieldList.append(field);
			}
		}
		return fieldList.toString();
	}
	

}
