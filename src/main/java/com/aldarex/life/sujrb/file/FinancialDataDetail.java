/*
 * Holds one record as eleven text fields, moved between a parsed map and a KeyedCollection.
 * initFromMap reads each field by key and toKeyedCollection writes each back under the same key,
 * so a record round-trips with the same values. The getters and setters reach the same fields
 * directly. No value is parsed or checked, and getAmount yields no figure for this record type.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

public class FinancialDataDetail implements RecordInterface {

	private String orgCode;
	private String corpCode;
	private String corName;
	private String year;
	/**
	 * Read from and written under the key creRealCapical, the spelling its getter and setter also
	 * use, so a map that supplies creRealCapital leaves this field null.
	 */
	private String totalAssets;
	private String creRealCapital;
	private String income;
	private String atrNetprofits;
	private String unit;
	private String currency;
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

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getTotalAssets() {
		return totalAssets;
	}

	public void setTotalAssets(String totalAssets) {
		this.totalAssets = totalAssets;
	}

	public String getCreRealCapical() {
		return creRealCapital;
	}

	public void setCreRealCapical(String creRealCapical) {
		this.creRealCapital = creRealCapical;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getAtrNetprofits() {
		return atrNetprofits;
	}

	public void setAtrNetprofits(String atrNetprofits) {
		this.atrNetprofits = atrNetprofits;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDidRemark() {
		return didRemark;
	}

	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}

	@Override
	public void initFromMap(Map map) {
		try {
			this.orgCode = (String) map.get("orgCode");
			this.corpCode = (String) map.get("corpCode");
			this.corName = (String) map.get("corName");
			this.year = (String) map.get("year");
			this.totalAssets = (String) map.get("totalAssets");
			this.creRealCapital = (String) map.get("creRealCapical");
			this.income = (String) map.get("income");
			this.atrNetprofits = (String) map.get("atrNetprofits");
			this.unit = (String) map.get("unit");
			this.currency = (String) map.get("currency");
			this.didRemark = (String) map.get("didRemark");
		} catch (Exception e) {
			Trace.logError("LifeFile", "LifeFile异常",e);
		}
	}

	@Override
	public KeyedCollection toKeyedCollection() {
		// Puts all eleven fields, null ones included, under the same keys initFromMap reads, so
		// exporting a freshly filled record reproduces its input values.
		KeyedCollection kc = new KeyedCollection();
		kc.put("orgCode", this.orgCode);
		kc.put("corpCode", this.corpCode);
		kc.put("corName", this.corName);
		kc.put("year", this.year);
		kc.put("totalAssets", this.totalAssets);
		kc.put("creRealCapical", this.creRealCapital);
		kc.put("income", this.income);
		kc.put("atrNetprofits", this.atrNetprofits);
		kc.put("unit", this.unit);
		kc.put("currency", this.currency);
		kc.put("didRemark", this.didRemark);
		return kc;
	}

	@Override
	public BigDecimal getAmount() {
		// Always null, so this record carries no amount; any user of the result must handle null.
		return null;
	}

	@Override
	public String toString() {
		// The label for creRealCapital uses the key spelling creRealCapical.
		return "FinancialDataDetail [orgCode=" + orgCode + ", corpCode=" + corpCode + ", corName=" + corName + ", year=" + year
				+ ", totalAssets=" + totalAssets + ", creRealCapical=" + creRealCapital + ", income=" + income
				+ ", atrNetprofits=" + atrNetprofits + ", unit=" + unit + ", currency=" + currency + ", didRemark="
				+ didRemark + "]";
	}

	

}
