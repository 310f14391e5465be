/*
 * Holds one company-maintenance record as thirteen String fields and moves it between a raw Map
 * and a KeyedCollection through the RecordInterface methods. initFromMap fills each field from the
 * map entry whose key matches the field name. toKeyedCollection writes those same keys back, so a
 * record read from a map can be exported under identical keys. No value is parsed or checked, the
 * date fields included, so each string passes through exactly as the source gives it.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 单位维护信息详情
 */
public class CompanyInfoDetail implements RecordInterface{
	/** 社保编码 */
	private String orgCode;
	/** 企业信息统一编码*/
	private String corpCode;
	/** 企业名称*/
	private String corName;
	/** 联系人姓名 */
	private String corContactName;
	/** 联系人电话 */
	private String corContactTel;
	/** 归档入库时间 */
	private String ZGDInTime;
	/** 归档出库时间 */
	private String ZGDOutTime;
	/** 密评开始日期 */
	private String mpdStartDate;
	/** 密评结束日期 */
	private String mpdEndDate;
	/** 企业性质 */
	private String companyNature;
	/** 小金库整治开始日期 */
	private String xjzzdStartDate;
	/** 小金库整治结束日期 */
	private String xjzzdEndDate;
	/** 备注 */
	private String didRemark;
	
	public String getMpdStartDate() {
		return mpdStartDate;
	}

	public void setMpdStartDate(String mpdStartDate) {
		this.mpdStartDate = mpdStartDate;
	}

	public String getMpdEndDate() {
		return mpdEndDate;
	}

	public void setMpdEndDate(String mpdEndDate) {
		this.mpdEndDate = mpdEndDate;
	}

	public String getDidRemark() {
		return didRemark;
	}

	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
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

	public String getZGDInTime() {
		return ZGDInTime;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so the bare
	 * assignment still targets the field without needing this.
	 */
	public void setZGDInTime(String zGDInTime) {
		ZGDInTime = zGDInTime;
	}

	public String getZGDOutTime() {
		return ZGDOutTime;
	}

	public void setZGDOutTime(String zGDOutTime) {
		ZGDOutTime = zGDOutTime;
	}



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

	public String getCompanyNature() {
		return companyNature;
	}

	public void setCompanyNature(String companyNature) {
		this.companyNature = companyNature;
	}

	public String getXjzzdStartDate() {
		return xjzzdStartDate;
	}

	public void setXjzzdStartDate(String xjzzdStartDate) {
		this.xjzzdStartDate = xjzzdStartDate;
	}

	public String getXjzzdEndDate() {
		return xjzzdEndDate;
	}

	public void setXjzzdEndDate(String xjzzdEndDate) {
		this.xjzzdEndDate = xjzzdEndDate;
	}

	/**
	 * 初始化
	 */
	@Override
	public void initFromMap(Map dataMap) {
		// Each value is cast straight to String, and a key missing from the map leaves null in its
		// field. If dataMap is null or holds a non-String value, the exception jumps to the catch:
		// fields assigned before the failing line keep their new values and the rest keep whatever
		// they held before.
		try {
			this.orgCode = (String) dataMap.get("orgCode");
			this.corpCode = (String) dataMap.get("corpCode");
			this.corName = (String) dataMap.get("corName");
			this.corContactName = (String) dataMap.get("corContactName");
			this.corContactTel = (String) dataMap.get("corContactTel");
			this.ZGDInTime = (String) dataMap.get("ZGDInTime");
			this.ZGDOutTime = (String) dataMap.get("ZGDOutTime");
			this.mpdStartDate = (String) dataMap.get("mpdStartDate");
			this.mpdEndDate = (String) dataMap.get("mpdEndDate");
			this.companyNature = (String) dataMap.get("companyNature");
			this.xjzzdStartDate = (String) dataMap.get("xjzzdStartDate");
			this.xjzzdEndDate = (String) dataMap.get("xjzzdEndDate");
			this.didRemark = (String) dataMap.get("didRemark");
			
		} catch (Exception e) {
			// The failure is only logged, not rethrown, so the caller gets a normal return and
			// cannot tell a partly filled record from a complete one.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
	}

	@Override
	public KeyedCollection toKeyedCollection() {
		// Keys here match those read in initFromMap one for one, so the result can be fed back to
		// initFromMap to rebuild the same field values; renaming a key on only one side breaks
		// that round trip.
		KeyedCollection r = new KeyedCollection();
		r.put("orgCode", orgCode);
		r.put("corpCode", corpCode);
		r.put("corName", corName);
		r.put("corContactName", corContactName);
		r.put("corContactTel", corContactTel);
		r.put("ZGDInTime", ZGDInTime);
		r.put("ZGDOutTime", ZGDOutTime);
		r.put("mpdStartDate", mpdStartDate);
		r.put("mpdEndDate", mpdEndDate);
		r.put("companyNature", companyNature);
		r.put("xjzzdStartDate", xjzzdStartDate);
		r.put("xjzzdEndDate", xjzzdEndDate);
		r.put("didRemark", didRemark);
		return r;
	}

	@Override
	public BigDecimal getAmount() {
		// No field of this record holds a money value, so the amount is always null.
		return null;
	}

	@Override
	public String toString() {
		// Lists every field, and null ones appear as the text null through string concatenation.
		return "CompanyInfoDetail [orgCode=" + orgCode + ", corpCode="
				+ corpCode + ", corName=" + corName + ", corContactName="
				+ corContactName + ", corContactTel=" + corContactTel
				+ ", ZGDInTime=" + ZGDInTime + ", ZGDOutTime=" + ZGDOutTime
				+ ", mpdStartDate=" + mpdStartDate + ", mpdEndDate="
				+ mpdEndDate + ", companyNature=" + companyNature
				+ ", xjzzdStartDate=" + xjzzdStartDate + ", xjzzdEndDate="
				+ xjzzdEndDate + ", didRemark=" + didRemark + "]";
	}
	
}
