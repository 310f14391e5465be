/*
 * Holds one case-closing row for credit_closing; toSqlString and toDeleteSqlString hand the table
 * name, the jaxx_ rule and this object to DetailBase, which reads values by reflection from the
 * fields this class declares.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	结案信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Closing extends DetailBase{
	/**
	 * 案件号
	 */
	private String jaxx_case_no;
	/**
	 * 险种
	 */
	private String jaxx_case_type;
	/**
	 * 结案金额
	 */
	private String jaxx_case_close_amount;
	/**
	 * 结案时间
	 */
	private String jaxx_case_close_date;
	/**
	 * 案件状态
	 */
	private String jaxx_case_status;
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

	public String getJaxx_case_no(){
		return jaxx_case_no;
	}
	public void setJaxx_case_no(String jaxx_case_no){
		this.jaxx_case_no = jaxx_case_no;
	}

	public String getJaxx_case_type(){
		return jaxx_case_type;
	}
	public void setJaxx_case_type(String jaxx_case_type){
		this.jaxx_case_type = jaxx_case_type;
	}

	public String getJaxx_case_close_amount(){
		return jaxx_case_close_amount;
	}
	public void setJaxx_case_close_amount(String jaxx_case_close_amount){
		this.jaxx_case_close_amount = jaxx_case_close_amount;
	}

	public String getJaxx_case_close_date(){
		return jaxx_case_close_date;
	}
	public void setJaxx_case_close_date(String jaxx_case_close_date){
		this.jaxx_case_close_date = jaxx_case_close_date;
	}

	public String getJaxx_case_status(){
		return jaxx_case_status;
	}
	public void setJaxx_case_status(String jaxx_case_status){
		this.jaxx_case_status = jaxx_case_status;
	}

	private  String tableName = "credit_closing";
	/**
	 * Fields match when their names contain this text, not only when they start with it; seq_no
	 * and FCI_CORNO are added in any case.
	 */
	private  String rule = "jaxx_";

	public String getTableName()
	{
		return tableName;
	}
	/**
	 * The same name serves both the insert and the delete.
	 */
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
	 * Null fields are left out, and empty strings are written as '' but do not on their own make
	 * the row count as having data.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Builds a delete from credit_closing where FCI_CORNO equals the quoted value; a null
	 * FCI_CORNO makes DetailBase throw NoDataException.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
