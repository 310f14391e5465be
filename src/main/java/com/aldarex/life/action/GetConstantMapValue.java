/*
 * Looks up a value in a static map field of a class chosen by name, using a context value as the
 * key, and writes the result to another context field. execute loads contantClassName by
 * reflection, reads the field named mapName, and stores map.get(value under key) into fieldName. A
 * key that is absent from the map stores null. reqSttMap is one such map, keyed by status-code
 * strings. Any failure is printed to standard error, and execute still returns "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取Map中对应key的value，Map在常量类中,静态区声明
 */
public class GetConstantMapValue extends LifeAction {
	// 常量类全路径
	private String contantClassName;

	// map常量名
	private String mapName;

	// context中key值
	private String key;

	// 结果map中对应value要存入的对应域
	private String fieldName;

	// 状态map
	public static Map<String, String> reqSttMap = new HashMap<String, String>();
	static {
		// 通用状态
		reqSttMap.put("10", "关注");
		reqSttMap.put("11", "取消关注");
		reqSttMap.put("12", "关注超时");
		reqSttMap.put("13", "关注拒绝");
		// 单笔审批阶段
		reqSttMap.put("20", "启动审核");
		reqSttMap.put("21", "审核通过");
		reqSttMap.put("22", "审核拒绝");
		reqSttMap.put("23", "审核超时");
		reqSttMap.put("24", "启动审核修改");
		reqSttMap.put("25", "审核修改");
		// 授信授权阶段
		reqSttMap.put("30", "新增授信");
		// The three-digit codes are separate keys, so looking up "30" never matches "301".
		reqSttMap.put("301", "专家审批通过");
		reqSttMap.put("302", "专家审批拒绝");
		reqSttMap.put("303", "专家审批退回");
		reqSttMap.put("304", "中心审批通过");
		reqSttMap.put("305", "中心审批拒绝");
		reqSttMap.put("306", "中心审批退回");
		reqSttMap.put("31", "授信拒绝");
		reqSttMap.put("32", "授信修改");
		reqSttMap.put("33", "专家审批修改");
		reqSttMap.put("34", "中心审批修改");
		// 需求实际提用状态
		reqSttMap.put("40", "放款申请");
		reqSttMap.put("41", "新增放款");
		reqSttMap.put("42", "贷后管理");
		reqSttMap.put("43", "放款申请修改");
		reqSttMap.put("44", "放款修改");
		// 撮合结果状态
		reqSttMap.put("50", "撮合");
		reqSttMap.put("54", "撮合失败");
		reqSttMap.put("55", "撮合成功");
		reqSttMap.put("56", "无效需求");
		// 归还阶段
		reqSttMap.put("60", "新增还款");
	}

	public String execute(Context context) throws GENEException {
		try {
			@SuppressWarnings("unchecked")
			Class<HashMap> cls = (Class<HashMap>) Class.forName(contantClassName);
			// getDeclaredField finds only fields declared directly in that class. field.get
			// ignores its argument for a static field, so mapName must name an accessible static
			// field such as the public reqSttMap.
			Field field = cls.getDeclaredField(mapName);
			@SuppressWarnings("unchecked")
			Map<String, String> map = (HashMap<String, String>) field.get(HashMap.class);
			// The context value must equal one of the map's String keys, for example "21", to give
			// a non-null result.
			context.setDataValue(fieldName, map.get(context.getDataValue(key)));
		} catch (Exception e) {
			// Errors go only to standard error, and the flow continues with fieldName possibly
			// unset.
			e.printStackTrace();
		}

		return "0";
	}

	public String getContantClassName() {
		return contantClassName;
	}

	public void setContantClassName(String contantClassName) {
		this.contantClassName = contantClassName;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}
