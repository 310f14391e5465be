/*
 * Carries one unsettled-credit record in ten String fields named with the xdxx_ prefix, plus
 * seq_no and FCI_CORNO. It emits insert and delete SQL text for credit_unsettlecredit by calling
 * the DetailBase builders it inherits. The usual flow is to call the setters for the fields and
 * then one of the two SQL methods. Those methods pass the current tableName and rule, so changing
 * either through its setter redirects later calls. No method here checks that any field is set.
 */
package com.aldarex.life.credit.vo.output.entity;

/**
 * UnsettleCredit 数据表实体
 * 未结清信贷
 */
public class UnsettleCredit extends DetailBase {
	/**
	 * All ten data fields start with xdxx_, the five characters held in rule; for example
	 * xdxx_currency with its first five characters removed leaves currency.
	 */
	private String xdxx_currency;
	private String xdxx_data_time;
	private String xdxx_finance_no;
	private String xdxx_finance_type;
	private String xdxx_five_category;
	private String xdxx_guarantee_type;
	private String xdxx_loan_date_expire;
	private String xdxx_loan_date_send;
	private String xdxx_loan_num_balance;
	private String xdxx_ord_num;
	
	/**
	 * The only protected field in the class, which makes it directly reachable from subclasses and
	 * the package.
	 */
	protected String seq_no ;
	private String FCI_CORNO;
	
	public String getFCI_CORNO() {
		return FCI_CORNO;
	}
	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}
	public String getSeq_no() {
		return seq_no;
	}
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}
	public String getXdxx_currency() {
		return xdxx_currency;
	}
	public void setXdxx_currency(String xdxx_currency) {
		this.xdxx_currency = xdxx_currency;
	}
	public String getXdxx_data_time() {
		return xdxx_data_time;
	}
	public void setXdxx_data_time(String xdxx_data_time) {
		this.xdxx_data_time = xdxx_data_time;
	}
	public String getXdxx_finance_no() {
		return xdxx_finance_no;
	}
	public void setXdxx_finance_no(String xdxx_finance_no) {
		this.xdxx_finance_no = xdxx_finance_no;
	}
	public String getXdxx_finance_type() {
		return xdxx_finance_type;
	}
	public void setXdxx_finance_type(String xdxx_finance_type) {
		this.xdxx_finance_type = xdxx_finance_type;
	}
	public String getXdxx_five_category() {
		return xdxx_five_category;
	}
	public void setXdxx_five_category(String xdxx_five_category) {
		this.xdxx_five_category = xdxx_five_category;
	}
	public String getXdxx_guarantee_type() {
		return xdxx_guarantee_type;
	}
	public void setXdxx_guarantee_type(String xdxx_guarantee_type) {
		this.xdxx_guarantee_type = xdxx_guarantee_type;
	}
	public String getXdxx_loan_date_expire() {
		return xdxx_loan_date_expire;
	}
	public void setXdxx_loan_date_expire(String xdxx_loan_date_expire) {
		this.xdxx_loan_date_expire = xdxx_loan_date_expire;
	}
	public String getXdxx_loan_date_send() {
		return xdxx_loan_date_send;
	}
	public void setXdxx_loan_date_send(String xdxx_loan_date_send) {
		this.xdxx_loan_date_send = xdxx_loan_date_send;
	}
	public String getXdxx_loan_num_balance() {
		return xdxx_loan_num_balance;
	}
	public void setXdxx_loan_num_balance(String xdxx_loan_num_balance) {
		this.xdxx_loan_num_balance = xdxx_loan_num_balance;
	}
	public String getXdxx_ord_num() {
		return xdxx_ord_num;
	}
	public void setXdxx_ord_num(String xdxx_ord_num) {
		this.xdxx_ord_num = xdxx_ord_num;
	}
	/**
	 * Default target table, passed unchanged to both SQL methods unless replaced through
	 * setTableName.
	 */
	private String tableName="credit_unsettlecredit";
	/**
	 * Field prefix, five characters long here where most sibling entities use two or three, and
	 * likewise replaceable through setRule.
	 */
	private String rule="xdxx_";
	
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getRule() {
		return rule;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	
	@Override
	public String toSqlString() {
		// Passes the prefix, then this instance, then the table name, in the order the inherited
		// three-argument method expects.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// No prefix is supplied for deletion, only the table name and the instance, and any
		// exception raised by the base method reaches the caller.
		return toDeleteSqlString(this.tableName, this);
	}
}
