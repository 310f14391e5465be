/*
 * Holds one other-bad-record detail row (data time, determination time, inspection time,
 * determining department, sequence number and corporate customer number, all strings) and renders
 * it as SQL through inherited DetailBase helpers. Its fields have the same shape as UnEnvirom's.
 * Only the k3_ prefix and the credit_otherbad table set it apart, and both can be replaced through
 * setters.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	其他不良记录明细
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class OtherBad extends DetailBase{
	/**
	 * 数据时间
	 */
	private String k3_create_time;
	/**
	 * 认定时间
	 */
	private String k3_fzchrdsj;
	/**
	 * 检查时间
	 */
	private String k3_jcsj;
	/**
	 * 认定部门
	 */
	private String k3_rdbm;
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

	public String getK3_create_time(){
		return k3_create_time;
	}
	public void setK3_create_time(String k3_create_time){
		this.k3_create_time = k3_create_time;
	}

	public String getK3_fzchrdsj(){
		return k3_fzchrdsj;
	}
	public void setK3_fzchrdsj(String k3_fzchrdsj){
		this.k3_fzchrdsj = k3_fzchrdsj;
	}

	public String getK3_jcsj(){
		return k3_jcsj;
	}
	public void setK3_jcsj(String k3_jcsj){
		this.k3_jcsj = k3_jcsj;
	}

	public String getK3_rdbm(){
		return k3_rdbm;
	}
	public void setK3_rdbm(String k3_rdbm){
		this.k3_rdbm = k3_rdbm;
	}

	/**
	 * rule equals the k3_ prefix of the four record fields; seq_no and FCI_CORNO lack it.
	 */
	private  String tableName = "credit_otherbad";
	private  String rule = "k3_";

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
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Only the table name and this object reach the inherited method; the prefix is not passed,
	 * and any Exception propagates.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
