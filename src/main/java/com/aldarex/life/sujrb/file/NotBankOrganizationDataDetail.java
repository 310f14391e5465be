/*
 * Holds one record as 26 text fields, each filled from a map key of the same name and written to a
 * KeyedCollection under that name again. initFromMap and toKeyedCollection use the same 26 keys,
 * so a record filled from a map exports the same values, nulls included. Every field also has a
 * plain getter and setter that bypass the map. Amounts, rates and times stay unparsed strings, and
 * getAmount yields no figure for this record type. A failed read leaves a partly filled record,
 * reported only through the log.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

public class NotBankOrganizationDataDetail implements RecordInterface {

	private String corName;
	private String orgCode;
	private String financeName;
	/**
	 * Map keys match the field names exactly as spelled here, including secendBraUserName and
	 * decomandRemark, so a map using any other spelling leaves the field null.
	 */
	private String secendBraUserName;
	private String publishTime;
	/**
	 * Amount, rate and time fields such as financeAmt, creFinanceAmt, rateBegin and publishTime
	 * are kept as raw text; no method in this class parses, trims or validates them.
	 */
	private String financeAmt;
	private String financeLimit;
	/**
	 * rateBegin and beginRate are separate fields with separate keys and accessors; setting one
	 * never changes the other.
	 */
	private String rateBegin;
	private String assureWay;
	private String corContactName;
	private String corContactTel;
	private String incomeLastYear;
	private String salesThisYear;
	private String applyForProduct;
	private String financePurpose;
	private String financeStation;
	private String decomandRemark;
	private String joinProduct;
	private String openCheckTime;
	private String checkOperationTime;
	private String creFinanceAmt;
	private String financeDeadLine;
	private String beginRate;
	private String financeModelAudit;
	private String acceptTime;
	private String didRemark;

	/**
	 * acceptTime's accessors come first, but initFromMap reads it last and toKeyedCollection
	 * writes it last, while toString prints it just before didRemark.
	 */
	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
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

	public String getFinanceName() {
		return financeName;
	}

	public void setFinanceName(String financeName) {
		this.financeName = financeName;
	}

	public String getSecendBraUserName() {
		return secendBraUserName;
	}

	public void setSecendBraUserName(String secendBraUserName) {
		this.secendBraUserName = secendBraUserName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getFinanceAmt() {
		return financeAmt;
	}

	public void setFinanceAmt(String financeAmt) {
		this.financeAmt = financeAmt;
	}

	public String getFinanceLimit() {
		return financeLimit;
	}

	public void setFinanceLimit(String financeLimit) {
		this.financeLimit = financeLimit;
	}

	public String getRateBegin() {
		return rateBegin;
	}

	public void setRateBegin(String rateBegin) {
		this.rateBegin = rateBegin;
	}

	public String getAssureWay() {
		return assureWay;
	}

	public void setAssureWay(String assureWay) {
		this.assureWay = assureWay;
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

	public String getIncomeLastYear() {
		return incomeLastYear;
	}

	public void setIncomeLastYear(String incomeLastYear) {
		this.incomeLastYear = incomeLastYear;
	}

	public String getSalesThisYear() {
		return salesThisYear;
	}

	public void setSalesThisYear(String salesThisYear) {
		this.salesThisYear = salesThisYear;
	}

	public String getApplyForProduct() {
		return applyForProduct;
	}

	public void setApplyForProduct(String applyForProduct) {
		this.applyForProduct = applyForProduct;
	}

	public String getFinancePurpose() {
		return financePurpose;
	}

	public void setFinancePurpose(String financePurpose) {
		this.financePurpose = financePurpose;
	}

	public String getFinanceStation() {
		return financeStation;
	}

	public void setFinanceStation(String financeStation) {
		this.financeStation = financeStation;
	}

	public String getDecomandRemark() {
		return decomandRemark;
	}

	public void setDecomandRemark(String decomandRemark) {
		this.decomandRemark = decomandRemark;
	}

	public String getJoinProduct() {
		return joinProduct;
	}

	public void setJoinProduct(String joinProduct) {
		this.joinProduct = joinProduct;
	}

	public String getOpenCheckTime() {
		return openCheckTime;
	}

	public void setOpenCheckTime(String openCheckTime) {
		this.openCheckTime = openCheckTime;
	}

	public String getCheckOperationTime() {
		return checkOperationTime;
	}

	public void setCheckOperationTime(String checkOperationTime) {
		this.checkOperationTime = checkOperationTime;
	}

	public String getCreFinanceAmt() {
		return creFinanceAmt;
	}

	public void setCreFinanceAmt(String creFinanceAmt) {
		this.creFinanceAmt = creFinanceAmt;
	}

	public String getFinanceDeadLine() {
		return financeDeadLine;
	}

	public void setFinanceDeadLine(String financeDeadLine) {
		this.financeDeadLine = financeDeadLine;
	}

	public String getBeginRate() {
		return beginRate;
	}

	public void setBeginRate(String beginRate) {
		this.beginRate = beginRate;
	}

	public String getFinanceModelAudit() {
		return financeModelAudit;
	}

	public void setFinanceModelAudit(String financeModelAudit) {
		this.financeModelAudit = financeModelAudit;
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
			this.corName = (String) map.get("corName");
			this.orgCode = (String) map.get("orgCode");
			this.financeName = (String) map.get("financeName");
			this.secendBraUserName = (String) map.get("secendBraUserName");
			this.publishTime = (String) map.get("publishTime");
			this.financeAmt = (String) map.get("financeAmt");
			this.financeLimit = (String) map.get("financeLimit");
			this.rateBegin = (String) map.get("rateBegin");
			this.assureWay = (String) map.get("assureWay");
			this.corContactName = (String) map.get("corContactName");
			this.corContactTel = (String) map.get("corContactTel");
			this.incomeLastYear = (String) map.get("incomeLastYear");
			this.salesThisYear = (String) map.get("salesThisYear");
			this.applyForProduct = (String) map.get("applyForProduct");
			this.financePurpose = (String) map.get("financePurpose");
			this.financeStation = (String) map.get("financeStation");
			this.decomandRemark = (String) map.get("decomandRemark");
			this.joinProduct = (String) map.get("joinProduct");
			this.openCheckTime = (String) map.get("openCheckTime");
			this.checkOperationTime = (String) map.get("checkOperationTime");
			this.creFinanceAmt = (String) map.get("creFinanceAmt");
			this.financeDeadLine = (String) map.get("financeDeadLine");
			this.beginRate = (String) map.get("beginRate");
			this.financeModelAudit = (String) map.get("financeModelAudit");
			this.didRemark = (String) map.get("didRemark");
			this.acceptTime = (String) map.get("acceptTime");
		} catch (Exception e) {
			// Logs and returns normally, also when the map itself is null, so the caller gets a
			// partly filled or unchanged record with no signal apart from the log entry.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}

	}

	@Override
	public KeyedCollection toKeyedCollection() {
		// Puts all 26 fields, nulls included, under the keys initFromMap reads, so the output
		// always has the same key set whatever the record holds.
		KeyedCollection kc = new KeyedCollection();
		kc.put("corName", this.corName);
		kc.put("orgCode", this.orgCode);
		kc.put("financeName", this.financeName);
		kc.put("secendBraUserName", this.secendBraUserName);
		kc.put("publishTime", this.publishTime);
		kc.put("financeAmt", this.financeAmt);
		kc.put("financeLimit", this.financeLimit);
		kc.put("rateBegin", this.rateBegin);
		kc.put("assureWay", this.assureWay);
		kc.put("corContactName", this.corContactName);
		kc.put("corContactTel", this.corContactTel);
		kc.put("incomeLastYear", this.incomeLastYear);
		kc.put("salesThisYear", this.salesThisYear);
		kc.put("applyForProduct", this.applyForProduct);
		kc.put("financePurpose", this.financePurpose);
		kc.put("financeStation", this.financeStation);
		kc.put("decomandRemark", this.decomandRemark);
		kc.put("joinProduct", this.joinProduct);
		kc.put("openCheckTime", this.openCheckTime);
		kc.put("checkOperationTime", this.checkOperationTime);
		kc.put("creFinanceAmt", this.creFinanceAmt);
		kc.put("financeDeadLine", this.financeDeadLine);
		kc.put("beginRate", this.beginRate);
		kc.put("financeModelAudit", this.financeModelAudit);
		kc.put("didRemark", this.didRemark);
		kc.put("acceptTime", this.acceptTime);
		return kc;
	}

	@Override
	public BigDecimal getAmount() {
		// Always null, even when financeAmt or creFinanceAmt hold numbers; those stay text and are
		// never parsed here.
		return null;
	}

	@Override
	public String toString() {
		// Prints every field in declaration order except that acceptTime comes before didRemark;
		// null fields print as "null".
		return "NotBankOrganizationDataDetail [corName=" + corName + ", orgCode=" + orgCode + ", financeName="
				+ financeName + ", secendBraUserName=" + secendBraUserName + ", publishTime=" + publishTime
				+ ", financeAmt=" + financeAmt + ", financeLimit=" + financeLimit + ", rateBegin=" + rateBegin
				+ ", assureWay=" + assureWay + ", corContactName=" + corContactName + ", corContactTel=" + corContactTel
				+ ", incomeLastYear=" + incomeLastYear + ", salesThisYear=" + salesThisYear + ", applyForProduct="
				+ applyForProduct + ", financePurpose=" + financePurpose + ", financeStation=" + financeStation
				+ ", decomandRemark=" + decomandRemark + ", joinProduct=" + joinProduct + ", openCheckTime="
				+ openCheckTime + ", checkOperationTime=" + checkOperationTime + ", creFinanceAmt=" + creFinanceAmt
				+ ", financeDeadLine=" + financeDeadLine + ", beginRate=" + beginRate + ", financeModelAudit="
				+ financeModelAudit + ", acceptTime=" + acceptTime + ", didRemark=" + didRemark + "]";
	}

	
}
