/*
 * Moves fourteen String values of one loan ledger row in two directions: from a Map into fields
 * through initFromMap, and back out as a KeyedCollection through toKeyedCollection. Both
 * directions use each field's name as its key. Nothing is parsed, so amounts and dates stay the
 * map's strings, and getAmount reports no BigDecimal. toString concatenates the fields into a
 * single line of text.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * <p>苏科贷台账</p>
 */
public class SkdBusnissInfo implements RecordInterface{
	
	private String skdBsnsCorName;//企业名称

	private String skdBsnsOrgcode;//经办机构

	private String skdContactName;//联系人姓名

	private String skdLoanProcess;//贷款流程

	private String skdType;//类型

	private String skdLoanBranch;//放款银行

	/**
	 * The three amount fields are plain strings, and no relation between applied, approved and
	 * disbursed amounts is checked here.
	 */
	private String skdApplyAmt;//申请额度 

	private String skdAproBaAmt;//审批批复额度

	private String skdLoanAmt;//实际放款金额

	/**
	 * Dates are kept in whatever text form the map supplies, and they are not parsed or compared
	 * with skdRepayDate.
	 */
	private String skdLoanDate;// 放款日期

	private String skdRepayDate;// 还款日期

	private String skdCenterBaDate;// 中心批准日期

	private String skdLoanNo;//借据号

	private String skdRemark;//备注
	
	public String getSkdBsnsCorName() {
		return skdBsnsCorName;
	}

	public void setSkdBsnsCorName(String skdBsnsCorName) {
		this.skdBsnsCorName = skdBsnsCorName;
	}

	public String getSkdBsnsOrgcode() {
		return skdBsnsOrgcode;
	}

	public void setSkdBsnsOrgcode(String skdBsnsOrgcode) {
		this.skdBsnsOrgcode = skdBsnsOrgcode;
	}

	public String getSkdContactName() {
		return skdContactName;
	}

	public void setSkdContactName(String skdContactName) {
		this.skdContactName = skdContactName;
	}

	public String getSkdLoanProcess() {
		return skdLoanProcess;
	}

	public void setSkdLoanProcess(String skdLoanProcess) {
		this.skdLoanProcess = skdLoanProcess;
	}

	public String getSkdType() {
		return skdType;
	}

	public void setSkdType(String skdType) {
		this.skdType = skdType;
	}

	public String getSkdLoanBranch() {
		return skdLoanBranch;
	}

	public void setSkdLoanBranch(String skdLoanBranch) {
		this.skdLoanBranch = skdLoanBranch;
	}

	public String getSkdApplyAmt() {
		return skdApplyAmt;
	}

	public void setSkdApplyAmt(String skdApplyAmt) {
		this.skdApplyAmt = skdApplyAmt;
	}

	public String getSkdAproBaAmt() {
		return skdAproBaAmt;
	}

	public void setSkdAproBaAmt(String skdAproBaAmt) {
		this.skdAproBaAmt = skdAproBaAmt;
	}

	public String getSkdLoanAmt() {
		return skdLoanAmt;
	}

	public void setSkdLoanAmt(String skdLoanAmt) {
		this.skdLoanAmt = skdLoanAmt;
	}

	public String getSkdLoanDate() {
		return skdLoanDate;
	}

	public void setSkdLoanDate(String skdLoanDate) {
		this.skdLoanDate = skdLoanDate;
	}

	public String getSkdRepayDate() {
		return skdRepayDate;
	}

	public void setSkdRepayDate(String skdRepayDate) {
		this.skdRepayDate = skdRepayDate;
	}

	public String getSkdCenterBaDate() {
		return skdCenterBaDate;
	}

	public void setSkdCenterBaDate(String skdCenterBaDate) {
		this.skdCenterBaDate = skdCenterBaDate;
	}

	public String getSkdLoanNo() {
		return skdLoanNo;
	}

	public void setSkdLoanNo(String skdLoanNo) {
		this.skdLoanNo = skdLoanNo;
	}

	public String getSkdRemark() {
		return skdRemark;
	}

	public void setSkdRemark(String skdRemark) {
		this.skdRemark = skdRemark;
	}

	/**
	 * Casts each value to String and stores it, so an absent key sets the field to null. A
	 * non-String value or a null map throws inside the try. Example: if skdLoanDate holds a
	 * java.util.Date, the nine fields before it are updated, while skdLoanDate and the four fields
	 * after it keep their old values.
	 */
	@Override
	public void initFromMap(Map map) {
		try{
		
		setSkdBsnsCorName((String)map.get("skdBsnsCorName"));
		
		setSkdBsnsOrgcode((String)map.get("skdBsnsOrgcode"));
		
		setSkdContactName((String)map.get("skdContactName"));
		
		setSkdLoanProcess((String)map.get("skdLoanProcess"));
		
		setSkdType((String)map.get("skdType"));
		
		setSkdLoanBranch((String)map.get("skdLoanBranch"));
		
		setSkdApplyAmt((String)map.get("skdApplyAmt"));
		
		setSkdAproBaAmt((String)map.get("skdAproBaAmt"));
		
		setSkdLoanAmt((String)map.get("skdLoanAmt"));
		
		setSkdLoanDate((String)map.get("skdLoanDate"));
        		
		setSkdRepayDate((String)map.get("skdRepayDate"));
        		
		setSkdCenterBaDate((String)map.get("skdCenterBaDate"));
        		
		setSkdLoanNo((String)map.get("skdLoanNo"));
        		
		setSkdRemark((String)map.get("skdRemark"));
        			
		}catch(Exception e){
			// The failure is only logged through Trace, so the caller receives a partly updated
			// record with no error signalled.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
	}

	/**
	 * Builds a fresh KeyedCollection per call under the same fourteen keys initFromMap reads, so
	 * the two methods must list the same names.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection item = new KeyedCollection();
		
	    item.put("skdBsnsCorName", getSkdBsnsCorName());
		
	    item.put("skdBsnsOrgcode", getSkdBsnsOrgcode());
		
	    item.put("skdContactName", getSkdContactName());
		
	    item.put("skdLoanProcess", getSkdLoanProcess());
		
	    item.put("skdType", getSkdType());
		
	    item.put("skdLoanBranch", getSkdLoanBranch());
		
	    item.put("skdApplyAmt", getSkdApplyAmt());
		
	    item.put("skdAproBaAmt", getSkdAproBaAmt());
		
	    item.put("skdLoanAmt", getSkdLoanAmt());
		
	    item.put("skdLoanDate", getSkdLoanDate());
        		
	    item.put("skdRepayDate", getSkdRepayDate());
        		
	    item.put("skdCenterBaDate", getSkdCenterBaDate());
        		
	    item.put("skdLoanNo", getSkdLoanNo());
        		
	    item.put("skdRemark", getSkdRemark());
        		
		return item;
	}

	/**
	 * Always returns null, so this record type offers no numeric amount even though it stores
	 * several amount strings.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}

	/**
	 * Joins the fields in declaration order, and a null field prints as the text null because
	 * string concatenation converts it.
	 */
	@Override
	public String toString() {
		return "SkdFileInfo [skdBsnsCorName=" + skdBsnsCorName + ", skdBsnsOrgcode=" + skdBsnsOrgcode
				+ ", skdContactName=" + skdContactName + ", skdLoanProcess=" + skdLoanProcess + ", skdType=" + skdType
				+ ", skdLoanBranch=" + skdLoanBranch + ", skdApplyAmt=" + skdApplyAmt + ", skdAproBaAmt=" + skdAproBaAmt
				+ ", skdLoanAmt=" + skdLoanAmt + ", skdLoanDate=" + skdLoanDate + ", skdRepayDate=" + skdRepayDate
				+ ", skdCenterBaDate=" + skdCenterBaDate + ", skdLoanNo=" + skdLoanNo + "]";
	}
	

}
