/*
 * Holds one related-guarantee detail row (guarantee start and due dates, guaranteed company,
 * guarantee amount, financial institution, sequence number and corporate customer number) and
 * renders it as SQL text through inherited DetailBase helpers. Every value, the amount included,
 * is kept as a string. The table name credit_gpdb and the prefix gpdb_ are defaults that can be
 * replaced through setters before either SQL method is called.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	关联担保
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Gpdb extends DetailBase{
	/**
	 * 担保起始日
	 */
	private String gpdb_actv_dt;
	/**
	 * 被担保企业名称
	 */
	private String gpdb_assure_corp_name;
	/**
	 * 担保金额
	 */
	private String gpdb_assure_prcp;
	/**
	 * 金融机构
	 */
	private String gpdb_bank_name;
	/**
	 * 担保到期日
	 */
	private String gpdb_last_due_dt;
	/**
	 * 序号
	 */
	protected String seq_no;
	/**
	 * 企业客户号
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

	public String getGpdb_actv_dt(){
		return gpdb_actv_dt;
	}
	public void setGpdb_actv_dt(String gpdb_actv_dt){
		this.gpdb_actv_dt = gpdb_actv_dt;
	}

	public String getGpdb_assure_corp_name(){
		return gpdb_assure_corp_name;
	}
	public void setGpdb_assure_corp_name(String gpdb_assure_corp_name){
		this.gpdb_assure_corp_name = gpdb_assure_corp_name;
	}

	public String getGpdb_assure_prcp(){
		return gpdb_assure_prcp;
	}
	public void setGpdb_assure_prcp(String gpdb_assure_prcp){
		this.gpdb_assure_prcp = gpdb_assure_prcp;
	}

	public String getGpdb_bank_name(){
		return gpdb_bank_name;
	}
	public void setGpdb_bank_name(String gpdb_bank_name){
		this.gpdb_bank_name = gpdb_bank_name;
	}

	public String getGpdb_last_due_dt(){
		return gpdb_last_due_dt;
	}
	public void setGpdb_last_due_dt(String gpdb_last_due_dt){
		this.gpdb_last_due_dt = gpdb_last_due_dt;
	}

	/**
	 * rule equals the gpdb_ prefix shared by the five guarantee fields; seq_no and FCI_CORNO lack
	 * it.
	 */
	private  String tableName = "credit_gpdb";
	private  String rule = "gpdb_";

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
	/**
	 * Reads rule and tableName at call time, so a setter call made earlier changes what the
	 * DetailBase overload receives along with this object.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
