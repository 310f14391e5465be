/*
 * Carries one row of financing data as 46 plain String fields covering the request, its credit
 * line, the loan drawn and its repayment. It implements RecordInterface so it can be filled and
 * exported in a uniform way. initFromMap copies each field from a Map entry keyed by that field's
 * own name. toKeyedCollection writes the same 46 names back into a fresh KeyedCollection, so the
 * two methods mirror each other key for key. No value is parsed, checked or converted along the
 * way; amounts, rates and dates stay as the text supplied, and getAmount gives null.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Instances start from the implicit no-argument constructor with every field null, and are then
 * filled through initFromMap or the setters.
 */
public class BatchRFKDDataDetail implements RecordInterface {

	/**
	 * The fields from here down to repayOperationTime have no access modifier, so code in the same
	 * package can read and assign them directly without going through the setters.
	 */
	String corName;//corp_name 		
	String reqStt;//req_stt
	String orgCode;//opr_org_code 			
	String financeName;//opr_org_name 			
	String secendBraUserName;//kbh_mgr_name
	/**
	 * Dates and times in this record, like this one, are plain strings with no enforced format;
	 * whatever text the map held is what toKeyedCollection writes out.
	 */
	String publishTime;//op_date	
	String financeAmt;//apply_amt_long
	String financeLimit;//provide_limit			
	String rateBegin;//pro_level_ratio_low			
	String assureWay;//gua_type			
	String corContactName;//cont_name			
	String corContactTel;//cont_mob_phone		
	String incomeLastYear;//lst_yr_sale_amt			
	String salesThisYear;//cur_yr_sale_amt			
	String applyForProduct;//req_produce		
	String financePurpose;//loan_use			
	String financeStation;//req_org_code			
	String decomandRemark;// decomand_remark   /*推荐备注*/
	String acceptTime;//加入时间
	String joinProduct;//有关起始日期产品			
	String openCheckTime;//approve_end_date			
	String checkOperationTime;
	String creditNo;//sms_num			
	String startDate;//sms_start_date			
	String endDate;//sms_end_date			
	String assureType;//gua_type1			
	String reGuaOrgCode;//re_gua_org_code			
	String pledgeNo;//fin_guar_wit_no			
	String patentNo;//re_pet_num			
	String creditMoney;//sms_amt			
	String dealUserName;//cont_name			
	String dealUserPhone;//cont_phone			
	String creditRemark;
	String creditOperationTime;//sms_op_date			
	String loansStartDate;//lon_start_date			
	String loansEndDate;//lon_exp_date			
	String loanContractNum;//cont_num			
	String lendingRate;//lon_rate			
	String loanAmt;//lon_amt			
	String termOfLoan;//lon_term			
	String loanOperationTime;//lon_op_date			
	String repayAmount;//lon_succ_amt			
	String repayDate;//actual_ret_date			
	String repayOperationTime;//lon_ret_op_date			
	/**
	 * Only this field and repayStt are private, so outside the class they are reached solely
	 * through their accessors.
	 */
	private String didRemark;
	private String repayStt;
	
	 /**
	  * Repayment status is kept as free text under the key repayStt, with no check against any set
	  * of allowed codes.
	  */
	 public String getRepayStt() {
			return repayStt;
		}
	public void setRepayStt(String repayStt) {
			this.repayStt = repayStt;
		}
	 /*申请企业名称*/	
	public String getCorName() {
		return corName;
	}
	public void setCorName(String corName) {
		this.corName = corName;
	}
	/**
	 * Request status is stored exactly as given, so an absent reqStt key in initFromMap leaves
	 * null here.
	 */
	public String getReqStt() {
		return reqStt;
	}
	public void setReqStt(String reqStt) {
		this.reqStt = reqStt;
	}
	public String getOrgCode() {
		return orgCode;
	}
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}
	 /*金融机构和部门*/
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
	/*发布类别时间*/
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	/*申请融资金额*/
	public String getFinanceAmt() {
		return financeAmt;
	}
	public void setFinanceAmt(String financeAmt) {
		this.financeAmt = financeAmt;
	}
	/*融资条件，申请融资期限*/
	public String getFinanceLimit() {
		return financeLimit;
	}
	public void setFinanceLimit(String financeLimit) {
		this.financeLimit = financeLimit;
	}
	/*融资利率*/
	public String getRateBegin() {
		return rateBegin;
	}
	public void setRateBegin(String rateBegin) {
		this.rateBegin = rateBegin;
	}
	/*担保方式*/
	public String getAssureWay() {
		return assureWay;
	}
	public void setAssureWay(String assureWay) {
		this.assureWay = assureWay;
	}
	/*企业联系人*/
	public String getCorContactName() {
		return corContactName;
	}
	public void setCorContactName(String corContactName) {
		this.corContactName = corContactName;
	}
	/*企业联系人电话*/	
	public String getCorContactTel() {
		return corContactTel;
	}
	public void setCorContactTel(String corContactTel) {
		this.corContactTel = corContactTel;
	}
	/*去年营业收入*/	
	public String getIncomeLastYear() {
		return incomeLastYear;
	}
	public void setIncomeLastYear(String incomeLastYear) {
		this.incomeLastYear = incomeLastYear;
	}
	/*本年销售总额*/
	public String getSalesThisYear() {
		return salesThisYear;
	}
	public void setSalesThisYear(String salesThisYear) {
		this.salesThisYear = salesThisYear;
	}
	/*申请产品*/
	public String getApplyForProduct() {
		return applyForProduct;
	}
	public void setApplyForProduct(String applyForProduct) {
		this.applyForProduct = applyForProduct;
	}
	/*贷款用途*/
	public String getFinancePurpose() {
		return financePurpose;
	}
	public void setFinancePurpose(String financePurpose) {
		this.financePurpose = financePurpose;
	}
	/*申请机构*/
	public String getFinanceStation() {
		return financeStation;
	}
	public void setFinanceStation(String financeStation) {
		this.financeStation = financeStation;
	}
	/*推荐备注*/
	public String getDecomandRemark() {
		return decomandRemark;
	}
	public void setDecomandRemark(String decomandRemark) {
		this.decomandRemark = decomandRemark;
	}
	/*加入时间*/
	public String getAcceptTime() {
		return acceptTime;
	}
	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}
	/*有关起始日期产品*/
	public String getJoinProduct() {
		return joinProduct;
	}
	public void setJoinProduct(String joinProduct) {
		this.joinProduct = joinProduct;
	}
	/*供应链核准书有效期至*/
	public String getOpenCheckTime() {
		return openCheckTime;
	}
	public void setOpenCheckTime(String openCheckTime) {
		this.openCheckTime = openCheckTime;
	}
	/*供应链核准书变更*/	
	public String getCheckOperationTime() {
		return checkOperationTime;
	}
	public void setCheckOperationTime(String checkOperationTime) {
		this.checkOperationTime = checkOperationTime;
	}
	/*授信额度编号*/	
	public String getCreditNo() {
		return creditNo;
	}
	public void setCreditNo(String creditNo) {
		this.creditNo = creditNo;
	}
	/*授信额度生效日期*/		
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	/*授信额度到期日期*/	
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/*授信担保方式*/		
	public String getAssureType() {
		return assureType;
	}
	public void setAssureType(String assureType) {
		this.assureType = assureType;
	}
	/*再保人机构代码*/	
	public String getReGuaOrgCode() {
		return reGuaOrgCode;
	}
	public void setReGuaOrgCode(String reGuaOrgCode) {
		this.reGuaOrgCode = reGuaOrgCode;
	}	
	/*担保编号（质押/抵押）*/	
	public String getPledgeNo() {
		return pledgeNo;
	}
	public void setPledgeNo(String pledgeNo) {
		this.pledgeNo = pledgeNo;
	}
	/*专利编号*/		
	public String getPatentNo() {
		return patentNo;
	}
	public void setPatentNo(String patentNo) {
		this.patentNo = patentNo;
	}
	/*授信金额*/	
	public String getCreditMoney() {
		return creditMoney;
	}
	public void setCreditMoney(String creditMoney) {
		this.creditMoney = creditMoney;
	}
	/*联系人姓名*/	
	public String getDealUserName() {
		return dealUserName;
	}
	public void setDealUserName(String dealUserName) {
		this.dealUserName = dealUserName;
	}
	/*联系人电话*/	
	public String getDealUserPhone() {
		return dealUserPhone;
	}
	public void setDealUserPhone(String dealUserPhone) {
		this.dealUserPhone = dealUserPhone;
	}
	/*授信状态变更备注*/		
	public String getCreditRemark() {
		return creditRemark;
	}
	public void setCreditRemark(String creditRemark) {
		this.creditRemark = creditRemark;
	}
	/*授信状态变更日期*/	
	public String getCreditOperationTime() {
		return creditOperationTime;
	}
	public void setCreditOperationTime(String creditOperationTime) {
		this.creditOperationTime = creditOperationTime;
	}
	/*实际放款日期*/	
	public String getLoansStartDate() {
		return loansStartDate;
	}
	public void setLoansStartDate(String loansStartDate) {
		this.loansStartDate = loansStartDate;
	}
	/*借据到期日*/	
	public String getLoansEndDate() {
		return loansEndDate;
	}
	public void setLoansEndDate(String loansEndDate) {
		this.loansEndDate = loansEndDate;
	}
	/*合同编号*/	
	public String getLoanContractNum() {
		return loanContractNum;
	}
	public void setLoanContractNum(String loanContractNum) {
		this.loanContractNum = loanContractNum;
	}
	/*放款利率*/	
	public String getLendingRate() {
		return lendingRate;
	}
	public void setLendingRate(String lendingRate) {
		this.lendingRate = lendingRate;
	}
	/*本笔放款金额*/		
	public String getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(String loanAmt) {
		this.loanAmt = loanAmt;
	}
	/*放款期限*/	
	public String getTermOfLoan() {
		return termOfLoan;
	}
	public void setTermOfLoan(String termOfLoan) {
		this.termOfLoan = termOfLoan;
	}
	/*放款时间*/	
	public String getLoanOperationTime() {
		return loanOperationTime;
	}
	public void setLoanOperationTime(String loanOperationTime) {
		this.loanOperationTime = loanOperationTime;
	}
	/*借据偿还金额*/	
	public String getRepayAmount() {
		return repayAmount;
	}
	public void setRepayAmount(String repayAmount) {
		this.repayAmount = repayAmount;
	}
	/*借据实际偿还时间*/	
	public String getRepayDate() {
		return repayDate;
	}
	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}
	/*偿还操作时间*/	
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

	/**
	 * Copies all 46 fields from map, using each field's name as the key and casting each value to
	 * String. A key that is absent or maps to null sets its field to null, overwriting any earlier
	 * value, so a partial map clears the fields it lacks.
	 */
	@Override
	public void initFromMap(Map map) {

		// A value of another type throws ClassCastException at its cast and stops the copy there.
		// Example: if financeAmt holds a BigDecimal, the five keys read before it (corName to
		// publishTime) are set, while financeAmt and every later key keep their old values, which
		// are null on a fresh instance. A null map fails on the first get and changes nothing.
		try {
			// The cast is needed because the raw Map yields Object; it does not convert, so a
			// number stored under a key is rejected rather than turned into text.
			this.corName= (String) map.get("corName");
			this.orgCode= (String) map.get("orgCode");
			this.financeName= (String) map.get("financeName");
			this.secendBraUserName= (String) map.get("secendBraUserName");
			this.publishTime= (String) map.get("publishTime");
			this.financeAmt= (String) map.get("financeAmt");
			this.financeLimit= (String) map.get("financeLimit");
			this.rateBegin= (String) map.get("rateBegin");
			this.assureWay=	(String) map.get("assureWay");
			this.corContactName= (String) map.get("corContactName");
			this.corContactTel= (String) map.get("corContactTel");
			this.incomeLastYear= (String) map.get("incomeLastYear");
			this.salesThisYear=	(String) map.get("salesThisYear");
			this.applyForProduct= (String) map.get("applyForProduct");
			this.financePurpose= (String) map.get("financePurpose");
			this.financeStation= (String) map.get("financeStation");
			this.decomandRemark= (String) map.get("decomandRemark");
			this.joinProduct= (String) map.get("joinProduct");
			this.openCheckTime= (String) map.get("openCheckTime");
			this.checkOperationTime= (String) map.get("checkOperationTime");
			this.creditNo= (String) map.get("creditNo");
			this.startDate= (String) map.get("startDate");	
			this.endDate= (String) map.get("endDate");
			this.assureType= (String) map.get("assureType");
			this.reGuaOrgCode= (String) map.get("reGuaOrgCode");
			this.pledgeNo= (String) map.get("pledgeNo");
			this.patentNo= (String) map.get("patentNo");	
			this.creditMoney= (String) map.get("creditMoney");
			this.dealUserName= (String) map.get("dealUserName");
			this.dealUserPhone= (String) map.get("dealUserPhone");
			this.creditRemark= (String) map.get("creditRemark");
			this.creditOperationTime= (String) map.get("creditOperationTime");
			this.loansStartDate= (String) map.get("loansStartDate");
			this.loansEndDate= (String) map.get("loansEndDate");
			this.loanContractNum= (String) map.get("loanContractNum");
			this.lendingRate= (String) map.get("lendingRate");
			this.loanAmt= (String) map.get("loanAmt");
			this.termOfLoan= (String) map.get("termOfLoan");
			this.loanOperationTime= (String) map.get("loanOperationTime");
			this.repayAmount= (String) map.get("repayAmount");
			this.repayDate= (String) map.get("repayDate");
			this.repayOperationTime= (String) map.get("repayOperationTime");
			// reqStt and the three keys after it are read last, after the repayment fields, so a
			// cast failure anywhere earlier leaves them unset.
			this.reqStt=(String) map.get("reqStt"); 
			this.repayStt=(String) map.get("repayStt"); 
			this.didRemark= (String) map.get("didRemark");
			this.acceptTime= (String) map.get("acceptTime");

		} catch (Exception ex) {
			// The failure is logged and not rethrown, so initFromMap returns normally and the
			// caller cannot tell a complete record from a partly filled one.
			Trace.logError("LifeFile", "LifeFile异常", ex);

		}

	}

	/**
	 * Builds a new KeyedCollection on every call and passes all 46 fields to put under the same
	 * names initFromMap reads, null or not. A record filled from a map therefore exports under the
	 * keys it was filled from, and later setter calls do not change a collection already returned.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection kc = new KeyedCollection();
		kc.put("corName", this.corName);
		kc.put("reqStt", this.reqStt);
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
		kc.put("creditNo", this.creditNo);
		kc.put("startDate", this.startDate);
		kc.put("endDate", this.endDate);
		kc.put("assureType", this.assureType);
		kc.put("reGuaOrgCode", this.reGuaOrgCode);
		kc.put("pledgeNo", this.pledgeNo);
		kc.put("patentNo", this.patentNo);
		kc.put("creditMoney", this.creditMoney);
		kc.put("dealUserName", this.dealUserName);
		kc.put("dealUserPhone", this.dealUserPhone);
		kc.put("creditRemark", this.creditRemark);
		kc.put("creditOperationTime", this.creditOperationTime);
		kc.put("loansStartDate", this.loansStartDate);
		kc.put("loansEndDate", this.loansEndDate);
		kc.put("loanContractNum", this.loanContractNum);
		kc.put("lendingRate", this.lendingRate);
		kc.put("loanAmt", this.loanAmt);
		kc.put("termOfLoan", this.termOfLoan);
		kc.put("loanOperationTime", this.loanOperationTime);
		kc.put("repayAmount", this.repayAmount);
		kc.put("repayDate", this.repayDate);
		kc.put("repayOperationTime", this.repayOperationTime);
		kc.put("repayStt", this.repayStt);
		kc.put("didRemark", this.didRemark);
		kc.put("acceptTime", this.acceptTime);

		return kc;
	}

	/**
	 * This record reports no amount: null is returned even when financeAmt, creditMoney or loanAmt
	 * hold values, so code summing amounts over records has to allow for null.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}




}
