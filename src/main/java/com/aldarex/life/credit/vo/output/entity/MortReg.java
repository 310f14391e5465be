/*
 * Carries ten dyxx_ String fields plus seq_no and FCI_CORNO, each with a plain getter and setter
 * that store the value unchanged, so amounts, areas and dates are never parsed or checked here.
 * Its tableName and rule fields, defaulting to credit_mortreg and dyxx_, are the only state the
 * two output methods read besides the object itself. toSqlString hands rule, this and tableName to
 * the inherited DetailBase method; toDeleteSqlString hands over tableName and this. Both return
 * what they receive back.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	抵押登记
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class MortReg extends DetailBase{
	/**
	 * 抵押物地址
	 */
	private String dyxx_address;
	/**
	 * 金额
	 */
	private String dyxx_amount;
	/**
	 * Uncommented, but handled like every other dyxx_ field: a String with a plain accessor pair.
	 */
	private String dyxx_bustype;
	/**
	 * 币种
	 */
	private String dyxx_currency;
	/**
	 * 抵押结束时间
	 */
	private String dyxx_enddate;
	/**
	 * 房屋面积（m2）
	 */
	private String dyxx_housearea;
	/**
	 * 土地面积（m2）
	 */
	private String dyxx_landarea;
	/**
	 * Same treatment as the other dyxx_ fields; its value is stored and returned unchanged.
	 */
	private String dyxx_mortga;
	/**
	 * 抵押开始时间
	 */
	private String dyxx_startdate;
	/**
	 * 证件号
	 */
	private String dyxx_warrnum;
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
		// Java distinguishes fCI_CORNO from FCI_CORNO by case, so the left side here is the field
		// and the right side the argument.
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
	
	  
    public String getDyxx_address(){
		return dyxx_address;
	}
	public void setDyxx_address(String dyxx_address){
		this.dyxx_address = dyxx_address;
	}
	
    public String getDyxx_amount(){
		return dyxx_amount;
	}
	public void setDyxx_amount(String dyxx_amount){
		this.dyxx_amount = dyxx_amount;
	}
	
    public String getDyxx_bustype(){
		return dyxx_bustype;
	}
	public void setDyxx_bustype(String dyxx_bustype){
		this.dyxx_bustype = dyxx_bustype;
	}
	
    public String getDyxx_currency(){
		return dyxx_currency;
	}
	public void setDyxx_currency(String dyxx_currency){
		this.dyxx_currency = dyxx_currency;
	}
	
    public String getDyxx_enddate(){
		return dyxx_enddate;
	}
	public void setDyxx_enddate(String dyxx_enddate){
		this.dyxx_enddate = dyxx_enddate;
	}
	
    public String getDyxx_housearea(){
		return dyxx_housearea;
	}
	public void setDyxx_housearea(String dyxx_housearea){
		this.dyxx_housearea = dyxx_housearea;
	}
	
    public String getDyxx_landarea(){
		return dyxx_landarea;
	}
	public void setDyxx_landarea(String dyxx_landarea){
		this.dyxx_landarea = dyxx_landarea;
	}
	
    public String getDyxx_mortga(){
		return dyxx_mortga;
	}
	public void setDyxx_mortga(String dyxx_mortga){
		this.dyxx_mortga = dyxx_mortga;
	}
	
    public String getDyxx_startdate(){
		return dyxx_startdate;
	}
	public void setDyxx_startdate(String dyxx_startdate){
		this.dyxx_startdate = dyxx_startdate;
	}
	
    public String getDyxx_warrnum(){
		return dyxx_warrnum;
	}
	public void setDyxx_warrnum(String dyxx_warrnum){
		this.dyxx_warrnum = dyxx_warrnum;
	}
	
	private  String tableName = "credit_mortreg";
	/**
	 * Matches the prefix on all ten dyxx_ fields, while seq_no and FCI_CORNO do not carry it.
	 */
	private  String rule = "dyxx_";
	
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
		// Passes no rule, only the table name and this object, and lets any exception from the
		// inherited overload reach the caller.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
