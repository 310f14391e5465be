/*
 * Holds one dishonest-debtor court record for credit_dishonesty; its sxzx_ fields, plus seq_no and
 * FCI_CORNO, become the insert columns that DetailBase builds.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	失信被执行人
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Dishonesty extends DetailBase{
	/**
	 * 案号
	 */
	private String sxzx_case_no;
	/**
	 * 执行法院
	 */
	private String sxzx_court;
	/**
	 * 立案时间
	 */
	private String sxzx_reg_date;
	/**
	 * 生效法律文书确定的义务
	 */
	private String sxzx_duty;
	/**
	 * 履行情况
	 */
	private String sxzx_performance;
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
	/**
	 * FCI_CORNO serves as a key column of the insert and as the only condition of the delete.
	 */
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

	public String getSxzx_case_no(){
		return sxzx_case_no;
	}
	public void setSxzx_case_no(String sxzx_case_no){
		this.sxzx_case_no = sxzx_case_no;
	}

	public String getSxzx_court(){
		return sxzx_court;
	}
	public void setSxzx_court(String sxzx_court){
		this.sxzx_court = sxzx_court;
	}

	public String getSxzx_reg_date(){
		return sxzx_reg_date;
	}
	public void setSxzx_reg_date(String sxzx_reg_date){
		this.sxzx_reg_date = sxzx_reg_date;
	}

	public String getSxzx_duty(){
		return sxzx_duty;
	}
	public void setSxzx_duty(String sxzx_duty){
		this.sxzx_duty = sxzx_duty;
	}

	public String getSxzx_performance(){
		return sxzx_performance;
	}
	public void setSxzx_performance(String sxzx_performance){
		this.sxzx_performance = sxzx_performance;
	}

	private  String tableName = "credit_dishonesty";
	/**
	 * Only fields whose names contain sxzx_ decide whether the row has data; the rule and
	 * tableName fields themselves are skipped by name.
	 */
	private  String rule = "sxzx_";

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
	 * Text such as a duty description can hold quotes or backslashes; DetailBase doubles each one
	 * before wrapping the value in single quotes.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Throws NoDataException if FCI_CORNO is null.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
