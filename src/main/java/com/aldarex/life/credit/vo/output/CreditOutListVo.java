/*
 * Holds an enterprise credit report made of a corporate number, a response code inherited from
 * OutBaseVo and about two dozen lists of detail rows, and turns it into SQL statements. Callers
 * fill the lists through the setters, or through any mapper that uses them. Then toListSqlString
 * walks every declared field whose name contains "List" or "list" and stamps each row with the
 * report's FCI_CORNO and a fresh sequence number. It collects a delete statement followed by the
 * insert statements for each list that yields at least one insert. Nothing is produced unless the
 * response code is "200".
 */
package com.aldarex.life.credit.vo.output;

import com.alibaba.fastjson.JSONObject;
import com.aldarex.life.credit.NoDataException;
import com.aldarex.life.credit.dao.SequenceNoGetter;
import com.aldarex.life.credit.util.ReflectUtil;
import com.aldarex.life.credit.vo.output.entity.Arrears;
import com.aldarex.life.credit.vo.output.entity.Closing;
import com.aldarex.life.credit.vo.output.entity.CorLosCustom;
import com.aldarex.life.credit.vo.output.entity.Debt;
import com.aldarex.life.credit.vo.output.entity.DetailBase;
import com.aldarex.life.credit.vo.output.entity.Director;
import com.aldarex.life.credit.vo.output.entity.Discount;
import com.aldarex.life.credit.vo.output.entity.Dishonesty;
import com.aldarex.life.credit.vo.output.entity.ElectFee;
import com.aldarex.life.credit.vo.output.entity.Evaluation;
import com.aldarex.life.credit.vo.output.entity.Filing;
import com.aldarex.life.credit.vo.output.entity.GasFee;
import com.aldarex.life.credit.vo.output.entity.Gpdb;
import com.aldarex.life.credit.vo.output.entity.MortReg;
import com.aldarex.life.credit.vo.output.entity.OtherBad;
import com.aldarex.life.credit.vo.output.entity.Partner;
import com.aldarex.life.credit.vo.output.entity.Patent;
import com.aldarex.life.credit.vo.output.entity.ProductCheck;
import com.aldarex.life.credit.vo.output.entity.Profit;
import com.aldarex.life.credit.vo.output.entity.Punish;
import com.aldarex.life.credit.vo.output.entity.Seizure;
import com.aldarex.life.credit.vo.output.entity.Social;
import com.aldarex.life.credit.vo.output.entity.Taxes;
import com.aldarex.life.credit.vo.output.entity.UnEnvirom;
import com.aldarex.life.credit.vo.output.entity.UnFinancGua;
import com.aldarex.life.credit.vo.output.entity.UnTaxDepart;
import com.aldarex.life.credit.vo.output.entity.UnsettleCredit;
import com.aldarex.life.credit.vo.output.entity.UnsettleSmall;
import com.aldarex.life.credit.vo.output.entity.WaterFee;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The naming of the list fields is part of the behaviour: toListSqlString finds detail lists only
 * by the substring "List"/"list" in the field name. A new field with such a name is processed as
 * detail rows, and a list renamed without it is silently skipped.
 */
public class CreditOutListVo extends OutBaseVo {
	/**
	 * None of the scalar fields (table_name, FCI_CORNO, seq_no) contains "list", so the reflective
	 * scan in toListSqlString passes over them.
	 */
	private String table_name = "credit_cor_inf_szyq";
	/* 基本信息 */
	private String FCI_CORNO;
	/**
	 * Not read by toListSqlString; each detail row receives its own number from SequenceNoGetter
	 * instead.
	 */
	private String seq_no;

	/* 股权结构 */
	private List<Partner> b2List;
	/* 董监高 */
	private List<Director> c2List;
	/* 社保费缴纳情况 */
	private List<Social> blist;
	private List<Debt> clist;
	/* 利润总额情况 */
	private List<Profit> nlist;
	/* 税收缴纳情况 */
	private List<Taxes> flist;
	/* 水费缴交情况 */
	private List<WaterFee> qlist;
	/* 电费缴纳情况 */
	private List<ElectFee> rlist;
	/* 燃气费缴纳情况 */
	private List<GasFee> slist;
	/* 未结清信贷信息表 */
	private List<UnsettleCredit> xdxxList;
	/* 未结清贴现信息表 */
	private List<Discount> txxxList;
	/* 未结清小额贷款 */
	private List<UnsettleSmall> mcList;
	/* 未结清对外融资担保 */
	private List<UnFinancGua> tlist;
	/* 动产抵押登记信息 */
	private List<MortReg> dyxxList;
	private List<Seizure> cfxxList;
	private List<Filing> laxxList;
	private List<Closing> jaxxList;
	private List<Dishonesty> sxzxList;
	/* 拖欠税款记录 */
	private List<Arrears> hlist;
	/* 被行政处罚的记录 */
	private List<Punish> ilist;
	private List<Gpdb> gpdbList;
	private List<UnTaxDepart> mlist;
	/* 企业贷款流失客户信息 */
	private List<CorLosCustom> zlist;
	/* 未履行环境保护责任的部门数量明细 */
	private List<UnEnvirom> k2List;
	/* 不达到安全生产条件的部门数量明细 */
	private List<ProductCheck> a2List;
	/* 其他不良记录明细 */
	private List<OtherBad> k3List;
	/* 专利申请发明明细 */
	private List<Patent> jlist;
	/* 评估价值明细 */
	private List<Evaluation> klist;

	@Override
	public String getFCI_CORNO() {
		return FCI_CORNO;
	}

	@Override
	public void setFCI_CORNO(String fCI_CORNO) {
		FCI_CORNO = fCI_CORNO;
	}

	@Override
	public String getSeq_no() {
		return seq_no;
	}

	@Override
	public void setSeq_no(String seq_no) {
		this.seq_no = seq_no;
	}

	/**
	 * The list setters keep the reference they are given. toListSqlString reads each list back by
	 * field name and casts it to ArrayList, so a list must be an ArrayList or null, or the cast
	 * fails and the whole conversion throws.
	 */
	public List<Partner> getB2List() {
		return b2List;
	}

	public void setB2List(List<Partner> b2List) {
		this.b2List = b2List;
	}

	public List<Director> getC2List() {
		return c2List;
	}

	public void setC2List(List<Director> c2List) {
		this.c2List = c2List;
	}

	public List<UnsettleCredit> getXdxxList() {
		return xdxxList;
	}

	public void setXdxxList(List<UnsettleCredit> xdxxList) {
		this.xdxxList = xdxxList;
	}

	public List<Discount> getTxxxList() {
		return txxxList;
	}

	public void setTxxxList(List<Discount> txxxList) {
		this.txxxList = txxxList;
	}

	public List<UnsettleSmall> getMcList() {
		return mcList;
	}

	public void setMcList(List<UnsettleSmall> mcList) {
		this.mcList = mcList;
	}

	public List<MortReg> getDyxxList() {
		return dyxxList;
	}

	public void setDyxxList(List<MortReg> dyxxList) {
		this.dyxxList = dyxxList;
	}

	public List<Seizure> getCfxxList() {
		return cfxxList;
	}

	public void setCfxxList(List<Seizure> cfxxList) {
		this.cfxxList = cfxxList;
	}

	public List<Filing> getLaxxList() {
		return laxxList;
	}

	public void setLaxxList(List<Filing> laxxList) {
		this.laxxList = laxxList;
	}

	public List<Closing> getJaxxList() {
		return jaxxList;
	}

	public void setJaxxList(List<Closing> jaxxList) {
		this.jaxxList = jaxxList;
	}

	public List<Dishonesty> getSxzxList() {
		return sxzxList;
	}

	public void setSxzxList(List<Dishonesty> sxzxList) {
		this.sxzxList = sxzxList;
	}

	public List<Gpdb> getGpdbList() {
		return gpdbList;
	}

	public void setGpdbList(List<Gpdb> gpdbList) {
		this.gpdbList = gpdbList;
	}

	public List<UnEnvirom> getK2List() {
		return k2List;
	}

	public void setK2List(List<UnEnvirom> k2List) {
		this.k2List = k2List;
	}

	public List<ProductCheck> getA2List() {
		return a2List;
	}

	public void setA2List(List<ProductCheck> a2List) {
		this.a2List = a2List;
	}

	public List<OtherBad> getK3List() {
		return k3List;
	}

	public void setK3List(List<OtherBad> k3List) {
		this.k3List = k3List;
	}

	public List<Social> getBlist() {
		return blist;
	}

	public void setBlist(List<Social> blist) {
		this.blist = blist;
	}

	public List<Debt> getClist() {
		return clist;
	}

	public void setClist(List<Debt> clist) {
		this.clist = clist;
	}

	public List<Profit> getNlist() {
		return nlist;
	}

	public void setNlist(List<Profit> nlist) {
		this.nlist = nlist;
	}

	public List<Taxes> getFlist() {
		return flist;
	}

	public void setFlist(List<Taxes> flist) {
		this.flist = flist;
	}

	public List<WaterFee> getQlist() {
		return qlist;
	}

	public void setQlist(List<WaterFee> qlist) {
		this.qlist = qlist;
	}

	public List<ElectFee> getRlist() {
		return rlist;
	}

	public void setRlist(List<ElectFee> rlist) {
		this.rlist = rlist;
	}

	public List<GasFee> getSlist() {
		return slist;
	}

	public void setSlist(List<GasFee> slist) {
		this.slist = slist;
	}

	public List<UnFinancGua> getTlist() {
		return tlist;
	}

	public void setTlist(List<UnFinancGua> tlist) {
		this.tlist = tlist;
	}

	public List<Arrears> getHlist() {
		return hlist;
	}

	public void setHlist(List<Arrears> hlist) {
		this.hlist = hlist;
	}

	public List<Punish> getIlist() {
		return ilist;
	}

	public void setIlist(List<Punish> ilist) {
		this.ilist = ilist;
	}

	public List<UnTaxDepart> getMlist() {
		return mlist;
	}

	public void setMlist(List<UnTaxDepart> mlist) {
		this.mlist = mlist;
	}

	public List<CorLosCustom> getZlist() {
		return zlist;
	}

	public void setZlist(List<CorLosCustom> zlist) {
		this.zlist = zlist;
	}

	public List<Patent> getJlist() {
		return jlist;
	}

	public void setJlist(List<Patent> jlist) {
		this.jlist = jlist;
	}

	public List<Evaluation> getKlist() {
		return klist;
	}

	public void setKlist(List<Evaluation> klist) {
		this.klist = klist;
	}

	/**
	 * Returns the default table name unless a caller has replaced it.
	 */
	public String getTable_name() {
		return table_name;
	}

	public void setTable_name(String table_name) {
		this.table_name = table_name;
	}

	@Override
	public List<String> toListSqlString() throws Exception {
		List<String> sqlList = new ArrayList<>();
		try {
			// The corporate number is read once and copied into every detail row below.
			String corno = ReflectUtil.getMethod(this, "FCI_CORNO").toString();
			Class clazz = this.getClass();
			// One getter serves the whole report, so sequence numbers are drawn from the same
			// "creditDetailNo" series for all lists.
			SequenceNoGetter seqGet = new SequenceNoGetter();
			if ("200".equals(this.getReponseCode())) {
				// every field whose name contains "List"/"list" holds detail rows
				for (Field field : Arrays.asList(clazz.getDeclaredFields())) {
					String fieldName = field.getName();
					if (fieldName.contains("List") || fieldName.contains("list")) {
						List rows = (ArrayList) ReflectUtil.getMethod(this, fieldName);
						List<String> listSql = new ArrayList<>();
						if (rows != null) {
							// count tracks how many rows of this list produced an insert. The
							// delete is emitted only when count is still 0, just before the first
							// successful insert.
							int count = 0;
							for (DetailBase detail : (List<DetailBase>) rows) {
								try {
									// The corporate number and a new sequence number are set
									// before toSqlString, so a row that then yields no SQL or
									// throws NoDataException still uses up a sequence number.
									ReflectUtil.setMethod(detail, "FCI_CORNO", corno);
									ReflectUtil.setMethod(detail, "seq_no", seqGet.execute("creditDetailNo"));
									String sql = detail.toSqlString();
									// Null and empty strings both skip the row without advancing
									// count.
									if (!"".equals(sql) && sql != null) {
										// Example: for rows A, B, C where A throws NoDataException
										// and B and C return SQL, the list contributes [B's
										// delete, B's insert, C's insert]. If no row returns SQL,
										// no delete is emitted and existing data for that list is
										// left untouched.
										if (count == 0) {
											listSql.add(detail.toDeleteSqlString());// 删除旧数据,只在list第一条插入前执行一次
										}
										listSql.add(sql);// 插入新数据
										count++;
									}
								} catch (NoDataException e) {
								}
							}
							// A list that is null, empty, or yields no inserts adds nothing to the
							// result.
							if (listSql.size() > 0) {
								sqlList.addAll(listSql);
							}
						}
					}
				}
				return sqlList;
			} else {
				return sqlList;
			}
		} catch (Exception e) {
			// Any failure, including a bad cast or a reflection error, discards the partially
			// built list and reaches the caller wrapped in a new Exception.
			e.printStackTrace();
			throw new Exception(e);
		}
	}

	@Override
	public String toString() {
		// Serialized with fastjson, so the output reflects the getters, including the detail lists
		// and table_name.
		return JSONObject.toJSONString(this);
	}

}
