/*
 * Holds one balance-sheet line for credit_debt: an item code and name with four period amounts,
 * all kept as text. Its SQL comes from DetailBase, using the c_ rule.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	资产负债表
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Debt extends DetailBase{
	/**
	 * 序号
	 */
	private String c_ord;
	/**
	 * 项目代码
	 */
	private String c_code;
	/**
	 * 项目名称
	 */
	private String c_cn_name;
	/**
	 * 前年
	 */
	private String c_before_last_qmye;
	/**
	 * 去年
	 */
	private String c_last_qmye;
	/**
	 * 上期
	 */
	private String c_last_time_qmye;
	/**
	 * 当前
	 */
	private String c_current_qmye;
	/**
	 * 序号
	 */
	protected String seq_no;
	/**
	 * 企业客户号
	 */
	private String FCI_CORNO;

	public String getFCI_CORNO()
	{
		return FCI_CORNO;
	}
	public void setFCI_CORNO(String fCI_CORNO)
	{
		FCI_CORNO = fCI_CORNO;
	}
	public String getSeq_no()
	{
		return seq_no;
	}
	public void setSeq_no(String seq_no)
	{
		this.seq_no = seq_no;
	}

	/**
	 * c_ord is a rule column and counts toward having data; seq_no is a key column and does not.
	 */
	public String getC_ord(){
		return c_ord;
	}
	public void setC_ord(String c_ord){
		this.c_ord = c_ord;
	}

	public String getC_code(){
		return c_code;
	}
	public void setC_code(String c_code){
		this.c_code = c_code;
	}

	public String getC_cn_name(){
		return c_cn_name;
	}
	public void setC_cn_name(String c_cn_name){
		this.c_cn_name = c_cn_name;
	}

	public String getC_before_last_qmye(){
		return c_before_last_qmye;
	}
	public void setC_before_last_qmye(String c_before_last_qmye){
		this.c_before_last_qmye = c_before_last_qmye;
	}

	public String getC_last_qmye(){
		return c_last_qmye;
	}
	public void setC_last_qmye(String c_last_qmye){
		this.c_last_qmye = c_last_qmye;
	}

	public String getC_last_time_qmye(){
		return c_last_time_qmye;
	}
	public void setC_last_time_qmye(String c_last_time_qmye){
		this.c_last_time_qmye = c_last_time_qmye;
	}

	public String getC_current_qmye(){
		return c_current_qmye;
	}
	public void setC_current_qmye(String c_current_qmye){
		this.c_current_qmye = c_current_qmye;
	}

	private  String tableName = "credit_debt";
	/**
	 * Matching is by substring and is case-sensitive, so the upper-case FCI_CORNO does not match
	 * c_ and is kept only as a key column.
	 */
	private  String rule = "c_";

	public String getTableName()
	{
		return tableName;
	}
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	public String getRule()
	{
		return rule;
	}
	public void setRule(String rule)
	{
		this.rule = rule;
	}
	/**
	 * Returns "" when every c_ field is null or empty, so the caller gets no statement rather than
	 * a row of keys only.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * The statement removes every credit_debt row whose FCI_CORNO equals this object's value, not
	 * just this line.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
