/*
 * Holds one director or officer entry, a name and a position, for credit_director; the insert and
 * delete text is built by DetailBase.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	董监高
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Director extends DetailBase{
	/**
	 * 姓名
	 */
	private String c2_name;
	/**
	 * 职务
	 */
	private String c2_position;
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

	public String getC2_name(){
		return c2_name;
	}
	public void setC2_name(String c2_name){
		this.c2_name = c2_name;
	}

	public String getC2_position(){
		return c2_position;
	}
	public void setC2_position(String c2_position){
		this.c2_position = c2_position;
	}

	private  String tableName = "credit_director";
	/**
	 * c2_ keeps c2_name and c2_position as data columns; with a rule of c_ instead, neither would
	 * match, since both names contain c2_ and not c_.
	 */
	private  String rule = "c2_";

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
	 * Returns "" when neither the name nor the position is set.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
