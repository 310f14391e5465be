/*
 * Holds six String fields, all named with the o_ prefix, and unlike the other entity classes
 * alongside it has no seq_no or FCI_CORNO field. Values are stored exactly as set, so figures stay
 * as text and null passes straight through. toSqlString and toDeleteSqlString hand the tableName
 * and rule instance fields, with this object, to inherited DetailBase methods and return their
 * result.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	财务指标
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Finance extends DetailBase{
	/**
	 * 序号
	 */
	private String o_ord;
	/**
	 * 指标名称
	 */
	private String o_cn_name;
	/**
	 * Kept as text like the neighbouring index fields, so no parsing or rounding of the figure
	 * happens in this class.
	 */
	private String o_before_last_index;
	/**
	 * 上年指标
	 */
	private String o_last_index;
	/**
	 * 上年累计指标
	 */
	private String o_last_time_index;
	/**
	 * 本期指标
	 */
	private String o_current_index;
	  
    public String getO_ord(){
		return o_ord;
	}
	public void setO_ord(String o_ord){
		this.o_ord = o_ord;
	}
	
    public String getO_cn_name(){
		return o_cn_name;
	}
	public void setO_cn_name(String o_cn_name){
		this.o_cn_name = o_cn_name;
	}
	
    public String getO_before_last_index(){
		return o_before_last_index;
	}
	public void setO_before_last_index(String o_before_last_index){
		this.o_before_last_index = o_before_last_index;
	}
	
    public String getO_last_index(){
		return o_last_index;
	}
	public void setO_last_index(String o_last_index){
		this.o_last_index = o_last_index;
	}
	
    public String getO_last_time_index(){
		return o_last_time_index;
	}
	public void setO_last_time_index(String o_last_time_index){
		this.o_last_time_index = o_last_time_index;
	}
	
    public String getO_current_index(){
		return o_current_index;
	}
	public void setO_current_index(String o_current_index){
		this.o_current_index = o_current_index;
	}
	
	private  String tableName = "credit_finance";
	private  String rule = "o_";
	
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
	public  String toDeleteSqlString() throws Exception
	{
		// Rule is not passed to this overload, so only tableName and this object reach it; it
		// declares Exception, so callers must catch or rethrow.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
