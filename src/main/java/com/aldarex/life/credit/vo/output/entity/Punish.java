/*
 * Stores seven i_ String fields plus seq_no and FCI_CORNO, set and read without checks, so dates
 * and document numbers stay exactly as supplied. The instance fields tableName and rule default to
 * credit_punish and i_. toSqlString and toDeleteSqlString read them when called and pass them,
 * with this object, to inherited DetailBase overloads. Each returns the string those overloads
 * produce.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	行政处罚
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Punish extends DetailBase{
	/**
	 * 更新时间
	 */
	private String i_create_time;
	/**
	 * 违法行为
	 */
	private String i_illegal_act;
	/**
	 * 处罚主要内容
	 */
	private String i_pun_content;
	/**
	 * 处罚决定文号
	 */
	private String i_pun_deci;
	/**
	 * 处罚时间
	 */
	private String i_pun_time;
	/**
	 * 处罚类型
	 */
	private String i_pun_type;
	/**
	 * 营业税税款所属日
	 */
	private String i_skssqsr;
	/**
	 * 序号
	 */
	protected String seq_no;
	/**
	 * 保险登记号
	 */
	private String FCI_CORNO;
	  
	public String getFCI_CORNO()
	{
		return FCI_CORNO;
	}
	public void setFCI_CORNO(String fCI_CORNO)
	{
		// The bare name is the field, because the parameter differs from it in the case of its
		// first letter and Java names are case-sensitive.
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
	
	  
    public String getI_create_time(){
		return i_create_time;
	}
	public void setI_create_time(String i_create_time){
		this.i_create_time = i_create_time;
	}
	
    public String getI_illegal_act(){
		return i_illegal_act;
	}
	public void setI_illegal_act(String i_illegal_act){
		this.i_illegal_act = i_illegal_act;
	}
	
    public String getI_pun_content(){
		return i_pun_content;
	}
	public void setI_pun_content(String i_pun_content){
		this.i_pun_content = i_pun_content;
	}
	
    public String getI_pun_deci(){
		return i_pun_deci;
	}
	public void setI_pun_deci(String i_pun_deci){
		this.i_pun_deci = i_pun_deci;
	}
	
    public String getI_pun_time(){
		return i_pun_time;
	}
	public void setI_pun_time(String i_pun_time){
		this.i_pun_time = i_pun_time;
	}
	
    public String getI_pun_type(){
		return i_pun_type;
	}
	public void setI_pun_type(String i_pun_type){
		this.i_pun_type = i_pun_type;
	}
	
    public String getI_skssqsr(){
		return i_skssqsr;
	}
	public void setI_skssqsr(String i_skssqsr){
		this.i_skssqsr = i_skssqsr;
	}
	
	private  String tableName = "credit_punish";
	/**
	 * Shared by all seven i_ fields; seq_no and FCI_CORNO are named without it.
	 */
	private  String rule = "i_";
	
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
		// Omits rule and passes only tableName and this object; an exception from the inherited
		// call propagates through the throws clause.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
