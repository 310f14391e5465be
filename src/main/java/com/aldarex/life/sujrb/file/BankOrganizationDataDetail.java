/*
 * Holds one row of fifty-one text fields and moves it between a plain Map and a KeyedCollection.
 * initFromMap reads each field from the map key equal to the field's name, and toKeyedCollection
 * writes every field back under that same key, so a row read from one map comes out with identical
 * key names. BankOrganizationDataDetailSummary creates one instance per input map through
 * getRecordInstance, and BatchFileSummary.fillIntoContext later turns each stored instance into a
 * KeyedCollection. No value is parsed or checked: amounts, rates, dates and times all stay as the
 * text given.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Has only the implicit no-argument constructor, which is what BankOrganizationDataDetailSummary
 * calls before initFromMap; until that call, or a setter, every field is null.
 */
public class BankOrganizationDataDetail implements RecordInterface{
	/**
	 * Every field starts null and changes only through initFromMap or its setter; none is final
	 * and none is validated when assigned.
	 */
	private String corName;
	private String orgCode;
	private String financeName;
	/**
	 * The map key for this field is "secendBraUserName", spelled exactly like this in both
	 * initFromMap and toKeyedCollection, and the same holds for "decomandRemark", so input maps
	 * must use these spellings or the fields stay null.
	 */
	private String secendBraUserName;
	private String secendBraUserPhone;
	private String publishTime;
	/**
	 * Amount text such as "1500.00" is stored unparsed; nothing here converts it, and getAmount
	 * does not read it, so it never reaches the batch total.
	 */
	private String financeAmt;	
	private String financeLimit;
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
	private String acceptTime;
	private String joinProduct;
	private String openCheckTime;
	private String checkOperationTime;
	private String creditNo;
	private String startDate;
	private String endDate;
	private String assureType;
	private String reGuaOrgCode;
	private String pledgeNo;
	private String patentNo;
	private String creditMoney;
	private String dealUserName;
	private String dealUserPhone;
	private String creditRemark;
	private String creditOperationTime;
	private String loansStartDate;
	private String loansEndDate;
	private String loanContractNum;
	private String lendingRate;
	/**
	 * Like financeAmt, this stays text and is not used by getAmount; the same is true of
	 * creditMoney and repayAmount.
	 */
	private String loanAmt;
	private String termOfLoan;
	private String loanOperationTime;
	private String repayAmount;
	private String repayDate;
	private String repayOperationTime;
	private String repayStt;
	private String isGeneral;
	private String didRemark;
	private String reqStt;
	private String flowStt;
	private String opStt;
	/**
	 * The underscore is part of the map key: initFromMap and toKeyedCollection both use
	 * "usr_alias" verbatim, so a source map keyed "usrAlias" would leave this field null.
	 */
	private String usr_alias;
	/**
	 * The accessors below store and return the reference unchanged, with no trimming, null check
	 * or format check, so a setter can put any text into a field that toKeyedCollection will later
	 * publish.
	 */
	public String getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
	public String getIsGeneral() {
		return isGeneral;
	}
	public void setIsGeneral(String isGeneral) {
		this.isGeneral = isGeneral;
	}
	public String getRepayStt() {
		return repayStt;
	}
	public void setRepayStt(String repayStt) {
		this.repayStt = repayStt;
	}
	public String getReGuaOrgCode() {
		return reGuaOrgCode;
	}
	public void setReGuaOrgCode(String reGuaOrgCode) {
		this.reGuaOrgCode = reGuaOrgCode;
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
	public String getSecendBraUserPhone() {
		return secendBraUserPhone;
	}
	public void setSecendBraUserPhone(String secendBraUserPhone) {
		this.secendBraUserPhone = secendBraUserPhone;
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
	public String getCreditNo() {
		return creditNo;
	}
	public void setCreditNo(String creditNo) {
		this.creditNo = creditNo;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getAssureType() {
		return assureType;
	}
	public void setAssureType(String assureType) {
		this.assureType = assureType;
	}
	public String getPledgeNo() {
		return pledgeNo;
	}
	public void setPledgeNo(String pledgeNo) {
		this.pledgeNo = pledgeNo;
	}
	public String getPatentNo() {
		return patentNo;
	}
	public void setPatentNo(String patentNo) {
		this.patentNo = patentNo;
	}
	public String getCreditMoney() {
		return creditMoney;
	}
	public void setCreditMoney(String creditMoney) {
		this.creditMoney = creditMoney;
	}
	public String getDealUserName() {
		return dealUserName;
	}
	public void setDealUserName(String dealUserName) {
		this.dealUserName = dealUserName;
	}
	public String getDealUserPhone() {
		return dealUserPhone;
	}
	public void setDealUserPhone(String dealUserPhone) {
		this.dealUserPhone = dealUserPhone;
	}
	public String getCreditRemark() {
		return creditRemark;
	}
	public void setCreditRemark(String creditRemark) {
		this.creditRemark = creditRemark;
	}
	public String getCreditOperationTime() {
		return creditOperationTime;
	}
	public void setCreditOperationTime(String creditOperationTime) {
		this.creditOperationTime = creditOperationTime;
	}
	public String getLoansStartDate() {
		return loansStartDate;
	}
	public void setLoansStartDate(String loansStartDate) {
		this.loansStartDate = loansStartDate;
	}
	public String getLoansEndDate() {
		return loansEndDate;
	}
	public void setLoansEndDate(String loansEndDate) {
		this.loansEndDate = loansEndDate;
	}
	public String getLoanContractNum() {
		return loanContractNum;
	}
	public void setLoanContractNum(String loanContractNum) {
		this.loanContractNum = loanContractNum;
	}
	public String getLendingRate() {
		return lendingRate;
	}
	public void setLendingRate(String lendingRate) {
		this.lendingRate = lendingRate;
	}
	public String getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(String loanAmt) {
		this.loanAmt = loanAmt;
	}
	public String getTermOfLoan() {
		return termOfLoan;
	}
	public void setTermOfLoan(String termOfLoan) {
		this.termOfLoan = termOfLoan;
	}
	public String getLoanOperationTime() {
		return loanOperationTime;
	}
	public void setLoanOperationTime(String loanOperationTime) {
		this.loanOperationTime = loanOperationTime;
	}
	public String getRepayAmount() {
		return repayAmount;
	}
	public void setRepayAmount(String repayAmount) {
		this.repayAmount = repayAmount;
	}
	public String getRepayDate() {
		return repayDate;
	}
	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}
	public String getRepayOperationTime() {
		return repayOperationTime;
	}
	public void setRepayOperationTime(String repayOperationTime) {
		this.repayOperationTime = repayOperationTime;
	}
	public String getDidRemark() {
		return didRemark;
	}
	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}
	public String getReqStt() {
		return reqStt;
	}
	public void setReqStt(String reqStt) {
		this.reqStt = reqStt;
	}
	public String getFlowStt() {
		return flowStt;
	}
	public void setFlowStt(String flowStt) {
		this.flowStt = flowStt;
	}
	public String getOpStt() {
		return opStt;
	}
	public void setOpStt(String opStt) {
		this.opStt = opStt;
	}
	public String getUsr_alias() {
		return usr_alias;
	}
	public void setUsr_alias(String usr_alias) {
		this.usr_alias = usr_alias;
	}
	/**
	 * Each field is read from the map entry with exactly its own name, and a missing key sets that
	 * field to null. A non-String value throws ClassCastException, and a null map throws
	 * NullPointerException. Either one is logged below and rethrown as IllegalArgumentException.
	 * Fields assigned before the failing key keep their new values, and the ones after keep their
	 * old values.
	 */
	@Override
	public void initFromMap(Map input) {
		// All the casts sit in one try, so a failure at any key stops the remaining reads; there
		// is no per-field default or recovery.
		try {
			// Map.get returns null for an absent key and the cast passes null through, so a sparse
			// map yields a record full of nulls rather than an error.
			corName = (String) input.get("corName");
			orgCode = (String) input.get("orgCode");
			financeName = (String) input.get("financeName");
			secendBraUserName = (String) input.get("secendBraUserName");
			secendBraUserPhone = (String) input.get("secendBraUserPhone");
			publishTime = (String) input.get("publishTime");
			financeAmt = (String) input.get("financeAmt");
			financeLimit = (String) input.get("financeLimit");
			rateBegin = (String) input.get("rateBegin");
			assureWay = (String) input.get("assureWay");
			corContactName = (String) input.get("corContactName");
			corContactTel = (String) input.get("corContactTel");
			incomeLastYear = (String) input.get("incomeLastYear");
			salesThisYear = (String) input.get("salesThisYear");
			applyForProduct = (String) input.get("applyForProduct");
			financePurpose = (String) input.get("financePurpose");
			financeStation = (String) input.get("financeStation");
			decomandRemark = (String) input.get("decomandRemark");
			joinProduct = (String) input.get("joinProduct");
			openCheckTime = (String) input.get("openCheckTime");
			checkOperationTime = (String) input.get("checkOperationTime");
			creditNo = (String) input.get("creditNo");
			startDate = (String) input.get("startDate");
			endDate = (String) input.get("endDate");
			assureType = (String) input.get("assureType");
			pledgeNo = (String) input.get("pledgeNo");
			patentNo = (String) input.get("patentNo");
			creditMoney = (String) input.get("creditMoney");
			dealUserName = (String) input.get("dealUserName");
			dealUserPhone = (String) input.get("dealUserPhone");
			creditRemark = (String) input.get("creditRemark");
			creditOperationTime = (String) input.get("creditOperationTime");
			loansStartDate = (String) input.get("loansStartDate");
			loansEndDate = (String) input.get("loansEndDate");
			loanContractNum = (String) input.get("loanContractNum");
			lendingRate = (String) input.get("lendingRate");
			// For example, if "loanAmt" maps to an Integer, the cast here throws: corName through
			// lendingRate already hold the new map values, while loanAmt and every field read
			// after it keep what they had before the call.
			loanAmt = (String) input.get("loanAmt");
			termOfLoan = (String) input.get("termOfLoan");
			loanOperationTime = (String) input.get("loanOperationTime");
			repayAmount = (String) input.get("repayAmount");
			repayDate = (String) input.get("repayDate");
			repayOperationTime = (String) input.get("repayOperationTime");
			// reGuaOrgCode is read here rather than in declaration order; the order only decides
			// which fields are already updated when a later cast fails.
			reGuaOrgCode = (String) input.get("reGuaOrgCode");
			
			isGeneral = (String) input.get("isGeneral");
			repayStt = (String) input.get("repayStt");
			didRemark = (String) input.get("didRemark");
			acceptTime = (String) input.get("acceptTime");
			reqStt = (String) input.get("reqStt");
			flowStt = (String) input.get("flowStt");
			opStt = (String) input.get("opStt");
			// Read last, so it is updated only when every earlier cast has succeeded.
			usr_alias = (String) input.get("usr_alias");
		} catch (Exception ex) {
			// The error is logged and rethrown, so the caller does not receive a partly filled
			// record as a complete one.
			Trace.logError("LifeFile", "LifeFile异常", ex);
			// IllegalArgumentException is unchecked, and BatchFileSummary.addRecord calls
			// getRecordInstance before touching recordList or recordNumber and does not catch it,
			// so the failing row is neither stored nor counted while earlier rows of the same
			// batch stay in the list.
			throw new IllegalArgumentException("Invalid bank organization detail map", ex);
		}
	}
	/**
	 * Builds a fresh KeyedCollection on every call, so replacing a value in the returned
	 * collection does not change this record's fields; fillIntoContext calls this once per stored
	 * record and adds the result to the context list.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection result = new KeyedCollection();
		// Keys are the same names initFromMap reads, and null fields are put as they are, so all
		// fifty-one names are passed to put on every call.
		result.put("corName", corName);
		result.put("orgCode", orgCode);
		result.put("financeName", financeName);
		result.put("secendBraUserName", secendBraUserName);
		result.put("secendBraUserPhone", secendBraUserPhone);
		result.put("publishTime", publishTime);
		result.put("financeAmt", financeAmt);
		result.put("financeLimit", financeLimit);
		result.put("rateBegin", rateBegin);
		result.put("assureWay", assureWay);
		result.put("corContactName", corContactName);
		result.put("corContactTel", corContactTel);
		result.put("incomeLastYear", incomeLastYear);
		result.put("salesThisYear", salesThisYear);
		result.put("applyForProduct", applyForProduct);
		result.put("financePurpose", financePurpose);
		result.put("financeStation", financeStation);
		result.put("decomandRemark", decomandRemark);
		result.put("joinProduct", joinProduct);
		result.put("openCheckTime", openCheckTime);
		result.put("checkOperationTime", checkOperationTime);
		result.put("creditNo", creditNo);
		result.put("startDate", startDate);
		result.put("endDate", endDate);
		result.put("assureType", assureType);
		result.put("pledgeNo", pledgeNo);
		result.put("patentNo", patentNo);
		result.put("creditMoney", creditMoney);
		result.put("dealUserName", dealUserName);
		result.put("dealUserPhone", dealUserPhone);
		result.put("creditRemark", creditRemark);
		result.put("creditOperationTime", creditOperationTime);
		result.put("loansStartDate", loansStartDate);
		result.put("loansEndDate", loansEndDate);
		result.put("loanContractNum", loanContractNum);
		result.put("lendingRate", lendingRate);
		result.put("loanAmt", loanAmt);
		result.put("termOfLoan", termOfLoan);
		result.put("loanOperationTime", loanOperationTime);
		result.put("repayAmount", repayAmount);
		result.put("repayDate", repayDate);
		result.put("repayOperationTime", repayOperationTime);
		// isGeneral, repayStt and reGuaOrgCode are put in an order that differs from both the
		// field declarations and initFromMap; the set of keys is the same.
		result.put("isGeneral", isGeneral);
		result.put("repayStt", repayStt);
		result.put("reGuaOrgCode", reGuaOrgCode);
		result.put("didRemark", didRemark);
		result.put("acceptTime", acceptTime);
		result.put("reqStt", reqStt);
		result.put("flowStt", flowStt);
		result.put("opStt", opStt);
		result.put("usr_alias", usr_alias);
		// The caller receives the only reference to this collection; the record keeps none.
		return result;
	}
	/**
	 * Always returns null, so BatchFileSummary.addRecord skips the addition: after three rows
	 * getRecordNumber returns 3 and getTotalAmount still returns 0, whatever financeAmt, loanAmt
	 * or creditMoney contain.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}
	/**
	 * Lists every field as name=value, printing "null" for unset ones; the order follows neither
	 * initFromMap nor toKeyedCollection (acceptTime comes after decomandRemark), and nothing here
	 * parses the text back.
	 */
	@Override
	public String toString() {
		return "BankOrganizationDataDetail [corName=" + corName + ", orgCode="
				+ orgCode + ", financeName=" + financeName
				+ ", secendBraUserName=" + secendBraUserName
				+ ", secendBraUserPhone=" + secendBraUserPhone
				+ ", publishTime=" + publishTime + ", financeAmt=" + financeAmt
				+ ", financeLimit=" + financeLimit + ", rateBegin=" + rateBegin
				+ ", assureWay=" + assureWay + ", corContactName="
				+ corContactName + ", corContactTel=" + corContactTel
				+ ", incomeLastYear=" + incomeLastYear + ", salesThisYear="
				+ salesThisYear + ", applyForProduct=" + applyForProduct
				+ ", financePurpose=" + financePurpose + ", financeStation="
				+ financeStation + ", decomandRemark=" + decomandRemark
				+ ", acceptTime=" + acceptTime + ", joinProduct=" + joinProduct
				+ ", openCheckTime=" + openCheckTime + ", checkOperationTime="
				+ checkOperationTime + ", creditNo=" + creditNo
				+ ", startDate=" + startDate + ", endDate=" + endDate
				+ ", assureType=" + assureType + ", reGuaOrgCode="
				+ reGuaOrgCode + ", pledgeNo=" + pledgeNo + ", patentNo="
				+ patentNo + ", creditMoney=" + creditMoney + ", dealUserName="
				+ dealUserName + ", dealUserPhone=" + dealUserPhone
				+ ", creditRemark=" + creditRemark + ", creditOperationTime="
				+ creditOperationTime + ", loansStartDate=" + loansStartDate
				+ ", loansEndDate=" + loansEndDate + ", loanContractNum="
				+ loanContractNum + ", lendingRate=" + lendingRate
				+ ", loanAmt=" + loanAmt + ", termOfLoan=" + termOfLoan
				+ ", loanOperationTime=" + loanOperationTime
				+ ", repayAmount=" + repayAmount + ", repayDate=" + repayDate
				+ ", repayOperationTime=" + repayOperationTime + ", repayStt="
				+ repayStt + ", isGeneral=" + isGeneral + ", didRemark="
				+ didRemark + ", reqStt=" + reqStt + ", flowStt=" + flowStt
				+ ", opStt=" + opStt + ", usr_alias=" + usr_alias + "]";
	}
	
}
