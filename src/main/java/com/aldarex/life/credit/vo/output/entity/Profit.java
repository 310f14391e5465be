/*
 * Holds seven n_ String fields plus seq_no and FCI_CORNO, with accessors that keep amounts as text
 * and never validate them. The tableName and rule fields start as credit_profit and n_ and can be
 * changed per instance. toSqlString passes rule, this object and tableName to the inherited
 * DetailBase method, and toDeleteSqlString passes tableName and this object. Both read the fields
 * at call time.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	利润指标
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Profit extends DetailBase{
	/**
	 * 前年
	 */
	private String n_before_last_qmye;
	/**
	 * 项目名称
	 */
	private String n_cn_name;
	/**
	 * Uncommented, but stored and returned as plain text like its n_ neighbours.
	 */
	private String n_code;
	/**
	 * 当前
	 */
	private String n_current_qmye;
	/**
	 * 去年
	 */
	private String n_last_qmye;
	/**
	 * Same plain String handling as the other n_ amounts; null is kept as null.
	 */
	private String n_last_time_qmye;
	/**
	 * 序号
	 */
	private String n_ord;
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
	
	  
    public String getN_before_last_qmye(){
		return n_before_last_qmye;
	}
	public void setN_before_last_qmye(String n_before_last_qmye){
		this.n_before_last_qmye = n_before_last_qmye;
	}
	
    public String getN_cn_name(){
		return n_cn_name;
	}
	public void setN_cn_name(String n_cn_name){
		this.n_cn_name = n_cn_name;
	}
	
    public String getN_code(){
		return n_code;
	}
	public void setN_code(String n_code){
		this.n_code = n_code;
	}
	
    public String getN_current_qmye(){
		return n_current_qmye;
	}
	public void setN_current_qmye(String n_current_qmye){
		this.n_current_qmye = n_current_qmye;
	}
	
    public String getN_last_qmye(){
		return n_last_qmye;
	}
	public void setN_last_qmye(String n_last_qmye){
		this.n_last_qmye = n_last_qmye;
	}
	
    public String getN_last_time_qmye(){
		return n_last_time_qmye;
	}
	public void setN_last_time_qmye(String n_last_time_qmye){
		this.n_last_time_qmye = n_last_time_qmye;
	}
	
    public String getN_ord(){
		return n_ord;
	}
	public void setN_ord(String n_ord){
		this.n_ord = n_ord;
	}
	
	private  String tableName = "credit_profit";
	/**
	 * n_ord carries this prefix, while seq_no, which its comment describes in the same words, does
	 * not.
	 */
	private  String rule = "n_";
	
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
		// The rule value is not passed to this overload; only the table name and this object reach
		// the inherited method.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
