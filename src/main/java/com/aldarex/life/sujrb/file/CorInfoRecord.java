/*
 * Holds one organization registration record of twenty-three String fields and converts it between
 * a raw Map and a KeyedCollection for RecordInterface. initFromMap reads each field from the key
 * spelled exactly like it. toKeyedCollection writes the same keys in the same order, so a map read
 * in can be exported with identical keys. Every value is kept as a plain string, including the
 * registration date and registered capital, with no parsing or checks.
 */
package com.aldarex.life.sujrb.file;

import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.Trace;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Implements RecordInterface as a flat set of strings. Every accessor below is a plain get or set
 * with no validation, so any value, null included, can be stored.
 */
public class CorInfoRecord implements RecordInterface {
	private String pci_namecn;// 组织机构中文名称
	private String pci_regdate;// 注册登记日期
	private String pci_address;// 组织机构地址
	private String pci_regcapical;// 注册资本
	private String orgcode;// 组织机构代码
	private String pci_financeno;// 金融许可证号码
	
	private String pci_belongtype;// 所属行业类型
	private String pci_legal;// 法人领导名称
	private String pci_phone;// 法人、领导联系电话
	private String pci_email;// 法人、领导电子邮件
	private String pci_con1name;// 总机构人员姓名
	private String pci_con1tele;// 总机构人员手机
	private String cellFlag;// 总机构人手机是否为一账通手机号
	private String pci_con1email;// 总机构人员邮箱
	private String pci_con1qq;// 总机构人员QQ/MSN

	/**
	 * This field and fcf_type have no inline description. They are copied only under the keys
	 * pci_desc and fcf_type.
	 */
	private String pci_desc;
	private String fcf_type;
	private String pci_branchno;// 分行号
	private String pci_state;// 状态
	private String pci_pwd;// 登录密码
	
	private String remark;/**备注*/
	private String branchName;/**所属分行*/
	private String companyType;/**单位分类*/
	
	

	public String getCompanyType() {
		return companyType;
	}

	public void setCompanyType(String companyType) {
		this.companyType = companyType;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCellFlag() {
		return cellFlag;
	}

	public void setCellFlag(String cellFlag) {
		this.cellFlag = cellFlag;
	}

	public String getPci_namecn() {
		return pci_namecn;
	}

	public void setPci_namecn(String pci_namecn) {
		this.pci_namecn = pci_namecn;
	}

	public String getPci_regdate() {
		return pci_regdate;
	}

	public void setPci_regdate(String pci_regdate) {
		this.pci_regdate = pci_regdate;
	}

	public String getPci_address() {
		return pci_address;
	}

	public void setPci_address(String pci_address) {
		this.pci_address = pci_address;
	}

	public String getPci_regcapical() {
		return pci_regcapical;
	}

	public void setPci_regcapical(String pci_regcapical) {
		this.pci_regcapical = pci_regcapical;
	}

	public String getOrgcode() {
		return orgcode;
	}

	public void setOrgcode(String orgcode) {
		this.orgcode = orgcode;
	}

	public String getPci_financeno() {
		return pci_financeno;
	}

	public void setPci_financeno(String pci_financeno) {
		this.pci_financeno = pci_financeno;
	}

	public String getPci_belongtype() {
		return pci_belongtype;
	}

	public void setPci_belongtype(String pci_belongtype) {
		this.pci_belongtype = pci_belongtype;
	}

	public String getPci_legal() {
		return pci_legal;
	}

	public void setPci_legal(String pci_legal) {
		this.pci_legal = pci_legal;
	}

	public String getPci_phone() {
		return pci_phone;
	}

	public void setPci_phone(String pci_phone) {
		this.pci_phone = pci_phone;
	}

	public String getPci_email() {
		return pci_email;
	}

	public void setPci_email(String pci_email) {
		this.pci_email = pci_email;
	}

	public String getPci_con1name() {
		return pci_con1name;
	}

	public void setPci_con1name(String pci_con1name) {
		this.pci_con1name = pci_con1name;
	}

	public String getPci_con1tele() {
		return pci_con1tele;
	}

	public void setPci_con1tele(String pci_con1tele) {
		this.pci_con1tele = pci_con1tele;
	}

	public String getPci_con1email() {
		return pci_con1email;
	}

	public void setPci_con1email(String pci_con1email) {
		this.pci_con1email = pci_con1email;
	}

	public String getPci_con1qq() {
		return pci_con1qq;
	}

	public void setPci_con1qq(String pci_con1qq) {
		this.pci_con1qq = pci_con1qq;
	}

	public String getPci_desc() {
		return pci_desc;
	}

	public void setPci_desc(String pci_desc) {
		this.pci_desc = pci_desc;
	}

	public String getFcf_type() {
		return fcf_type;
	}

	public void setFcf_type(String fcf_type) {
		this.fcf_type = fcf_type;
	}

	public String getPci_branchno() {
		return pci_branchno;
	}

	public void setPci_branchno(String pci_branchno) {
		this.pci_branchno = pci_branchno;
	}

	public String getPci_state() {
		return pci_state;
	}

	public void setPci_state(String pci_state) {
		this.pci_state = pci_state;
	}

	public String getPci_pwd() {
		return pci_pwd;
	}

	public void setPci_pwd(String pci_pwd) {
		this.pci_pwd = pci_pwd;
	}

	@Override
	public void initFromMap(Map dataMap) {
		// Fields are filled in declaration order, and a missing key yields null. If dataMap is
		// null, no field changes; if a value is not a String, the cast fails at that key, leaving
		// the earlier fields updated and the later ones untouched.
		try {
			this.pci_namecn = (String) dataMap.get("pci_namecn");
			this.pci_regdate = (String) dataMap.get("pci_regdate");
			this.pci_address = (String) dataMap.get("pci_address");
			this.pci_regcapical = (String) dataMap.get("pci_regcapical");
			// The key is orgcode in lowercase, unlike the orgCode key read by CompanyInfoDetail
			// and CompanyQualificationDetail, so their maps do not share this entry.
			this.orgcode = (String) dataMap.get("orgcode");
			this.pci_financeno = (String) dataMap.get("pci_financeno");
			this.pci_belongtype = (String) dataMap.get("pci_belongtype");
			this.pci_legal = (String) dataMap.get("pci_legal");
			this.pci_phone = (String) dataMap.get("pci_phone");
			this.pci_email = (String) dataMap.get("pci_email");
			this.pci_con1name = (String) dataMap.get("pci_con1name");
			this.pci_con1tele = (String) dataMap.get("pci_con1tele");
			// Read as a String like the rest, so the flag is stored in whatever form the source
			// map gives it.
			this.cellFlag = (String) dataMap.get("cellFlag");
			this.pci_con1email = (String) dataMap.get("pci_con1email");
			this.pci_con1qq = (String) dataMap.get("pci_con1qq");
			this.pci_desc = (String) dataMap.get("pci_desc");
			this.fcf_type = (String) dataMap.get("fcf_type");
			this.pci_branchno = (String) dataMap.get("pci_branchno");
			this.pci_state = (String) dataMap.get("pci_state");
			this.pci_pwd = (String) dataMap.get("pci_pwd");
			this.remark = (String) dataMap.get("remark");
			this.branchName = (String) dataMap.get("branchName");
			this.companyType = (String) dataMap.get("companyType");
			
		} catch (Exception e) {
			// Only logged, so the caller cannot detect the failure from the return and may hold a
			// partly refreshed record.
			Trace.logError("LifeFile", "LifeFile异常", e);
		}
	}

	@Override
	public KeyedCollection toKeyedCollection() {
		// Writes all twenty-three fields under the same keys initFromMap reads, so the two methods
		// must change together whenever a field is added or renamed.
		KeyedCollection r = new KeyedCollection();
		r.put("pci_namecn", pci_namecn);
		r.put("pci_regdate", pci_regdate);
		r.put("pci_address", pci_address);
		r.put("pci_regcapical", pci_regcapical);
		r.put("orgcode", orgcode);
		r.put("pci_financeno", pci_financeno);
		r.put("pci_belongtype", pci_belongtype);
		r.put("pci_legal", pci_legal);
		r.put("pci_phone", pci_phone);
		r.put("pci_email", pci_email);
		r.put("pci_con1name", pci_con1name);
		r.put("pci_con1tele", pci_con1tele);
		r.put("cellFlag", cellFlag);
		r.put("pci_con1email", pci_con1email);
		r.put("pci_con1qq", pci_con1qq);
		r.put("pci_desc", pci_desc);
		r.put("fcf_type", fcf_type);
		r.put("pci_branchno", pci_branchno);
		r.put("pci_state", pci_state);
		r.put("pci_pwd", pci_pwd);
		// remark, branchName and companyType are read last and written last, which keeps both key
		// lists in the same order for side-by-side checking.
		r.put("remark", remark);
		r.put("branchName", branchName);
		r.put("companyType", companyType);
		return r;
	}

	@Override
	public BigDecimal getAmount() {
		// No field holds an amount for this record type, so null is always returned.
		return null;
	}

}
