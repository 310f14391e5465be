/*
 * Maps company-information field names as they appear in responses (keys, prefixed d2_) to the
 * names they are paired with (values, mostly PCI_ or COR_ prefixed). It also keeps an exclusion
 * list whose one entry is an empty string.
 */
package com.aldarex.life.credit.constant;

import java.util.HashMap;
import java.util.Map;

public class DbContant {
	
	/**
	 * 排除的字段
	 */
    public static final String[] excludeColumn = {""};
    
	/**
	 * 公司信息request与response映射字段
	 */
	public static final Map<String,String> COR_INF_MAP_RESPONSE = new HashMap<String, String>();
	
	static{
    	// Filled once, when the class loads. Being a public mutable HashMap, it can be changed by
    	// any caller for all later readers, and its iteration order is not this insertion order.
    	// All 19 keys and all 19 values are distinct, so no put overwrites another and the map can
    	// be inverted without loss.
    	COR_INF_MAP_RESPONSE.put("d2_corp_name","PCI_NAMECN");//企业中文全称
    	COR_INF_MAP_RESPONSE.put("d2_dom","PCI_ADDRESS");//住所
    	COR_INF_MAP_RESPONSE.put("d2_credit_code","PCI_ORGCODE");//统一社会信用代码
    	COR_INF_MAP_RESPONSE.put("d2_corp_code","PCI_ORGCODE1");//企业(机构)代码
    	COR_INF_MAP_RESPONSE.put("d2_ic_num","PCI_ORGCODE2");//工商注册号
    	COR_INF_MAP_RESPONSE.put("d2_regcap","PCI_REGCAPICAL");//注册资本金额
    	COR_INF_MAP_RESPONSE.put("d2_legal_per","PCI_LEGAL");//法定代表人
    	COR_INF_MAP_RESPONSE.put("d2_legal_name","PCI_LEGAL1");//法定代表人姓名
    	COR_INF_MAP_RESPONSE.put("d2_tel","PCI_PHONE");//联系电话
    	COR_INF_MAP_RESPONSE.put("d2_legal_phone","PCI_PHONE1");//法定代表人联系电话
    	COR_INF_MAP_RESPONSE.put("d2_enttype","PCI_FINANCENO");//企业 （机构）类型
    	COR_INF_MAP_RESPONSE.put("d2_entstatus","PCI_DESC");//企业（机构）登记状态
    	COR_INF_MAP_RESPONSE.put("d2_esdate","PCI_REGDATE");//成立日期
    	COR_INF_MAP_RESPONSE.put("d2_op","LIMIT_DATE");//营业期限自
    	COR_INF_MAP_RESPONSE.put("d2_industryco","industry_co");//行业代码
    	COR_INF_MAP_RESPONSE.put("d2_kjsbrs","COR_PEOPLE");//从业人数
    	COR_INF_MAP_RESPONSE.put("d2_opscope","COR_OPSCOPE");//经营（业务）范围及方式
    	COR_INF_MAP_RESPONSE.put("d2_abuitem","COR_OPSCOPE1");//许可经营项目
    	COR_INF_MAP_RESPONSE.put("d2_cbuitem","COR_OPSCOPE2");//一般经营项目
    }
	
}
