/*
 * Holds one WaterFee row in seven q_-prefixed String fields plus seq_no and FCI_CORNO. It turns
 * the row into insert and delete SQL text for credit_WaterFee through the DetailBase builders it
 * inherits. Setters populate the object, then toSqlString or toDeleteSqlString is called. Both
 * read tableName at that moment, and toSqlString also reads rule, so setter changes apply from the
 * next call.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * WaterFee 数据表实体
 */
public class WaterFee extends DetailBase {
	/**
	 * The seven data fields all begin with q_, matching rule, whereas seq_no and FCI_CORNO carry
	 * no prefix.
	 */
	private String q_beforelastyear;
	private String q_create_time;
	private String q_curyear;
	private String q_is_share;
	private String q_lastyear;
	private String q_max_month;
	private String q_zhh;
	
	/**
	 * Protected instead of private, so subclasses and classes in this package can access it
	 * directly.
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
	public String getQ_beforelastyear() {
		return q_beforelastyear;
	}
	public void setQ_beforelastyear(String q_beforelastyear) {
		this.q_beforelastyear = q_beforelastyear;
	}
	public String getQ_create_time() {
		return q_create_time;
	}
	public void setQ_create_time(String q_create_time) {
		this.q_create_time = q_create_time;
	}
	public String getQ_curyear() {
		return q_curyear;
	}
	public void setQ_curyear(String q_curyear) {
		this.q_curyear = q_curyear;
	}
	public String getQ_is_share() {
		return q_is_share;
	}
	public void setQ_is_share(String q_is_share) {
		this.q_is_share = q_is_share;
	}
	public String getQ_lastyear() {
		return q_lastyear;
	}
	public void setQ_lastyear(String q_lastyear) {
		this.q_lastyear = q_lastyear;
	}
	public String getQ_max_month() {
		return q_max_month;
	}
	public void setQ_max_month(String q_max_month) {
		this.q_max_month = q_max_month;
	}
	public String getQ_zhh() {
		return q_zhh;
	}
	public void setQ_zhh(String q_zhh) {
		this.q_zhh = q_zhh;
	}
	/**
	 * Defaults handed to the base builders unless replaced first through setTableName or setRule.
	 */
	private String tableName="credit_WaterFee";
	private String rule="q_";
	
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
		// Argument order is prefix, instance, table name, the order the inherited overload takes.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// Only the table name and this instance are passed for deletion, and exceptions from the
		// inherited method reach the caller unchanged.
		return toDeleteSqlString(this.tableName, this);
	}
}
