/*
 * Holds one electricity-bill row for credit_electfee: an account number, a sharing flag, yearly
 * figures and the latest month, all as strings. DetailBase builds its insert from the r_ fields
 * and its delete from FCI_CORNO.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	电费缴纳情况
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class ElectFee extends DetailBase{
	/**
	 * 前年
	 */
	private String r_beforelastyear;
	/**
	 * 数据时间
	 */
	private String r_create_time;
	/**
	 * 今年
	 */
	private String r_curyear;
	/**
	 * 是否共用户号
	 */
	private String r_is_share;
	/**
	 * 去年
	 */
	private String r_lastyear;
	/**
	 * 最大月份
	 */
	private String r_max_month;
	/**
	 * 户号
	 */
	private String r_zhh;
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

	public String getR_beforelastyear(){
		return r_beforelastyear;
	}
	public void setR_beforelastyear(String r_beforelastyear){
		this.r_beforelastyear = r_beforelastyear;
	}

	public String getR_create_time(){
		return r_create_time;
	}
	public void setR_create_time(String r_create_time){
		this.r_create_time = r_create_time;
	}

	public String getR_curyear(){
		return r_curyear;
	}
	public void setR_curyear(String r_curyear){
		this.r_curyear = r_curyear;
	}

	public String getR_is_share(){
		return r_is_share;
	}
	public void setR_is_share(String r_is_share){
		this.r_is_share = r_is_share;
	}

	public String getR_lastyear(){
		return r_lastyear;
	}
	public void setR_lastyear(String r_lastyear){
		this.r_lastyear = r_lastyear;
	}

	public String getR_max_month(){
		return r_max_month;
	}
	public void setR_max_month(String r_max_month){
		this.r_max_month = r_max_month;
	}

	public String getR_zhh(){
		return r_zhh;
	}
	public void setR_zhh(String r_zhh){
		this.r_zhh = r_zhh;
	}

	/**
	 * Changing this through setTableName redirects both statements.
	 */
	private  String tableName = "credit_electfee";
	/**
	 * A short fragment like r_ matches any field name that contains it anywhere; every data field
	 * here starts with it, and seq_no and FCI_CORNO do not contain it.
	 */
	private  String rule = "r_";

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
	 * Null values are skipped, and the result is "" unless at least one r_ field has non-empty
	 * text, such as r_curyear set to "1200".
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Passes on NoDataException for a null FCI_CORNO and any exception raised while reading that
	 * field.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
