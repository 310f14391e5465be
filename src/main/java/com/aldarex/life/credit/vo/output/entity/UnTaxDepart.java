/*
 * Holds one UnTaxDepart row in four m_-prefixed String fields, plus seq_no and FCI_CORNO. It turns
 * itself into insert and delete SQL text for credit_UnTaxDepart through the inherited DetailBase
 * methods. tableName and rule are read at each call, so changes made through their setters apply
 * immediately.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * UnTaxDepart 数据表实体
 */
public class UnTaxDepart  extends  DetailBase{
	/**
	 * The four data fields all begin with m_, the value rule holds; seq_no and FCI_CORNO sit
	 * outside that prefix.
	 */
	private String m_create_time;
	private String m_fzchrdsj;
	private String m_jcsj;
	private String m_rdbm;
	
	public String getM_create_time() {
		return m_create_time;
	}
	public void setM_create_time(String m_create_time) {
		this.m_create_time = m_create_time;
	}
	public String getM_fzchrdsj() {
		return m_fzchrdsj;
	}
	public void setM_fzchrdsj(String m_fzchrdsj) {
		this.m_fzchrdsj = m_fzchrdsj;
	}
	public String getM_jcsj() {
		return m_jcsj;
	}
	public void setM_jcsj(String m_jcsj) {
		this.m_jcsj = m_jcsj;
	}
	public String getM_rdbm() {
		return m_rdbm;
	}
	public void setM_rdbm(String m_rdbm) {
		this.m_rdbm = m_rdbm;
	}
	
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
	/**
	 * The table name keeps the mixed-case spelling shown and is passed exactly as written unless a
	 * setter replaces it.
	 */
	private String tableName="credit_UnTaxDepart";
	private String rule="m_";
	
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
		// Hands the prefix, this object and the table name to the inherited builder, in that
		// order.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// Only the table name and this object reach the base delete builder; exceptions from it
		// pass straight through.
		return toDeleteSqlString(this.tableName, this);
	}
}
