/*
 * Holds six a2_ String fields plus seq_no and FCI_CORNO, each set and read through accessors that
 * store values as given, including null. tableName and rule, defaulting to credit_productcheck and
 * a2_, are instance state that a caller may replace before output. toSqlString and
 * toDeleteSqlString delegate to inherited DetailBase overloads with those values and this object,
 * and return the result.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	产品抽检
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class ProductCheck extends DetailBase{
	/**
	 * 不合格项目
	 */
	private String a2_bhgxm;
	/**
	 * 抽检时间
	 */
	private String a2_ccsj;
	/**
	 * 抽检结果
	 */
	private String a2_cjjg;
	/**
	 * 产品名称
	 */
	private String a2_cpmc;
	/**
	 * 经营记录单位
	 */
	private String a2_jyjl;
	/**
	 * 上报部门
	 */
	private String a2_shangb;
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
	
	  
    public String getA2_bhgxm(){
		return a2_bhgxm;
	}
	public void setA2_bhgxm(String a2_bhgxm){
		this.a2_bhgxm = a2_bhgxm;
	}
	
    public String getA2_ccsj(){
		return a2_ccsj;
	}
	public void setA2_ccsj(String a2_ccsj){
		this.a2_ccsj = a2_ccsj;
	}
	
    public String getA2_cjjg(){
		return a2_cjjg;
	}
	public void setA2_cjjg(String a2_cjjg){
		this.a2_cjjg = a2_cjjg;
	}
	
    public String getA2_cpmc(){
		return a2_cpmc;
	}
	public void setA2_cpmc(String a2_cpmc){
		this.a2_cpmc = a2_cpmc;
	}
	
    public String getA2_jyjl(){
		return a2_jyjl;
	}
	public void setA2_jyjl(String a2_jyjl){
		this.a2_jyjl = a2_jyjl;
	}
	
    public String getA2_shangb(){
		return a2_shangb;
	}
	public void setA2_shangb(String a2_shangb){
		this.a2_shangb = a2_shangb;
	}
	
	
	private  String tableName = "credit_productcheck";
	/**
	 * All six a2_ fields begin with this prefix; seq_no and FCI_CORNO are the two fields without
	 * it.
	 */
	private  String rule = "a2_";
	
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
		// Needs only the table name and this object; the checked Exception it declares comes from
		// the inherited overload and must be handled by the caller.
		return   toDeleteSqlString(tableName, this);
	}
	 
}
