/*
 * Holds one detail row for a department found not to meet environmental-protection duties (data
 * time, determination time, inspection time, determining department, sequence number and corporate
 * customer number, all strings) and renders it as SQL through inherited DetailBase helpers. It
 * mirrors OtherBad field for field. It differs only in the k2_ prefix and the credit_unenvirom
 * table, both replaceable through setters.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	未履行环境保护责任的部门数量明细
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class UnEnvirom extends DetailBase{
	/**
	 * 数据时间
	 */
	private String k2_create_time;
	/**
	 * 认定时间
	 */
	private String k2_fzchrdsj;
	/**
	 * 检查时间
	 */
	private String k2_jcsj;
	/**
	 * 认定部门
	 */
	private String k2_rdbm;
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

	public String getK2_create_time(){
		return k2_create_time;
	}
	public void setK2_create_time(String k2_create_time){
		this.k2_create_time = k2_create_time;
	}

	public String getK2_fzchrdsj(){
		return k2_fzchrdsj;
	}
	public void setK2_fzchrdsj(String k2_fzchrdsj){
		this.k2_fzchrdsj = k2_fzchrdsj;
	}

	public String getK2_jcsj(){
		return k2_jcsj;
	}
	public void setK2_jcsj(String k2_jcsj){
		this.k2_jcsj = k2_jcsj;
	}

	public String getK2_rdbm(){
		return k2_rdbm;
	}
	public void setK2_rdbm(String k2_rdbm){
		this.k2_rdbm = k2_rdbm;
	}

	/**
	 * rule equals the k2_ prefix of the four record fields; seq_no and FCI_CORNO lack it.
	 */
	private  String tableName = "credit_unenvirom";
	private  String rule = "k2_";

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
	 * Reads rule and tableName at call time and hands both, with this object, to the DetailBase
	 * overload.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
