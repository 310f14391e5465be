/*
 * Holds one lost-loan-customer row; DetailBase turns its z_ fields, with the key fields seq_no and
 * FCI_CORNO, into an insert for credit_corloscustom, and it deletes by FCI_CORNO.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	企业贷款流失客户信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class CorLosCustom extends DetailBase{
	/**
	 * 原贷款银行
	 */
	private String z_bank_name;
	/**
	 * 贷款金额
	 */
	private String z_loan_amount;
	/**
	 * 流失日期
	 */
	private String z_loss_date;
	/**
	 * 数据时间
	 */
	private String z_create_time;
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
	/**
	 * seq_no is declared in this class so that DetailBase, which scans only the getDeclaredFields
	 * of the runtime class, includes it as a column.
	 */
	public String getSeq_no()
	{
		return seq_no;
	}
	public void setSeq_no(String seq_no)
	{
		this.seq_no = seq_no;
	}

	public String getZ_bank_name(){
		return z_bank_name;
	}
	public void setZ_bank_name(String z_bank_name){
		this.z_bank_name = z_bank_name;
	}

	public String getZ_loan_amount(){
		return z_loan_amount;
	}
	public void setZ_loan_amount(String z_loan_amount){
		this.z_loan_amount = z_loan_amount;
	}

	public String getZ_loss_date(){
		return z_loss_date;
	}
	public void setZ_loss_date(String z_loss_date){
		this.z_loss_date = z_loss_date;
	}

	public String getZ_create_time(){
		return z_create_time;
	}
	public void setZ_create_time(String z_create_time){
		this.z_create_time = z_create_time;
	}

	private  String tableName = "credit_corloscustom";
	private  String rule = "z_";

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
	 * Example: z_bank_name set and FCI_CORNO "C1" give an insert with those two columns; seq_no is
	 * added only once it is set.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Throws NoDataException when FCI_CORNO is null, so setFCI_CORNO must be called first.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
