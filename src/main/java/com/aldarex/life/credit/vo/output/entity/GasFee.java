/*
 * A String-only record of seven s_ fields plus seq_no and FCI_CORNO, set and read through plain
 * accessors that neither validate nor convert, so year figures and times stay as the caller
 * supplied them. The instance fields tableName and rule default to credit_gasfee and s_.
 * toSqlString passes rule, this object and tableName to the inherited three-argument method.
 * toDeleteSqlString passes only tableName and this object. Both read the two fields at call time.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	燃气费 信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class GasFee extends DetailBase{
	/**
	 * 前年
	 */
	private String s_beforelastyear;
	/**
	 * 更新时间
	 */
	private String s_create_time;
	/**
	 * 当年
	 */
	private String s_curyear;
	/**
	 * 户号
	 */
	private String s_huh;
	/**
	 * 是否共享
	 */
	private String s_is_share;
	/**
	 * 去年
	 */
	private String s_lastyear;
	/**
	 * 最近月/月份
	 */
	private String s_max_month;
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
		// The field is assigned without this. because the parameter name differs from it by the
		// case of one letter, which Java treats as a distinct name.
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
	
  
    public String getS_beforelastyear(){
		return s_beforelastyear;
	}
	public void setS_beforelastyear(String s_beforelastyear){
		this.s_beforelastyear = s_beforelastyear;
	}
	
    public String getS_create_time(){
		return s_create_time;
	}
	public void setS_create_time(String s_create_time){
		this.s_create_time = s_create_time;
	}
	
    public String getS_curyear(){
		return s_curyear;
	}
	public void setS_curyear(String s_curyear){
		this.s_curyear = s_curyear;
	}
	
    public String getS_huh(){
		return s_huh;
	}
	public void setS_huh(String s_huh){
		this.s_huh = s_huh;
	}
	
    public String getS_is_share(){
		return s_is_share;
	}
	public void setS_is_share(String s_is_share){
		this.s_is_share = s_is_share;
	}
	
    public String getS_lastyear(){
		return s_lastyear;
	}
	public void setS_lastyear(String s_lastyear){
		this.s_lastyear = s_lastyear;
	}
	
    public String getS_max_month(){
		return s_max_month;
	}
	public void setS_max_month(String s_max_month){
		this.s_max_month = s_max_month;
	}
	
	/**
	 * Mutable per instance through setTableName and setRule, so two GasFee objects can target
	 * different names; the defaults apply until a setter is called.
	 */
	private  String tableName = "credit_gasfee";
	private  String rule = "s_";
	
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
		return   toDeleteSqlString(tableName, this);
	}
	 
}
