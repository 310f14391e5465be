/*
 * Carries one loan row of fourteen String fields. initFromMap fills them from a Map, and
 * toKeyedCollection exports them under the same key names. The two methods list the fields in the
 * same order and must use identical key strings for a record to be exported with the keys it was
 * read from. No value is converted, so amounts, dates and the risk share stay as text, and
 * getAmount gives no number.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Only initFromMap, toKeyedCollection, getAmount and toString do more than read or assign a single
 * field.
 */
public class SkdFileInfo implements RecordInterface{
	
	private String didCorName;//企业名称

	/**
	 * The map key is spelled exactly like this field, so changing the spelling changes the key
	 * both methods use.
	 */
	private String didLoanProsess;//贷款流程

	private String didType;//类型

	private String didFinanceName;//融资担保公司

	private String didApplyAmt;//申请额度 

	/**
	 * The two approval amounts and the applied amount are separate strings, and no ordering or sum
	 * among them is enforced here.
	 */
	private String didLocalAgreeAmt;//审批批准额度
	
	private String didProAgreeAmt;//审批批复额度

	/**
	 * Stored as given, with no check that it is numeric or within any range.
	 */
	private String didLocalRisk;//地方风险分担分险

	/**
	 * This and the other date fields are plain text in whatever format the map supplies.
	 */
	private String didLocFilingDate;// 地方备案日期

	private String didActualLoanAmt;// 实际放款金额
	
	private String didLoanDate;//放款日期

	private String didLoanRepayDate;//还款日期

	private String didLoanDeclaration;//出账申报

	private String didRemark;//备注
	
	


	public String getDidCorName() {
		return didCorName;
	}




	public void setDidCorName(String didCorName) {
		this.didCorName = didCorName;
	}




	public String getDidLoanProsess() {
		return didLoanProsess;
	}




	public void setDidLoanProsess(String didLoanProsess) {
		this.didLoanProsess = didLoanProsess;
	}




	public String getDidType() {
		return didType;
	}




	public void setDidType(String didType) {
		this.didType = didType;
	}




	public String getDidFinanceName() {
		return didFinanceName;
	}




	public void setDidFinanceName(String didFinanceName) {
		this.didFinanceName = didFinanceName;
	}




	public String getDidApplyAmt() {
		return didApplyAmt;
	}




	public void setDidApplyAmt(String didApplyAmt) {
		this.didApplyAmt = didApplyAmt;
	}




	public String getDidLocalAgreeAmt() {
		return didLocalAgreeAmt;
	}




	public void setDidLocalAgreeAmt(String didLocalAgreeAmt) {
		this.didLocalAgreeAmt = didLocalAgreeAmt;
	}




	public String getDidProAgreeAmt() {
		return didProAgreeAmt;
	}




	public void setDidProAgreeAmt(String didProAgreeAmt) {
		this.didProAgreeAmt = didProAgreeAmt;
	}




	public String getDidLocalRisk() {
		return didLocalRisk;
	}




	public void setDidLocalRisk(String didLocalRisk) {
		this.didLocalRisk = didLocalRisk;
	}




	public String getDidLocFilingDate() {
		return didLocFilingDate;
	}




	public void setDidLocFilingDate(String didLocFilingDate) {
		this.didLocFilingDate = didLocFilingDate;
	}




	public String getDidActualLoanAmt() {
		return didActualLoanAmt;
	}




	public void setDidActualLoanAmt(String didActualLoanAmt) {
		this.didActualLoanAmt = didActualLoanAmt;
	}




	public String getDidLoanDate() {
		return didLoanDate;
	}




	public void setDidLoanDate(String didLoanDate) {
		this.didLoanDate = didLoanDate;
	}




	public String getDidLoanRepayDate() {
		return didLoanRepayDate;
	}




	public void setDidLoanRepayDate(String didLoanRepayDate) {
		this.didLoanRepayDate = didLoanRepayDate;
	}




	public String getDidLoanDeclaration() {
		return didLoanDeclaration;
	}




	public void setDidLoanDeclaration(String didLoanDeclaration) {
		this.didLoanDeclaration = didLoanDeclaration;
	}




	public String getDidRemark() {
		return didRemark;
	}




	public void setDidRemark(String didRemark) {
		this.didRemark = didRemark;
	}




	/**
	 * Each value is cast to String, so a missing key stores null over any previous value. A
	 * non-String value or a null map throws inside the try. Example: if didLocFilingDate holds a
	 * java.util.Date, the eight fields before it are updated, while didLocFilingDate and the five
	 * fields after it keep their old values.
	 */
	@Override
	public void initFromMap(Map map) {
		try{
		
	setDidCorName((String)map.get("didCorName"));
		
	setDidLoanProsess((String)map.get("didLoanProsess"));
		
	setDidType((String)map.get("didType"));
		
	setDidFinanceName((String)map.get("didFinanceName"));
		
	setDidApplyAmt((String)map.get("didApplyAmt"));
		
	setDidLocalAgreeAmt((String)map.get("didLocalAgreeAmt"));
		
	setDidProAgreeAmt((String)map.get("didProAgreeAmt"));
		
	setDidLocalRisk((String)map.get("didLocalRisk"));
		
	setDidLocFilingDate((String)map.get("didLocFilingDate"));
		
	setDidActualLoanAmt((String)map.get("didActualLoanAmt"));
        		
	setDidLoanDate((String)map.get("didLoanDate"));
        		
	setDidLoanRepayDate((String)map.get("didLoanRepayDate"));
        		
	setDidLoanDeclaration((String)map.get("didLoanDeclaration"));
        		
	setDidRemark((String)map.get("didRemark"));
        			
		}catch(Exception e){
			// Only logs through Trace, so callers see no exception and may keep a half-updated
			// record.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
	}

	/**
	 * Creates a new KeyedCollection on every call and puts all fourteen current values, nulls
	 * included, under the keys initFromMap reads.
	 */
	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection item = new KeyedCollection();
		
	    item.put("didCorName", getDidCorName());
		
	    item.put("didLoanProsess", getDidLoanProsess());
		
	    item.put("didType", getDidType());
		
	    item.put("didFinanceName", getDidFinanceName());
		
	    item.put("didApplyAmt", getDidApplyAmt());
		
	    item.put("didLocalAgreeAmt", getDidLocalAgreeAmt());
		
	    item.put("didProAgreeAmt", getDidProAgreeAmt());
		
	    item.put("didLocalRisk", getDidLocalRisk());
		
	    item.put("didLocFilingDate", getDidLocFilingDate());
		
	    item.put("didActualLoanAmt", getDidActualLoanAmt());
        		
	    item.put("didLoanDate", getDidLoanDate());
        		
	    item.put("didLoanRepayDate", getDidLoanRepayDate());
        		
	    item.put("didLoanDeclaration", getDidLoanDeclaration());
        		
	    item.put("didRemark", getDidRemark());
        		
		return item;
	}

	/**
	 * Always returns null, so callers cannot get an amount from this record type as a BigDecimal.
	 */
	@Override
	public BigDecimal getAmount() {
		return null;
	}

	/**
	 * Lists all fourteen fields in declaration order, and nulls appear as the text null through
	 * string concatenation.
	 */
	@Override
	public String toString() {
		return "SkdFileInfo [didCorName=" + didCorName + ", didLoanProsess=" + didLoanProsess + ", didType=" + didType
				+ ", didFinanceName=" + didFinanceName + ", didApplyAmt=" + didApplyAmt + ", didLocalAgreeAmt="
				+ didLocalAgreeAmt + ", didProAgreeAmt=" + didProAgreeAmt + ", didLocalRisk=" + didLocalRisk
				+ ", didLocFilingDate=" + didLocFilingDate + ", didActualLoanAmt=" + didActualLoanAmt + ", didLoanDate="
				+ didLoanDate + ", didLoanRepayDate=" + didLoanRepayDate + ", didLoanDeclaration=" + didLoanDeclaration
				+ ", didRemark=" + didRemark + "]";
	}
	

}
