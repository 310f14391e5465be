/*
 * Holds four b2_ String fields plus seq_no and FCI_CORNO, stored and returned unchanged through
 * plain accessors. The tableName and rule fields default to credit_partner and b2_ and can be
 * replaced per instance. toSqlString and toDeleteSqlString read them at call time and delegate,
 * with this object, to inherited DetailBase overloads.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	合作方
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Partner extends DetailBase{
	/**
	 * Uncommented, yet like the other b2_ fields it is plain text, so no value range or format is
	 * checked.
	 */
	private String b2_controlling_share;
	/**
	 * 合作方名称
	 */
	private String b2_inv;
	/**
	 * 性质
	 */
	private String b2_invtype;
	/**
	 * 实缴资本
	 */
	private String b2_subconam;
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
	
	  
    public String getB2_controlling_share(){
		return b2_controlling_share;
	}
	public void setB2_controlling_share(String b2_controlling_share){
		this.b2_controlling_share = b2_controlling_share;
	}
	
    public String getB2_inv(){
		return b2_inv;
	}
	public void setB2_inv(String b2_inv){
		this.b2_inv = b2_inv;
	}
	
    public String getB2_invtype(){
		return b2_invtype;
	}
	public void setB2_invtype(String b2_invtype){
		this.b2_invtype = b2_invtype;
	}
	
    public String getB2_subconam(){
		return b2_subconam;
	}
	public void setB2_subconam(String b2_subconam){
		this.b2_subconam = b2_subconam;
	}
	
	private  String tableName = "credit_partner";
	private  String rule = "b2_";
	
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
		// Arguments go in the order rule, this object, tableName, matching the inherited
		// three-argument signature used by the other entity classes here.
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
	 
}
