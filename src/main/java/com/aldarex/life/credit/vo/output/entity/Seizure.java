/*
 * Holds nine cfxx_ String fields plus seq_no and FCI_CORNO, each behind an accessor pair that
 * stores values unchanged, so dates, areas and document numbers are not parsed. tableName and rule
 * default to credit_Seizure and cfxx_. toSqlString and toDeleteSqlString read those two fields
 * when called and hand them, with this object, to inherited DetailBase overloads.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	查封信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Seizure extends DetailBase{
	/**
	 * 查封资产所在地
	 */
	private String cfxx_address;
	/**
	 * 业务类型
	 */
	private String cfxx_bustype;
	/**
	 * 解封执行文号
	 */
	private String cfxx_closecreno;
	/**
	 * 解封日期
	 */
	private String cfxx_corpclose;
	/**
	 * 执行文号
	 */
	private String cfxx_creno;
	/**
	 * 查封截止日期
	 */
	private String cfxx_enddate;
	/**
	 * 房屋面积(㎡)
	 */
	private String cfxx_housearea;
	/**
	 * 土地面积(㎡)
	 */
	private String cfxx_landarea;
	/**
	 * 查封开始日期
	 */
	private String cfxx_startdate;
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
		// Java treats fCI_CORNO and FCI_CORNO as different names, so this line assigns the
		// argument to the field without needing this.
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
	
	  
    public String getCfxx_address(){
		return cfxx_address;
	}
	public void setCfxx_address(String cfxx_address){
		this.cfxx_address = cfxx_address;
	}
	
    public String getCfxx_bustype(){
		return cfxx_bustype;
	}
	public void setCfxx_bustype(String cfxx_bustype){
		this.cfxx_bustype = cfxx_bustype;
	}
	
    public String getCfxx_closecreno(){
		return cfxx_closecreno;
	}
	public void setCfxx_closecreno(String cfxx_closecreno){
		this.cfxx_closecreno = cfxx_closecreno;
	}
	
    public String getCfxx_corpclose(){
		return cfxx_corpclose;
	}
	public void setCfxx_corpclose(String cfxx_corpclose){
		this.cfxx_corpclose = cfxx_corpclose;
	}
	
    public String getCfxx_creno(){
		return cfxx_creno;
	}
	public void setCfxx_creno(String cfxx_creno){
		this.cfxx_creno = cfxx_creno;
	}
	
    public String getCfxx_enddate(){
		return cfxx_enddate;
	}
	public void setCfxx_enddate(String cfxx_enddate){
		this.cfxx_enddate = cfxx_enddate;
	}
	
    public String getCfxx_housearea(){
		return cfxx_housearea;
	}
	public void setCfxx_housearea(String cfxx_housearea){
		this.cfxx_housearea = cfxx_housearea;
	}
	
    public String getCfxx_landarea(){
		return cfxx_landarea;
	}
	public void setCfxx_landarea(String cfxx_landarea){
		this.cfxx_landarea = cfxx_landarea;
	}
	
    public String getCfxx_startdate(){
		return cfxx_startdate;
	}
	public void setCfxx_startdate(String cfxx_startdate){
		this.cfxx_startdate = cfxx_startdate;
	}
	
	/**
	 * The mixed-case value is passed on exactly as written; nothing in this class changes its
	 * case.
	 */
	private  String tableName = "credit_Seizure";
	/**
	 * Every one of the nine cfxx_ fields starts with this prefix; seq_no and FCI_CORNO do not.
	 */
	private  String rule = "cfxx_";
	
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
		// Reads rule and tableName at call time, so values from earlier setter calls on this
		// instance are the ones used.
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		// Passes tableName and this object only; the declared Exception from the inherited
		// overload reaches the caller.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
