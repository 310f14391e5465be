/*
 * Holds one company's profile as 16 private String fields: identifiers, industry and listing
 * flags, contact details and a tax-payment bank account. initFromMap fills the fields from a Map
 * keyed by the field names. toKeyedCollection writes them back under those same 16 names, and
 * toString prints every one of them. The three therefore stay in step only if a new field is added
 * to all three. Values are stored and exported as given, with no parsing or checks.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

public class CompanyBaseInfoDetail implements RecordInterface{
	
	/*机构代码*/
	private String orgCode;
	/*客户号*/
	private String corpCode;
	/*企业名称*/
	private String corName;
	/*所属行业名称*/
	private String belongFunc;
	/*是否新能源生产类*/
	private String newProduceType;
	/*是否上市*/
	private String onMarket;
	/*上市方式*/
	private String marketType;
	/*主要联系人*/
	private String corContactName;
	/*主要联系人电话*/
	private String corContactTel;
	/*主要联系人手机*/
	private String corContactPho;
	/*Email地址*/
	private String corEmail;
	/*企业缴税账户信息*/
	private String acountType;
	/*开户银行 */
	private String acountFinance;
	/*银行账号 */
	private String financeAcountNo;
	/*账户名称*/
	private String acountName;
	/*业务处理说明*/
	private String didRemark;
	
	/**
	 * Each accessor reads or assigns its field directly with no check or conversion, so a setter
	 * can store null or any text.
	 */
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
	public String getBelongFunc() {
		return belongFunc;
	}
	public void setBelongFunc(String belongFunc) {
		this.belongFunc = belongFunc;
	}
	public String getNewProduceType() {
		return newProduceType;
	}
	public void setNewProduceType(String newProduceType) {
		this.newProduceType = newProduceType;
	}
	public String getOnMarket() {
		return onMarket;
	}
	public void setOnMarket(String onMarket) {
		this.onMarket = onMarket;
	}
	public String getMarketType() {
		return marketType;
	}
	public void setMarketType(String marketType) {
		this.marketType = marketType;
	}
	public String getCorContactName() {
		return corContactName;
	}
	public void setCorContactName(String corContactName) {
		this.corContactName = corContactName;
	}
	public String getCorContactTel() {
		return corContactTel;
	}
	public void setCorContactTel(String corContactTel) {
		this.corContactTel = corContactTel;
	}
	public String getCorContactPho() {
		return corContactPho;
	}
	public void setCorContactPho(String corContactPho) {
		this.corContactPho = corContactPho;
	}
	public String getCorEmail() {
		return corEmail;
	}
	public void setCorEmail(String corEmail) {
		this.corEmail = corEmail;
	}
	public String getAcountType() {
		return acountType;
	}
	public void setAcountType(String acountType) {
		this.acountType = acountType;
	}
	public String getAcountFinance() {
		return acountFinance;
	}
	public void setAcountFinance(String acountFinance) {
		this.acountFinance = acountFinance;
	}
	public String getFinanceAcountNo() {
		return financeAcountNo;
	}
	public void setFinanceAcountNo(String financeAcountNo) {
		this.financeAcountNo = financeAcountNo;
	}
	public String getAcountName() {
		return acountName;
	}
	public void setAcountName(String acountName) {
		this.acountName = acountName;
	}
	public String getDidRemark() {
		return didRemark;
	}
	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}
	

	/**
	 * Reads the 16 keys in declaration order, casting each value to String; an absent key sets its
	 * field to null. A value of another type throws ClassCastException, which the catch logs
	 * without rethrowing, so fields before that key are updated and the rest keep their old
	 * values. Example: a Long under onMarket leaves orgCode through newProduceType set, and
	 * onMarket onward unchanged.
	 */
	@Override
	public void initFromMap(Map map) {
		try {
			this.orgCode = (String) map.get("orgCode");
			this.corpCode = (String) map.get("corpCode");
			this.corName = (String) map.get("corName");
			this.belongFunc = (String) map.get("belongFunc");
			this.newProduceType = (String) map.get("newProduceType");
			this.onMarket = (String) map.get("onMarket");
			this.marketType = (String) map.get("marketType");
			this.corContactName = (String) map.get("corContactName");
			this.corContactTel = (String) map.get("corContactTel");
			this.corContactPho = (String) map.get("corContactPho");
			this.corEmail = (String) map.get("corEmail");
			this.acountType = (String) map.get("acountType");
			this.acountFinance = (String) map.get("acountFinance");
			this.financeAcountNo = (String) map.get("financeAcountNo");
			this.acountName = (String) map.get("acountName");
			this.didRemark = (String) map.get("didRemark");
		}catch (Exception ex){
			Trace.logError("LifeFile", "LifeFile异常",ex);
		}
		
	}

	/**
	 * Returns a new KeyedCollection holding all 16 fields under the same names initFromMap reads,
	 * with nulls passed to put as they are, so the map and the collection share one key set.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection kc = new KeyedCollection();
		kc.put("orgCode", this.orgCode);
		kc.put("corpCode", this.corpCode);
		kc.put("corName", this.corName);
		kc.put("belongFunc", this.belongFunc);
		kc.put("newProduceType", this.newProduceType);
		kc.put("onMarket", this.onMarket);
		kc.put("marketType", this.marketType);
		kc.put("corContactName", this.corContactName);
		kc.put("corContactTel", this.corContactTel);
		kc.put("corContactPho", this.corContactPho);
		kc.put("corEmail", this.corEmail);
		kc.put("acountType", this.acountType);
		kc.put("acountFinance", this.acountFinance);
		kc.put("financeAcountNo", this.financeAcountNo);
		kc.put("acountName", this.acountName);
		kc.put("didRemark", this.didRemark);
		return kc;
	}

	/**
	 * No amount applies to this record, so null is always returned and amount totals over records
	 * must allow for null.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}
	/**
	 * Concatenates every field by name, printing a null field as the text null. The result
	 * includes the bank account and contact values exactly as stored.
	 */
	@Override
	public String toString() {
		return "CompanyBaseInfoDetail [orgCode=" + orgCode + ", corpCode=" + corpCode
				+ ", corName=" + corName + ", belongFunc=" + belongFunc + ", newProduceType="
				+ newProduceType + ", onMarket=" + onMarket + ", marketType=" + marketType
				+ ", corContactName=" + corContactName + ", corContactTel=" + corContactTel
				+ ", corContactPho=" + corContactPho + ", corEmail=" + corEmail + ", acountType="
				+ acountType + ", acountFinance=" + acountFinance + ", financeAcountNo="
				+ financeAcountNo + ", acountName=" + acountName + ", didRemark=" + didRemark
				+ "]";
	}

}
