/*
 * Holds an organisation's identification details for real-name verification as a plain mutable
 * bean. Every field is a String that starts as null, and each accessor only reads or replaces its
 * own field.
 */
package com.aldarex.life.credit.vo.input;

public class AuthInfo {
	
	/**
     * 认证（实名制认证）内容---机构名称（必有字段）
     */
	private String corpName;
	
	/**
     * 认证（实名制认证）内容---组织机构代码
     */
	private String zzjgdm;
	
	/**
     * 认证（实名制认证）内容---统一社会信用代码（必有字段）
     */
	private String credit_code;
	
	/**
     * 认证（实名制认证）内容---工商注册号
     */
	private String reg_number;
	
	/**
     * 认证（实名制认证）内容---证件类型  	1=组织机构代码证； 2=营业执照；5=统一社会信用代码证
     */
	private String cardType;

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public String getZzjgdm() {
		return zzjgdm;
	}

	public void setZzjgdm(String zzjgdm) {
		this.zzjgdm = zzjgdm;
	}

	public String getCredit_code() {
		return credit_code;
	}

	public void setCredit_code(String credit_code) {
		this.credit_code = credit_code;
	}

	public String getReg_number() {
		return reg_number;
	}

	public void setReg_number(String reg_number) {
		this.reg_number = reg_number;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

    /**
     * Joins the fields as name=value pairs in a fixed order, with cardType second rather than in
     * declaration order. Unset fields print as null, for example
     * corpName=X,cardType=2,zzjgdm=null,credit_code=Y,reg_number=null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("corpName=");
        builder.append(corpName);
        builder.append(",cardType=");
        builder.append(cardType);
        builder.append(",zzjgdm=");
        builder.append(zzjgdm);
        builder.append(",credit_code=");
        builder.append(credit_code);
        builder.append(",reg_number=");
        builder.append(reg_number);
        return builder.toString();
    }
	
	
	
}
