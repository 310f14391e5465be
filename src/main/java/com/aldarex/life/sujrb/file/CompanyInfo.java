/*
 * Holds a company's organisation code, customer number, name and processing remark as four private
 * Strings. initFromMap fills them from a Map, and toKeyedCollection exports them under the same
 * four keys. getAmount returns null, and toString prints all four fields.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

public class CompanyInfo implements RecordInterface{
	
	/*机构代码*/
	private String orgCode;
	/*客户号*/
	private String corpCode;
	/*企业名称*/
	private String corName;
	/*业务处理说明*/
	private String didRemark;
	
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	public String getCorpCode() {
		return corpCode;
	}
	public void setCorpCode(String corpCode) {
		this.corpCode = corpCode;
	}
	public String getCorName() {
		return corName;
	}
	public void setCorName(String corName) {
		this.corName = corName;
	}
	public String getDidRemark() {
		return didRemark;
	}
	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}
	

	/**
	 * A missing key sets its field to null. A non-String value makes the cast throw, and after the
	 * logged failure that field and any read after it keep their old values.
	 */
	@Override
	public void initFromMap(Map map) {
		try {
			this.orgCode = (String) map.get("orgCode");
			this.corpCode = (String) map.get("corpCode");
			this.corName = (String) map.get("corName");
			this.didRemark = (String) map.get("didRemark");
		}catch (Exception ex){
			Trace.logError("LifeFile", "LifeFile异常",ex);
		}
	}

	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection kc = new KeyedCollection();
		kc.put("orgCode", this.orgCode);
		kc.put("corpCode", this.corpCode);
		kc.put("corName", this.corName);
		kc.put("didRemark", this.didRemark);
		return kc;
	}

	@Override
	public BigDecimal getAmount() {
		return null;
	}
	@Override
	public String toString() {
		return "CompanyInfo [orgCode=" + orgCode
				+ ", corpCode=" + corpCode + ", corName=" + corName
				+ ", didRemark=" + didRemark + "]";
	}
	
}
