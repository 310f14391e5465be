/*
 * Copies five String values between a Map and fields through initFromMap, and back out into a
 * KeyedCollection under the same keys through toKeyedCollection, with getAmount returning null. No
 * amount is parsed.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Both initFromMap and toKeyedCollection handle insurAmt and idelAmt, even though their accessors
 * are declared after getAmount.
 */
public class TransferRecord implements RecordInterface {

	private String orgCode;// csv文件中保存的是机构名称

	private String companyName;// 真正的机构代码

	/**
	 * The three amount fields are stored as given, with no arithmetic tying them together.
	 */
	private String usedAmt;// 已使用

	private String insurAmt;// 保证金

	private String idelAmt;// 可使用金额

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getUsedAmt() {
		return usedAmt;
	}

	public void setUsedAmt(String usedAmt) {
		this.usedAmt = usedAmt;
	}

	/**
	 * If usedAmt holds a non-String, orgCode and companyName are updated, usedAmt, insurAmt and
	 * idelAmt keep their prior values, and the error is only logged.
	 */
	@Override
	public void initFromMap(Map map) {
		try {
			setOrgCode((String) map.get("orgCode"));
			setCompanyName((String) map.get("companyName"));
			setUsedAmt((String) map.get("usedAmt"));
			setInsurAmt((String) map.get("insurAmt"));
			setIdelAmt((String) map.get("idelAmt"));

		} catch (Exception e) {
			Trace.logError("LifeFile", "LifeFile异常", e);
		}

	}

	@Override
	public KeyedCollection toKeyedCollection() {
		KeyedCollection item = new KeyedCollection();
		item.put("orgCode", getOrgCode());
		item.put("companyName", getCompanyName());
		item.put("usedAmt", getUsedAmt());
		item.put("insurAmt", getInsurAmt());
		item.put("idelAmt", getIdelAmt());
		return item;
	}

	@Override
	public BigDecimal getAmount() {
		return null;
	}

	public String getInsurAmt() {
		return insurAmt;
	}

	public void setInsurAmt(String insurAmt) {
		this.insurAmt = insurAmt;
	}

	public String getIdelAmt() {
		return idelAmt;
	}

	public void setIdelAmt(String idelAmt) {
		this.idelAmt = idelAmt;
	}

}
