/*
 * Holds a payee account, an account name and an amount, each with its own label text, plus an
 * image type. Every getter and setter reads or writes one field with no checks. The six strings
 * and the type match the values and labels that the eight-argument VerifyImage constructor
 * accepts.
 */
package com.aldarex.life.image;

/**
 * <p>
 * Title:带账户信息的图像内容数据 </p>
 *
 */
public class VerifyImageContentSrc {
  
  /**
   * 收款账号
   */
  private String recActField;

  /**
   * 收款账号描述
   */
  private String recActDescField;
  
  /**
   * 收款账户名
   */
  private String recActNameField;

  /**
   * 收款账户名描述
   */
  private String recActNameDescField;  

  /**
   * 交易金额
   */
  private String amountField;

  /**
   * 交易金额描述
   */
  private String amountDescField;
  
  /**
   * 类型
   */
  private String type = "1";
  
  /**
   * Defaults to "1", which VerifyImage.getImage treats as the image with account details; that
   * method recognizes only "0" and "1".
   */
  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getRecActField() {
    return recActField;
  }

  public void setRecActField(String recActField) {
    this.recActField = recActField;
  }

  public String getRecActNameField() {
    return recActNameField;
  }

  public void setRecActNameField(String recActNameField) {
    this.recActNameField = recActNameField;
  }

  public String getAmountField() {
    return amountField;
  }

  public void setAmountField(String amountField) {
    this.amountField = amountField;
  }

  public String getRecActDescField() {
    return recActDescField;
  }

  public void setRecActDescField(String recActDescField) {
    this.recActDescField = recActDescField;
  }

  public String getRecActNameDescField() {
    return recActNameDescField;
  }

  public void setRecActNameDescField(String recActNameDescField) {
    this.recActNameDescField = recActNameDescField;
  }

  public String getAmountDescField() {
    return amountDescField;
  }

  public void setAmountDescField(String amountDescField) {
    this.amountDescField = amountDescField;
  }

}
