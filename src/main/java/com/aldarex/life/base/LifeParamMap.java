/*
 * Holds one parameter mapping entry: a code and value paired with a system name and a mapped
 * value, plus an optional description and name. The two lookup methods translate in either
 * direction, returning a result only when the code, the system and the known side all match this
 * entry.
 */
package com.aldarex.life.base;

public class LifeParamMap {
	
	private String code;
	private String desc;
	private String value;
	private String name;
	private String sys;
	private String mapValue;
	public LifeParamMap(String code, String desc, String value, String name,
			String sys, String mapValue) {
		super();
		this.code = code;
		this.desc = desc;
		this.value = value;
		this.name = name;
		this.sys = sys;
		this.mapValue = mapValue;
	}
	/**
	 * code:　参数名
	 * value:　参数值
	 * sys:　系统名
	 * @param code
	 * @param value
	 * @param sys
	 * @param mapValue
	 */
	public LifeParamMap(String code, String value, String sys,
			String mapValue) {
		// This constructor never sets desc and name, so getDesc and getName return null for
		// entries built with it.
		super();
		this.code = code;
		this.value = value;
		this.sys = sys;
		this.mapValue = mapValue;
	}
	public String getCode() {
		return code;
	}
	public String getDesc() {
		return desc;
	}
	public String getValue() {
		return value;
	}
	public String getName() {
		return name;
	}
	public String getSys() {
		return sys;
	}
	public String getMapValue() {
		return mapValue;
	}
	
	/**
	 * Given the entry (SEX, value "1", sys CORE, mapValue "M"), getValue("SEX", "CORE", "M")
	 * returns "1", and any mismatch returns null. Calling equals on the fields means a null code,
	 * sys or mapValue in the entry throws NullPointerException.
	 */
	public String getValue(String code,String sys,String mapValue){
		if(this.code.equals(code)&&this.sys.equals(sys)&&this.mapValue.equals(mapValue)){
			return this.value;
		}
		return null;
	}
	
	/**
	 * This is the reverse of getValue: it matches on value instead of mapValue and returns the
	 * mapped value.
	 */
	public String getMapValue(String code,String sys,String value){
		if(this.code.equals(code)&&this.sys.equals(sys)&&this.value.equals(value)){
			return this.mapValue;
		}
		return null;
	}
	
	

}
