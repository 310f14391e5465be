/*
 * Represents one unFinancGua row: six t_-prefixed String fields plus seq_no and FCI_CORNO. It
 * produces SQL text for the credit_unfinancgua table by delegating to the inherited DetailBase
 * builders. Setters fill the object first. toSqlString then supplies rule, the object itself and
 * tableName, while toDeleteSqlString supplies only tableName and the object.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * unFinancGua 数据表实体
 */
public class UnFinancGua extends DetailBase {
	/**
	 * Every data field shares the t_ prefix kept in rule, so the two stay textually in step.
	 */
	private String t_actv_dt;
	private String t_assure_corp_name;
	private String t_assure_prcp;
	private String t_bank_name;
	private String t_last_due_dt;
	private String t_unassure_type;
	
	/**
	 * Protected while the neighbouring fields are private, leaving it directly visible to
	 * subclasses and the package.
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
	public String getT_actv_dt() {
		return t_actv_dt;
	}
	public void setT_actv_dt(String t_actv_dt) {
		this.t_actv_dt = t_actv_dt;
	}
	public String getT_assure_corp_name() {
		return t_assure_corp_name;
	}
	public void setT_assure_corp_name(String t_assure_corp_name) {
		this.t_assure_corp_name = t_assure_corp_name;
	}
	public String getT_assure_prcp() {
		return t_assure_prcp;
	}
	public void setT_assure_prcp(String t_assure_prcp) {
		this.t_assure_prcp = t_assure_prcp;
	}
	public String getT_bank_name() {
		return t_bank_name;
	}
	public void setT_bank_name(String t_bank_name) {
		this.t_bank_name = t_bank_name;
	}
	public String getT_last_due_dt() {
		return t_last_due_dt;
	}
	public void setT_last_due_dt(String t_last_due_dt) {
		this.t_last_due_dt = t_last_due_dt;
	}
	public String getT_unassure_type() {
		return t_unassure_type;
	}
	public void setT_unassure_type(String t_unassure_type) {
		this.t_unassure_type = t_unassure_type;
	}
	/**
	 * Initial table and prefix values, both replaceable through their setters before the SQL
	 * methods run.
	 */
	private String tableName = "credit_unfinancgua";
	private String rule = "t_";
	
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
		// Argument order is prefix, instance, table name, matching the inherited three-argument
		// method.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// Delete text is built from the table name and this instance alone, and exceptions from
		// the base method are not caught here.
		return toDeleteSqlString(this.tableName, this);
	}
}
