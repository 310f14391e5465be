/*
 * Holds one transfer record with four fields: recipient account, recipient name, amount and
 * remark. initFromMap fills it from a map of strings, and toKeyedCollection writes it back under
 * the same four keys. Only payAmount is converted, from a string to a BigDecimal; the other keys
 * are cast to String as they are.
 */
package com.aldarex.life.sujrb.file.upload;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.util.Map;

public class FileUploadBatchDTO {

	/**
	 * A missing or non-numeric payAmount is logged and thrown to the caller.
	 */
	public void initFromMap(Map inMap) throws TranFailException {
		try {
			this.recAccount = (String) inMap.get("recAccount");
			this.recAccountName = (String) inMap.get("recAccountName");
			// A missing key makes the constructor throw NullPointerException, and text such as
			// "abc" makes it throw NumberFormatException; "12.50" parses with scale 2.
			this.payAmount = new BigDecimal((String) inMap.get("payAmount"));
			this.payRem = (String) inMap.get("payRem");

		} catch (Exception e) {
			Trace.logError("LifeAction", "初始化Map数据", e);

			try {
				// Rethrowing inside a nested try sends the exception to the inner catch, which
				// logs it a second time and wraps it as TranFailException code EBLN0000 with the
				// original as cause.
				throw e;
			} catch (Exception e1) {
				Trace.logError("LifeAction", "初始化Map数据", e1);
				throw new TranFailException("EBLN0000", "初始化Map数据", e1);
			}
		}
	}

	public KeyedCollection toKeyedCollection() {
		KeyedCollection kc = new KeyedCollection();
		kc.put("recAccount", this.recAccount);
		kc.put("recAccountName", this.recAccountName);
		// The amount goes in as the parsed BigDecimal, not the input string, so readers of the
		// collection get a BigDecimal.
		kc.put("payAmount", this.payAmount);
		kc.put("payRem", this.payRem);
		return kc;

	}

	public String getRecAccount() {
		return recAccount;
	}

	public void setRecAccount(String recAccount) {
		this.recAccount = recAccount;
	}

	public String getRecAccountName() {
		return recAccountName;
	}

	public void setRecAccountName(String recAccountName) {
		this.recAccountName = recAccountName;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayRem() {
		return payRem;
	}

	public void setPayRem(String payRem) {
		this.payRem = payRem;
	}

	// 收款户账号
	private String recAccount;
	// 收款户户名
	private String recAccountName;
	// 交易金额
	private BigDecimal payAmount;
	// 附言
	private String payRem;
}
