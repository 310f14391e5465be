/*
 * Carries one tax row as String fields and builds its insert and delete SQL text through the
 * DetailBase methods it inherits. The instance is filled by setters. It is then passed, together
 * with its table name credit_taxes and its field prefix f_, into the base builders. tableName and
 * rule are plain mutable fields read at call time, so the SQL targets whatever table they hold at
 * that moment.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * taxes 数据表实体
 * Tax  税信息
 */
public class Taxes  extends DetailBase{
	/**
	 * Each of the six data fields, f_create_time included, starts with f_, matching rule, whereas
	 * seq_no and FCI_CORNO do not.
	 */
	private String f_beforelastyear;
	private String f_create_time;
	private String f_curyear;
	private String f_lastyear;
	private String f_max_month;
	private String f_shuiz;
	
	public String getF_beforelastyear() {
		return f_beforelastyear;
	}
	public void setF_beforelastyear(String f_beforelastyear) {
		this.f_beforelastyear = f_beforelastyear;
	}
	public String getF_create_time() {
		return f_create_time;
	}
	public void setF_create_time(String f_create_time) {
		this.f_create_time = f_create_time;
	}
	public String getF_curyear() {
		return f_curyear;
	}
	public void setF_curyear(String f_curyear) {
		this.f_curyear = f_curyear;
	}
	public String getF_lastyear() {
		return f_lastyear;
	}
	public void setF_lastyear(String f_lastyear) {
		this.f_lastyear = f_lastyear;
	}
	public String getF_max_month() {
		return f_max_month;
	}
	public void setF_max_month(String f_max_month) {
		this.f_max_month = f_max_month;
	}
	public String getF_shuiz() {
		return f_shuiz;
	}
	public void setF_shuiz(String f_shuiz) {
		this.f_shuiz = f_shuiz;
	}
	
	/**
	 * Protected, unlike the private fields around it, so code in the same package or a subclass
	 * can access it directly.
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
	/**
	 * Default target table and prefix; the setters below can replace either value before SQL is
	 * built.
	 */
	private String tableName = "credit_taxes";
	private String rule = "f_";
	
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
		// Delegates entirely to the inherited builder, passing the prefix, this object and the
		// table name in that order.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// Gives the base delete builder only the table name and this object, and lets any
		// exception it raises escape.
		return toDeleteSqlString(this.tableName, this);
	}
}
