/*
 * Holds one financing request row as twenty-five String fields. initFromMap fills them from a Map,
 * and toKeyedCollection writes them out as a KeyedCollection, both using the field names as keys
 * and walking the fields in declaration order. Nothing is parsed or checked, so amounts, rates,
 * dates and flags stay exactly the strings the map held. Every field starts null and stays null
 * until initFromMap or a setter runs, so exporting a fresh record gives only null values.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Of the methods here, only initFromMap, toKeyedCollection and getAmount carry RecordInterface
 * behaviour; the rest are plain accessors.
 */
public class ReqInfoRecord implements RecordInterface {

	private String corNo;// 企业代码

	/**
	 * Each field, this one included, is read from and written to a map key spelled exactly like
	 * the field, so renaming a field without also changing both key strings breaks the round trip.
	 */
	private String financeId;

	private String financeClassNo;

	private String prdFlowNo;

	private String dirFlag;

	private String corName;// 企业名称

	private String orgCode;// 经办机构

	private String pubTime;// 发布时间

	private String financeName;

	private String productName;

	/**
	 * This is kept as text, and getAmount does not turn it into a BigDecimal.
	 */
	private String financeAmt;// 融资金额

	private String financeTime;// 融资期限

	/**
	 * Rates are stored raw, with no format or range enforced here.
	 */
	private String beginrate;// 期初利率

	private String endrate;// 利率期末

	private String guaType;// 担保方式

	private String fprGuatype;// 财政风险补偿金担保方式

	private String financePurpose;// 借款用途

	private String corContactName;// 联系人姓名

	private String corContactTel;// 联系人电话

	private String busincomeofpreyear;// 上年度营收

	private String salesrevenue;// 上年度销售额

	private String openFlag;// 开户标志

	private String financeStation;

	private String remark;

	/**
	 * The key didRemark is the same key SkdFileInfo uses for its own field, while this class also
	 * keeps a separate remark key.
	 */
	private String didRemark;

	public String getCorNo() {
		return corNo;
	}


	/**
	 * Setters assign the value with no trimming or validation, and initFromMap goes through them,
	 * so any check added to a setter also applies during map loading.
	 */
	public void setCorNo(String corNo) {
		this.corNo = corNo;
	}


	public String getFinanceId() {
		return financeId;
	}


	public void setFinanceId(String financeId) {
		this.financeId = financeId;
	}


	public String getFinanceClassNo() {
		return financeClassNo;
	}


	public void setFinanceClassNo(String financeClassNo) {
		this.financeClassNo = financeClassNo;
	}


	public String getPrdFlowNo() {
		return prdFlowNo;
	}


	public void setPrdFlowNo(String prdFlowNo) {
		this.prdFlowNo = prdFlowNo;
	}


	public String getDirFlag() {
		return dirFlag;
	}


	public void setDirFlag(String dirFlag) {
		this.dirFlag = dirFlag;
	}


	public String getCorName() {
		return corName;
	}


	public void setCorName(String corName) {
		this.corName = corName;
	}


	public String getOrgCode() {
		return orgCode;
	}


	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}


	public String getPubTime() {
		return pubTime;
	}


	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}


	public String getFinanceName() {
		return financeName;
	}


	public void setFinanceName(String financeName) {
		this.financeName = financeName;
	}


	public String getProductName() {
		return productName;
	}


	public void setProductName(String productName) {
		this.productName = productName;
	}


	public String getFinanceAmt() {
		return financeAmt;
	}


	public void setFinanceAmt(String financeAmt) {
		this.financeAmt = financeAmt;
	}


	public String getFinanceTime() {
		return financeTime;
	}


	public void setFinanceTime(String financeTime) {
		this.financeTime = financeTime;
	}


	public String getBeginrate() {
		return beginrate;
	}


	public void setBeginrate(String beginrate) {
		this.beginrate = beginrate;
	}


	public String getEndrate() {
		return endrate;
	}


	public void setEndrate(String endrate) {
		this.endrate = endrate;
	}


	public String getGuaType() {
		return guaType;
	}


	public void setGuaType(String guaType) {
		this.guaType = guaType;
	}


	public String getFprGuatype() {
		return fprGuatype;
	}


	public void setFprGuatype(String fprGuatype) {
		this.fprGuatype = fprGuatype;
	}


	public String getFinancePurpose() {
		return financePurpose;
	}


	public void setFinancePurpose(String financePurpose) {
		this.financePurpose = financePurpose;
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


	public String getBusincomeofpreyear() {
		return busincomeofpreyear;
	}


	public void setBusincomeofpreyear(String busincomeofpreyear) {
		this.busincomeofpreyear = busincomeofpreyear;
	}


	public String getSalesrevenue() {
		return salesrevenue;
	}


	public void setSalesrevenue(String salesrevenue) {
		this.salesrevenue = salesrevenue;
	}


	public String getOpenFlag() {
		return openFlag;
	}


	public void setOpenFlag(String openFlag) {
		this.openFlag = openFlag;
	}


	public String getFinanceStation() {
		return financeStation;
	}


	public void setFinanceStation(String financeStation) {
		this.financeStation = financeStation;
	}


	public String getRemark() {
		return remark;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public String getDidRemark() {
		return didRemark;
	}


	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}


	/**
	 * Copies each value by key and casts it to String, so an absent key yields null and overwrites
	 * the field's old value. A non-String value throws ClassCastException, and a null map throws
	 * NullPointerException at the first get; both are caught below. Example: if financeAmt holds a
	 * BigDecimal, the ten fields from corNo to productName are updated, while financeAmt and the
	 * fourteen fields after it keep their previous values.
	 */
	@Override
	public void initFromMap(Map map) {
		try{
		
	setCorNo((String)map.get("corNo"));
		
	setFinanceId((String)map.get("financeId"));
		
	setFinanceClassNo((String)map.get("financeClassNo"));
		
	setPrdFlowNo((String)map.get("prdFlowNo"));
		
	setDirFlag((String)map.get("dirFlag"));
		
	setCorName((String)map.get("corName"));
		
	setOrgCode((String)map.get("orgCode"));
		
	setPubTime((String)map.get("pubTime"));
		
	setFinanceName((String)map.get("financeName"));
		
	setProductName((String)map.get("productName"));
		
	setFinanceAmt((String)map.get("financeAmt"));
		
	setFinanceTime((String)map.get("financeTime"));
		
	setBeginrate((String)map.get("beginrate"));
		
	setEndrate((String)map.get("endrate"));
		
	setGuaType((String)map.get("guaType"));
		
	setFprGuatype((String)map.get("fprGuatype"));
		
	setFinancePurpose((String)map.get("financePurpose"));
		
	setCorContactName((String)map.get("corContactName"));
		
	setCorContactTel((String)map.get("corContactTel"));
		
	setBusincomeofpreyear((String)map.get("busincomeofpreyear"));
		
	setSalesrevenue((String)map.get("salesrevenue"));
		
	setOpenFlag((String)map.get("openFlag"));
		
	setFinanceStation((String)map.get("financeStation"));
		
	setRemark((String)map.get("remark"));
		
	setDidRemark((String)map.get("didRemark"));
				}catch(Exception e){
			// The exception is logged through Trace and not rethrown, so the caller cannot tell a
			// partly loaded record from a complete one.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
		
	}

	/**
	 * Builds a new KeyedCollection on each call and puts all twenty-five current values, passing
	 * nulls to put as they are. The keys match the ones initFromMap reads, so adding a field means
	 * adding it in both methods.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection item = new KeyedCollection();
		
		item.put("corNo", getCorNo());
        		
		item.put("financeId", getFinanceId());
        		
		item.put("financeClassNo", getFinanceClassNo());
        		
		item.put("prdFlowNo", getPrdFlowNo());
        		
		item.put("dirFlag", getDirFlag());
        		
		item.put("corName", getCorName());
        		
		item.put("orgCode", getOrgCode());
        		
		item.put("pubTime", getPubTime());
        		
		item.put("financeName", getFinanceName());
        		
		item.put("productName", getProductName());
        		
		item.put("financeAmt", getFinanceAmt());
        		
		item.put("financeTime", getFinanceTime());
        		
		item.put("beginrate", getBeginrate());
        		
		item.put("endrate", getEndrate());
        		
		item.put("guaType", getGuaType());
        		
		item.put("fprGuatype", getFprGuatype());
        		
		item.put("financePurpose", getFinancePurpose());
        		
		item.put("corContactName", getCorContactName());
        		
		item.put("corContactTel", getCorContactTel());
        		
		item.put("busincomeofpreyear", getBusincomeofpreyear());
        		
		item.put("salesrevenue", getSalesrevenue());
        		
		item.put("openFlag", getOpenFlag());
        		
		item.put("financeStation", getFinanceStation());
        		
		item.put("remark", getRemark());
        		
		item.put("didRemark", getDidRemark());
        
		return item;
	}

	/**
	 * Always returns null, so the financing amount exists only as the financeAmt string and
	 * callers must cope with a null amount.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}

}
