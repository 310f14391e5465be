/*
 * Holds one record as nine String fields, each behind a plain getter and setter with no checks or
 * conversion, so null or empty values are stored as given. The fields tableName and rule start as
 * credit_filing and laxx_, and laxx_ is the prefix on seven of the data fields. toSqlString and
 * toDeleteSqlString read those two fields when they are called and pass them, along with this
 * object, to inherited DetailBase overloads. Each returns whatever the overload returns.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	立案信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Filing extends DetailBase{
	/**
	 * 立案金额
	 */
	private String laxx_case_create_amount;
	/**
	 * 立案时间
	 */
	private String laxx_case_create_date;
	/**
	 * 案件号
	 */
	private String laxx_case_no;
	/**
	 * 当事人身份
	 */
	private String laxx_case_person_state;
	/**
	 * 理赔事由
	 */
	private String laxx_case_reson;
	/**
	 * 案件状态
	 */
	private String laxx_case_status;
	/**
	 * 险种
	 */
	private String laxx_case_type;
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
	/**
	 * The parameter differs from the field only in the case of its first letter, and Java names
	 * are case-sensitive, so the bare FCI_CORNO assigned below is the field and no this. prefix is
	 * needed.
	 */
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
	
	  
    public String getLaxx_case_create_amount(){
		return laxx_case_create_amount;
	}
	public void setLaxx_case_create_amount(String laxx_case_create_amount){
		this.laxx_case_create_amount = laxx_case_create_amount;
	}
	
    public String getLaxx_case_create_date(){
		return laxx_case_create_date;
	}
	public void setLaxx_case_create_date(String laxx_case_create_date){
		this.laxx_case_create_date = laxx_case_create_date;
	}
	
    public String getLaxx_case_no(){
		return laxx_case_no;
	}
	public void setLaxx_case_no(String laxx_case_no){
		this.laxx_case_no = laxx_case_no;
	}
	
    public String getLaxx_case_person_state(){
		return laxx_case_person_state;
	}
	public void setLaxx_case_person_state(String laxx_case_person_state){
		this.laxx_case_person_state = laxx_case_person_state;
	}
	
    public String getLaxx_case_reson(){
		return laxx_case_reson;
	}
	public void setLaxx_case_reson(String laxx_case_reson){
		this.laxx_case_reson = laxx_case_reson;
	}
	
    public String getLaxx_case_status(){
		return laxx_case_status;
	}
	public void setLaxx_case_status(String laxx_case_status){
		this.laxx_case_status = laxx_case_status;
	}
	
    public String getLaxx_case_type(){
		return laxx_case_type;
	}
	public void setLaxx_case_type(String laxx_case_type){
		this.laxx_case_type = laxx_case_type;
	}
	
	/**
	 * Read on every call rather than fixed at construction, so a setTableName call redirects every
	 * later toSqlString and toDeleteSqlString on this instance.
	 */
	private  String tableName = "credit_filing";
	private  String rule = "laxx_";
	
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
		// Only the table name and this object are passed here, so a value given to setRule has no
		// effect on this call; any checked exception from the inherited overload propagates to the
		// caller.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
