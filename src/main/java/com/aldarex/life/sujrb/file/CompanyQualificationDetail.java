/*
 * Holds one qualification-maintenance record as nine String fields and converts it between a raw
 * Map and a KeyedCollection for RecordInterface. initFromMap and toKeyedCollection use the same
 * nine keys, spelled exactly as the field names, so data read from a map can be written back under
 * identical keys. Values are stored as given, with no parsing of the year-month fields or the
 * status.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 资质信息维护文件详情
 */
public class CompanyQualificationDetail implements RecordInterface{
	/** 企业编码 */
	private String orgCode;
	/** 社保编码 */
	private String organCodeep;
	/** 企业名称*/
	private String corName;
	/** 认定事项 */
	private String quelificationType;
	/** 首次认定年月 */
	private String firstRecognizedy;
	/** 最后认定年月 */
	private String lastRecognizedy;
	/** 资质状态 */
	private String quelificationSTT;
	/** 资质内容描述 */
	private String cesc;
	/** 备注 */
	private String didRemark;
	
	public String getOrganCodeep() {
		return organCodeep;
	}

	public void setOrganCodeep(String organCodeep) {
		this.organCodeep = organCodeep;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getCorName() {
		return corName;
	}

	public void setCorName(String corName) {
		this.corName = corName;
	}

	public String getQuelificationType() {
		return quelificationType;
	}

	public void setQuelificationType(String quelificationType) {
		this.quelificationType = quelificationType;
	}

	public String getFirstRecognizedy() {
		return firstRecognizedy;
	}

	public void setFirstRecognizedy(String firstRecognizedy) {
		this.firstRecognizedy = firstRecognizedy;
	}

	public String getLastRecognizedy() {
		return lastRecognizedy;
	}

	public void setLastRecognizedy(String lastRecognizedy) {
		this.lastRecognizedy = lastRecognizedy;
	}

	public String getQuelificationSTT() {
		return quelificationSTT;
	}

	public void setQuelificationSTT(String quelificationSTT) {
		this.quelificationSTT = quelificationSTT;
	}

	public String getCesc() {
		return cesc;
	}

	public void setCesc(String cesc) {
		this.cesc = cesc;
	}

	public String getDidRemark() {
		return didRemark;
	}

	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}

	/**
	 * 初始化
	 */
	@Override
	public void initFromMap(Map dataMap) {
		// A key absent from the map leaves null in its field. A null map or a non-String value
		// throws inside the try, so fields set before that point are overwritten while later ones
		// keep their old values.
		try {
			this.orgCode = (String) dataMap.get("orgCode");
			this.organCodeep = (String) dataMap.get("organCodeep");
			this.corName = (String) dataMap.get("corName");
			this.quelificationType = (String) dataMap.get("quelificationType");
			this.firstRecognizedy = (String) dataMap.get("firstRecognizedy");
			this.lastRecognizedy = (String) dataMap.get("lastRecognizedy");
			this.quelificationSTT = (String) dataMap.get("quelificationSTT");
			this.cesc = (String) dataMap.get("cesc");
			this.didRemark = (String) dataMap.get("didRemark");
			
		} catch (Exception e) {
			// Logged and swallowed, so the method still returns normally after a partial fill.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
	}

	@Override
	public KeyedCollection toKeyedCollection() {
		// Keys must stay spelled exactly as in initFromMap, including organCodeep and
		// quelificationSTT, or values written here will not be read back.
		KeyedCollection r = new KeyedCollection();
		r.put("orgCode", orgCode);
		r.put("organCodeep", organCodeep);
		r.put("corName", corName);
		r.put("quelificationType", quelificationType);
		r.put("firstRecognizedy", firstRecognizedy);
		r.put("lastRecognizedy", lastRecognizedy);
		r.put("quelificationSTT", quelificationSTT);
		r.put("cesc", cesc);
		r.put("didRemark", didRemark);
		return r;
	}

	@Override
	public BigDecimal getAmount() {
		// This record type has no monetary field, so null is returned for every instance.
		return null;
	}

	@Override
	public String toString() {
		// Every field appears, and null ones are shown as the text null.
		return "CompanyQualificationDetail [orgCode=" + orgCode
				+ ", organCodeep=" + organCodeep + ", corName=" + corName
				+ ", quelificationType=" + quelificationType
				+ ", firstRecognizedy=" + firstRecognizedy
				+ ", lastRecognizedy=" + lastRecognizedy
				+ ", quelificationSTT=" + quelificationSTT + ", cesc=" + cesc
				+ ", didRemark=" + didRemark + "]";
	}
	
}
