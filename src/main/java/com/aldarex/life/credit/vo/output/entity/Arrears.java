/*
 * Holds one tax-arrears row for the credit_arrears table and builds its SQL through DetailBase:
 * the insert takes every String field whose name contains h_, plus seq_no and FCI_CORNO, while
 * tableName and rule never become columns.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	拖欠税款记录(欠缴信息)
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Arrears extends DetailBase{
	/**
	 * 欠缴税种
	 */
	private String h_tax_type;
	/**
	 * 欠缴金额
	 */
	private String h_arrears_amount;
	/**
	 * 欠缴日期
	 */
	private String h_arrears_date;
	/**
	 * 数据时间
	 */
	private String h_create_time;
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

	public String getH_tax_type(){
		return h_tax_type;
	}
	public void setH_tax_type(String h_tax_type){
		this.h_tax_type = h_tax_type;
	}

	public String getH_arrears_amount(){
		return h_arrears_amount;
	}
	public void setH_arrears_amount(String h_arrears_amount){
		this.h_arrears_amount = h_arrears_amount;
	}

	public String getH_arrears_date(){
		return h_arrears_date;
	}
	public void setH_arrears_date(String h_arrears_date){
		this.h_arrears_date = h_arrears_date;
	}

	public String getH_create_time(){
		return h_create_time;
	}
	public void setH_create_time(String h_create_time){
		this.h_create_time = h_create_time;
	}

	private  String tableName = "credit_arrears";
	/**
	 * Changing the rule changes which fields count as data; an empty rule makes every field a data
	 * column.
	 */
	private  String rule = "h_";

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
	 * Example: with only h_tax_type and FCI_CORNO set, both appear as quoted values; with only
	 * FCI_CORNO set, the result is "" because no h_ field holds text.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
