/*
 * Holds one social record as String fields and produces insert and delete SQL text for the
 * credit_social table by handing itself to the inherited DetailBase builders. Callers fill the
 * fields through the setters and then call toSqlString or toDeleteSqlString. Both overrides read
 * tableName and rule when they are called, so a value changed through those setters applies from
 * the next call on.
 */
package com.aldarex.life.credit.vo.output.entity;

/**social social数据表实体
*/
public class Social extends DetailBase {

	/**
	 * All six data fields begin with b_, the same text held in rule, while seq_no and FCI_CORNO
	 * below carry no such prefix.
	 */
	private String b_amount;
	private String b_deposit_month;
	private String b_deposit_propor;
	private String b_person_num;
	private String b_sbje;
	private String b_sbrs;
	
	/**
	 * Declared protected rather than private like the other fields, so subclasses and classes in
	 * this package can reach it directly.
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

	public String getB_amount() {
        return b_amount;
    }
    public void setB_amount(String b_amount) {
        this.b_amount = b_amount;
    }
    public String getB_deposit_month() {
        return b_deposit_month;
    }
    public void setB_deposit_month(String b_deposit_month) {
        this.b_deposit_month = b_deposit_month;
    }
    public String getB_deposit_propor() {
        return b_deposit_propor;
    }
    public void setB_deposit_propor(String b_deposit_propor) {
        this.b_deposit_propor = b_deposit_propor;
    }
    public String getB_person_num() {
        return b_person_num;
    }
    public void setB_person_num(String b_person_num) {
        this.b_person_num = b_person_num;
    }
    public String getB_sbje() {
        return b_sbje;
    }
    public void setB_sbje(String b_sbje) {
        this.b_sbje = b_sbje;
    }
    public String getB_sbrs() {
        return b_sbrs;
    }
    public void setB_sbrs(String b_sbrs) {
        this.b_sbrs = b_sbrs;
    }
    /**
     * These defaults go to the base builders unchanged unless replaced through the setters below.
     */
    private String tableName = "credit_social";
	private String rule = "b_";
	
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
		// Passes the prefix first, then this instance, then the table name, in the order the
		// inherited three-argument overload takes them.
		return super.toSqlString(this.rule,this, this.tableName);
	}
	@Override
	public String toDeleteSqlString() throws Exception {
		// No prefix is passed here, only the table name and this instance, and any exception from
		// the inherited method propagates to the caller.
		return toDeleteSqlString(this.tableName, this);
	}
}
