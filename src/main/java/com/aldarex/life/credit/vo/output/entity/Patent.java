/*
 * Stores four j_ String fields plus seq_no and FCI_CORNO, with getters and setters that do no
 * validation, so dates and numbers stay as text. tableName and rule default to credit_patent and
 * j_. toSqlString and toDeleteSqlString pass these, read when called, along with this object to
 * inherited DetailBase methods.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	专利
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Patent extends DetailBase{
	/**
	 * 专利名称
	 */
	private String j_name;
	/**
	 * 授权公告号
	 */
	private String j_pat_cert_no;
	/**
	 * 授权公告日期
	 */
	private String j_pat_date;
	/**
	 * 专利类型
	 */
	private String j_pat_type;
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
		// The parameter's first letter is lowercase and the field's is not, so this bare name
		// resolves to the field.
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
	
	  
    public String getJ_name(){
		return j_name;
	}
	public void setJ_name(String j_name){
		this.j_name = j_name;
	}
	
    public String getJ_pat_cert_no(){
		return j_pat_cert_no;
	}
	public void setJ_pat_cert_no(String j_pat_cert_no){
		this.j_pat_cert_no = j_pat_cert_no;
	}
	
    public String getJ_pat_date(){
		return j_pat_date;
	}
	public void setJ_pat_date(String j_pat_date){
		this.j_pat_date = j_pat_date;
	}
	
    public String getJ_pat_type(){
		return j_pat_type;
	}
	public void setJ_pat_type(String j_pat_type){
		this.j_pat_type = j_pat_type;
	}
	
	private  String tableName = "credit_patent";
	private  String rule = "j_";
	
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
		// Rule is not passed to this overload, so changing it through setRule affects only
		// toSqlString; declared exceptions propagate unchanged.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
