/*
 * Holds one outstanding-discount row for credit_discount: institution, currency, balance, dates
 * and an ordinal, all as text; DetailBase reads these fields by reflection to build its insert and
 * delete.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * @description:	未结清贴现信息
 * @see: 	com.aldarex.life.credit.vo.output.entity
 */
public class Discount extends DetailBase{
	/**
	 * 序号
	 */
	private String txxx_ord_num;
	/**
	 * 金融机构
	 */
	private String txxx_finance_no;
	/**
	 * 币种
	 */
	private String txxx_currency;
	/**
	 * 贴现余额
	 */
	private String txxx_balance;
	/**
	 * 贴现日期
	 */
	private String txxx_date_send;
	/**
	 * 到期日期
	 */
	private String txxx_date_expire;
	/**
	 * 数据时间
	 */
	private String txxx_data_time;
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

	/**
	 * txxx_ord_num is a data column under the txxx_ rule, separate from the key column seq_no.
	 */
	public String getTxxx_ord_num(){
		return txxx_ord_num;
	}
	public void setTxxx_ord_num(String txxx_ord_num){
		this.txxx_ord_num = txxx_ord_num;
	}

	public String getTxxx_finance_no(){
		return txxx_finance_no;
	}
	public void setTxxx_finance_no(String txxx_finance_no){
		this.txxx_finance_no = txxx_finance_no;
	}

	public String getTxxx_currency(){
		return txxx_currency;
	}
	public void setTxxx_currency(String txxx_currency){
		this.txxx_currency = txxx_currency;
	}

	public String getTxxx_balance(){
		return txxx_balance;
	}
	public void setTxxx_balance(String txxx_balance){
		this.txxx_balance = txxx_balance;
	}

	public String getTxxx_date_send(){
		return txxx_date_send;
	}
	public void setTxxx_date_send(String txxx_date_send){
		this.txxx_date_send = txxx_date_send;
	}

	public String getTxxx_date_expire(){
		return txxx_date_expire;
	}
	public void setTxxx_date_expire(String txxx_date_expire){
		this.txxx_date_expire = txxx_date_expire;
	}

	public String getTxxx_data_time(){
		return txxx_data_time;
	}
	public void setTxxx_data_time(String txxx_data_time){
		this.txxx_data_time = txxx_data_time;
	}

	private  String tableName = "credit_discount";
	/**
	 * A rule may hold several comma-separated fragments, and a field matches if its name contains
	 * any non-blank one, so "txxx_,seq" would also make seq_no a data column.
	 */
	private  String rule = "txxx_";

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
	 * Example: only txxx_balance set to "100" and FCI_CORNO set to "C1" give an insert into
	 * credit_discount with those two columns and the values '100' and 'C1'; quotes inside values
	 * are doubled.
	 */
	public String toSqlString(){
		return super.toSqlString(rule, this , tableName );
	}
	/**
	 * Uses the current tableName, so a value set through setTableName also redirects the delete.
	 */
	public  String toDeleteSqlString() throws Exception
	{
		return   toDeleteSqlString(tableName, this);
	}
}
