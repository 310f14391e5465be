/*
 * Holds one asset-evaluation detail row (asset name, asset type, evaluated value, evaluation date,
 * sequence number and corporate customer number, all as strings) and renders it as SQL text
 * through the DetailBase helpers it inherits. The table name and field prefix start as
 * credit_evaluation and k_. Either can be replaced through its setter before toSqlString or
 * toDeleteSqlString runs, since both methods read the current values.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	评估价值明细
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Evaluation extends DetailBase{
	/**
	 * 资产名称
	 */
	private String k_asset_name;
	/**
	 * 资产类型
	 */
	private String k_asset_type;
	/**
	 * 评估价值
	 */
	private String k_eval_value;
	/**
	 * 评估日期
	 */
	private String k_eval_date;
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

	public String getK_asset_name(){
		return k_asset_name;
	}
	public void setK_asset_name(String k_asset_name){
		this.k_asset_name = k_asset_name;
	}

	public String getK_asset_type(){
		return k_asset_type;
	}
	public void setK_asset_type(String k_asset_type){
		this.k_asset_type = k_asset_type;
	}

	public String getK_eval_value(){
		return k_eval_value;
	}
	public void setK_eval_value(String k_eval_value){
		this.k_eval_value = k_eval_value;
	}

	public String getK_eval_date(){
		return k_eval_date;
	}
	public void setK_eval_date(String k_eval_date){
		this.k_eval_date = k_eval_date;
	}

	/**
	 * rule matches the k_ prefix of the four evaluation fields; seq_no and FCI_CORNO do not carry
	 * it.
	 */
	private  String tableName = "credit_evaluation";
	private  String rule = "k_";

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
	 * Passes only the table name and this object, not the prefix; any Exception from the inherited
	 * method reaches the caller.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
