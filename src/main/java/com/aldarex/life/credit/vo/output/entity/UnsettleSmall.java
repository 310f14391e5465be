/*
 * Stores one UnsettleSmall row as five mc_-prefixed String fields plus seq_no and FCI_CORNO. It
 * builds SQL text for credit_UnsettleSmall by delegating to the inherited DetailBase methods.
 * After the setters fill the object, toSqlString passes rule, the object and tableName, while
 * toDeleteSqlString passes tableName and the object.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * UnsettleSmall 数据表实体
 */
public class UnsettleSmall  extends DetailBase{
	/**
	 * Each of the five data fields uses the mc_ prefix that rule holds; the two key-like fields
	 * below do not.
	 */
	private String mc_actv_dt;
	private String mc_bank_name;
	private String mc_last_due_dt;
	private String mc_main_gur_typ;
	private String mc_os_prcp;
	
	/**
	 * Protected, unlike the private fields beside it, so a subclass or package class can read and
	 * write it without the accessors.
	 */
	protected String seq_no ; 
	private String FCI_CORNO; 
	
	public String getFCI_CORNO() {
		return FCI_CORNO;
	}
	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}
	public String getSeq_no() {
		return seq_no;
	}
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}
	public String getMc_actv_dt() {
		return mc_actv_dt;
	}
	public void setMc_actv_dt(String mc_actv_dt) {
		this.mc_actv_dt = mc_actv_dt;
	}
	public String getMc_bank_name() {
		return mc_bank_name;
	}
	public void setMc_bank_name(String mc_bank_name) {
		this.mc_bank_name = mc_bank_name;
	}
	public String getMc_last_due_dt() {
		return mc_last_due_dt;
	}
	public void setMc_last_due_dt(String mc_last_due_dt) {
		this.mc_last_due_dt = mc_last_due_dt;
	}
	public String getMc_main_gur_typ() {
		return mc_main_gur_typ;
	}
	public void setMc_main_gur_typ(String mc_main_gur_typ) {
		this.mc_main_gur_typ = mc_main_gur_typ;
	}
	public String getMc_os_prcp() {
		return mc_os_prcp;
	}
	public void setMc_os_prcp(String mc_os_prcp) {
		this.mc_os_prcp = mc_os_prcp;
	}
	
	/**
	 * Mixed-case table name and three-character prefix, both passed as they stand and both
	 * changeable through their setters.
	 */
	private String tableName="credit_UnsettleSmall";
	private String rule="mc_";
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	@Override
	public String toSqlString() {
		// Delegates to the inherited builder with the prefix first, the instance second and the
		// table name last.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// Builds delete text from the table name and this instance only, letting the checked
		// exception propagate.
		return toDeleteSqlString(this.tableName, this);
	}
	
}
