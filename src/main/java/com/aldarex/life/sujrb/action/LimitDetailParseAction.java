/*
 * Builds a nested JSON view of credit lines, their loans and each loan's repayments, with amounts
 * recomputed and scaled down by 10000 for display. execute reads three IndexedCollections from the
 * context under the configured names and turns each into a list of maps through fastjson. It
 * groups repayments by loan number and loans by credit number, summing amounts at each level.
 * getProMaxApplyLimit runs first: it reads per-product ceilings from a corporation table and a
 * general config table, puts scaled copies into the context, and returns the key-to-amount map
 * used to cap each credit's total. The three setters must run before execute.
 */
package com.aldarex.life.sujrb.action;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class LimitDetailParseAction extends LifeAction {
	//授信信息
	private String creditIcollName;
	//用信信息
	private String loanIcollName;
	//还款信息
	private String repayIcollName;

	/**
	 * One-parameter lookup of RCC_ATTTIME by RCC_TYPE, run once per product key in
	 * getProMaxApplyLimit, with that key's type code from its code map as the parameter.
	 */
	public static String queryAmtSQL = "SELECT RCC_ATTTIME FROM fsp_req_conf_control WHERE RCC_TYPE=?";
	/**
	 * getProMaxApplyLimit reads this result by 1-based column index, so the column order is
	 * load-bearing: index 7 is PCI_ZGDAmt and index 11 is PCI_MPDAmt3. Reordering the list would
	 * silently remap product ceilings.
	 */
	public static String queryCorpAmtSQL = "SELECT PCI_SKDAmt,PCI_ZSDAmt,PCI_YKDAmt,PCI_KJDAmt,PCI_LSDAmt,PCI_MPDAmt1,PCI_ZGDAmt,PCI_GZRAmt,PCI_ZYDAmt,PCI_MPDAmt2,PCI_MPDAmt3,PCI_XJZZDAmt FROM fsp_cor_inf_szyq WHERE FCI_CORNO=?";

	public String execute(Context context) throws GENEException {
		String result = "";
		IndexedCollection creditIcoll = (IndexedCollection)context.getDataElement(creditIcollName);
		IndexedCollection loanIcoll = (IndexedCollection)context.getDataElement(loanIcollName);
		IndexedCollection repayIcoll = (IndexedCollection)context.getDataElement(repayIcollName);
		// The collection is serialised to JSON and parsed back into generic maps, so values arrive
		// as whatever JSON type they had; the code therefore calls toString before building any
		// BigDecimal.
		List<Map<String, Object>> creditList = JSON.parseObject(creditIcoll.toJSon(), new TypeReference<List<Map<String, Object>>>() {
        });

		List<Map<String, Object>> loanList = JSON.parseObject(loanIcoll.toJSon(), new TypeReference<List<Map<String, Object>>>() {
        });

		List<Map<String, Object>> repayList = JSON.parseObject(repayIcoll.toJSon(), new TypeReference<List<Map<String, Object>>>() {
        });

		// 获取各贷款产品的最高申请额度
		Map<String, String> proMaxLimitMap = getProMaxApplyLimit(context);

		// 按照借据编号组织还款数据
		Map<String, List<Map<String, Object>>> repayMap = new HashMap<String, List<Map<String, Object>>>();
		// 按照借据编号合计还款金额
		Map<String, BigDecimal> repayAmtMap = new HashMap<String, BigDecimal>();
		// Reassigned whenever a loan number is seen for the first time, so each loan number gets
		// its own list inside repayMap.
		List<Map<String, Object>> tempIcoll = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> repayData : repayList) {
			// A repayment's flowNo is the loan number that loan rows carry as loaFlowNo. A row
			// without flowNo throws NullPointerException.
			String flowNo = repayData.get("flowNo").toString();
			BigDecimal rlAmt = new BigDecimal(0);
			// A missing or empty rlAmt counts as zero.
			if (repayData.get("rlAmt") != null && !repayData.get("rlAmt").equals("")) {
				rlAmt = new BigDecimal(repayData.get("rlAmt").toString());
			}
			// The raw total is accumulated before the display scaling below, because the loan loop
			// subtracts this unscaled sum from loaAmt.
			if (repayAmtMap.containsKey(flowNo)) {
				BigDecimal tempAmt = repayAmtMap.get(flowNo);
				repayAmtMap.put(flowNo, tempAmt.add(rlAmt));
			} else {
				repayAmtMap.put(flowNo, rlAmt);
			}
			// Dividing by 10000 always terminates, so divide without a scale cannot throw; the
			// result is then truncated to 2 places, e.g. 123456 gives 12.3456 and then 12.34.
			rlAmt = rlAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
			// Overwrites rlAmt in the row itself, so the repayment rows later attached to loans
			// carry the scaled string.
			repayData.put("rlAmt", rlAmt.toString());
			if (repayMap.containsKey(flowNo)) {
				repayMap.get(flowNo).add(repayData);
			} else {
				tempIcoll = new ArrayList<Map<String, Object>>();
				tempIcoll.add(repayData);
				repayMap.put(flowNo, tempIcoll);
			}
		}

		// 根据授信UUID组织用信信息，按照授信UUID用信金额累加
		Map<String, List<Map<String, Object>>> loanMap = new HashMap<String, List<Map<String, Object>>>();
		// Keyed by credit number: for each loan row, its frozen amount plus its outstanding amount
		// is added, and the credit loop subtracts this total from the credit limit.
		Map<String, BigDecimal> loanUsedAmtMap = new HashMap<String, BigDecimal>();
		for (Map<String, Object> loanData : loanList) {
			// A loan's flowNo is its credit number, matched against creFlowNo in the credit loop.
			String flowNo = loanData.get("flowNo").toString();
			String loaFlowNo = "";
			if (loanData.get("loaFlowNo") != null && !loanData.get("loaFlowNo").equals("")) {
				loaFlowNo = loanData.get("loaFlowNo").toString();
			}
			BigDecimal flaAmt = new BigDecimal(0);
			BigDecimal loaAmt = new BigDecimal(0);
			BigDecimal repayAmt = new BigDecimal(0);
			BigDecimal pciFreezeAmt = new BigDecimal(0);
			BigDecimal pciUsedAmt = new BigDecimal(0);

			Boolean isLoan = false;

			if (loanData.get("flaAmt") != null && !loanData.get("flaAmt").equals("")) {
				flaAmt = new BigDecimal(loanData.get("flaAmt").toString());
			}

			if (loanData.get("loaAmt") != null && !loanData.get("loaAmt").equals("")) {
				isLoan = true;
				loaAmt = new BigDecimal(loanData.get("loaAmt").toString());
			}
			// Frozen is the applied amount minus the lent amount; when loaAmt is absent, the whole
			// flaAmt counts as frozen.
			pciFreezeAmt = flaAmt.subtract(loaAmt);
			pciUsedAmt = loaAmt;
			// Repayments reduce the used amount only when the loan has a loan number and repayment
			// rows exist for it.
			if (!loaFlowNo.equals("") && repayAmtMap.containsKey(loaFlowNo)) {
				repayAmt = repayAmtMap.get(loaFlowNo);
				// 用信金额减去还款金额
				pciUsedAmt = loaAmt.subtract(repayAmt);
			}
			// Example: flaAmt 500000, loaAmt 300000, repaid 100000 gives frozen 200000 and used
			// 200000, so 400000 is counted against the credit.
			BigDecimal tempFreeze = pciFreezeAmt.add(pciUsedAmt);
			if (loanUsedAmtMap.containsKey(flowNo)) {
				BigDecimal tempAmt = loanUsedAmtMap.get(flowNo);
				loanUsedAmtMap.put(flowNo, tempAmt.add(tempFreeze));
			} else {
				loanUsedAmtMap.put(flowNo, tempFreeze);
			}

			// loaAmt is rewritten only when it was present, so a missing value stays missing
			// rather than becoming "0.00".
			if (isLoan) {
				// 除以1万转换单位
				BigDecimal loaAmt_toYuan = loaAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
				loanData.put("loaAmt", loaAmt_toYuan.toString());
			}
			// 除以1万转换单位
			BigDecimal pciFreezeAmt_toYuan = pciFreezeAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
			loanData.put("pciFreezeAmt", pciFreezeAmt_toYuan.toString());
			BigDecimal pciUsedAmt_toYuan = pciUsedAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
			loanData.put("pciUsedAmt", pciUsedAmt_toYuan.toString());

			// repayListData is always set, to an empty list when nothing matches, so every loan
			// row carries the key.
			if (!loaFlowNo.equals("") && repayMap.containsKey(loaFlowNo)) {
				loanData.put("repayListData", repayMap.get(loaFlowNo));
			} else {
				loanData.put("repayListData", new ArrayList<Map<String, Object>>());
			}
			if (loanMap.containsKey(flowNo)) {
				loanMap.get(flowNo).add(loanData);
			} else {
				List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
				tempList.add(loanData);
				loanMap.put(flowNo, tempList);
			}
		}

		for (Map<String, Object> creditData : creditList) {
			// creFlowNo is the key that loanUsedAmtMap and loanMap were grouped by.
			String flowNo = creditData.get("creFlowNo").toString();
			BigDecimal pciTotalAmt = new BigDecimal(0);
			BigDecimal pciUseAmt = new BigDecimal(0);
			if (creditData.get("pciTotalAmt") != null && !creditData.get("pciTotalAmt").equals("")) {
				pciTotalAmt = new BigDecimal(creditData.get("pciTotalAmt").toString());
			}
			pciUseAmt = pciTotalAmt;
			BigDecimal proApplyMaxAmt = new BigDecimal(0);
			// fprFlowNo must match a product key of proMaxLimitMap. When it doesn't,
			// proApplyMaxAmt stays 0, and any positive credit total is then capped to 0 below.
			String proType = creditData.get("fprFlowNo").toString();
			if (proMaxLimitMap.containsKey(proType)) {
				proApplyMaxAmt = new BigDecimal(proMaxLimitMap.get(proType));
			}
			// 可用额度以授信额度与产品最高申请额度中的较小者为准
			BigDecimal totalAmt = pciTotalAmt;
			// Example: total 1000000 with ceiling 800000 gives totalAmt 800000. If 400000 is in
			// use, pciUseAmt is 400000, shown as "40.00".
			if (proApplyMaxAmt.compareTo(pciTotalAmt) < 0) {
				totalAmt = proApplyMaxAmt;
			}
			pciUseAmt = totalAmt;
			if (loanUsedAmtMap.containsKey(flowNo)) {
				pciUseAmt = totalAmt.subtract(loanUsedAmtMap.get(flowNo));
			}
			// The displayed pciTotalAmt is the uncapped credit total, while pciUseAmt above was
			// computed from the capped one.
			BigDecimal pciTotalAmt_toYuan = pciTotalAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
			creditData.put("pciTotalAmt", pciTotalAmt_toYuan.toString());
			BigDecimal pciUseAmt_toYuan = pciUseAmt.divide(new BigDecimal("10000")).setScale(2, BigDecimal.ROUND_DOWN);
			creditData.put("pciUseAmt", pciUseAmt_toYuan.toString());

			// loanListData is always present, as an empty list when the credit has no loans.
			if (loanMap.containsKey(flowNo)) {
				creditData.put("loanListData", loanMap.get(flowNo));
			} else {
				creditData.put("loanListData", new ArrayList<Map<String, Object>>());
			}
		}
		// With no credit rows, result stays the empty string.
		if (creditList.size() > 0) {
			result = JSON.toJSONString(creditList);
		}

		context.put("result", result);
		// Returns "0" whatever the data; malformed amounts surface only as runtime exceptions.
		return "0";
	}

	// 获取授信产品的最高申请额度
	private Map<String, String> getProMaxApplyLimit(Context context) throws TranFailException {
		// result maps product key to the RCC_TYPE code used with queryAmtSQL; amtResult maps the
		// same keys to amount strings.
		Map<String, String> result = new HashMap<String, String>();

		Map<String, String> amtResult = new HashMap<String, String>();
		// Keys 1, 2, 3, 5, 6, 8 and 12 have fixed codes. Keys 4, 7 and 14 are added after the
		// date-window checks below.
		result.put("1", "18");
		result.put("2", "21");
		result.put("3", "20");
		result.put("5", "19");
		result.put("6", "22");
		result.put("8", "25");
		result.put("12", "26");

		// 根据会话中上送的起止日期判断当前是否处于对应产品的有效期内
		Date currentTime = new Date();
		// yyyyMMdd strings compare lexically in date order, so the session dates must use the same
		// format for compareTo to work.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String nowDate = formatter.format(currentTime);

		int mpdamt = 0;

		String pciZgdstartDate = context.get("pciZgdstartDate") != null ? context.get("pciZgdstartDate").toString() : "";
		String pciZgdendDate = context.get("pciZgdendDate") != null ? context.get("pciZgdendDate").toString() : "";
		String pciZgdtype = "";
		// Window rule: the start date is inclusive and the end date exclusive; with no end date
		// the window is open-ended; with no start date the product is inactive and its code is the
		// empty string.
		if (!pciZgdstartDate.equals("")) {
			if (!pciZgdendDate.equals("")) {
				if (nowDate.compareTo(pciZgdstartDate) >= 0 && nowDate.compareTo(pciZgdendDate) < 0) {
					pciZgdtype = "24";
				} else {
					pciZgdtype = "";
				}
			} else {
				if (nowDate.compareTo(pciZgdstartDate) >= 0) {
					pciZgdtype = "24";
				} else {
					pciZgdtype = "";
				}
			}
		} else {
			pciZgdtype = "";
		}

		// A missing or empty pciBelongType becomes "99", which matches no case, leaving mpdtype ""
		// and mpdamt 0. A non-numeric value throws NumberFormatException.
		String pciBelongType = context.get("pciBelongType") != null && !context.get("pciBelongType").equals("") ? context.get("pciBelongType").toString() : "99";

		String mpdStartDate = context.get("mpdStartDate") != null ? context.get("mpdStartDate").toString() : "";
		String mpdEndDate = context.get("mpdEndDate") != null ? context.get("mpdEndDate").toString() : "";
		String mpdtype = "";
		// mpdamt 为 queryCorpAmtSQL 结果中对应额度列的序号
		switch (Integer.parseInt(pciBelongType)) {
		case 1:
			mpdtype = "23";
			mpdamt = 6;
			break;
		case 2:
			mpdtype = "27";
			mpdamt = 10;
			break;
		case 3:
			mpdtype = "28";
			mpdamt = 11;
			break;

		}
		// Same window rule as above, except that it only clears the code the switch picked and
		// never sets one.
		if (!mpdStartDate.equals("")) {
			if (!mpdEndDate.equals("")) {
				if (nowDate.compareTo(mpdStartDate) >= 0 && nowDate.compareTo(mpdEndDate) < 0) {

				} else {
					mpdtype = "";
				}
			} else {
				if (nowDate.compareTo(mpdStartDate) < 0) {
					mpdtype = "";
				}
			}
		} else {
			mpdtype = "";
		}
		String xjzzdStartDate = context.get("xjzzdStartDate") != null ? context.get("xjzzdStartDate").toString() : "";
		String xjzzdEndDate = context.get("xjzzdEndDate") != null ? context.get("xjzzdEndDate").toString() : "";
		String xjzzdtype = "";
		if (!xjzzdStartDate.equals("")) {
			if (!xjzzdEndDate.equals("")) {
				if (nowDate.compareTo(xjzzdStartDate) >= 0 && nowDate.compareTo(xjzzdEndDate) < 0) {
					xjzzdtype = "29";
				} else {
					xjzzdtype = "";
				}
			} else {
				if (nowDate.compareTo(xjzzdStartDate) >= 0) {
					xjzzdtype = "29";
				} else {
					xjzzdtype = "";
				}
			}
		} else {
			xjzzdtype = "";
		}

		// Inactive products keep the key with an empty code, and the config query below still runs
		// for them.
		result.put("4", pciZgdtype);
		result.put("7", mpdtype);
		result.put("14", xjzzdtype);

		Connection conn = null;
		try {
			conn = LifeDBAccess.getConnection();
			// 优先取企业配置的额度
			PreparedStatement state = conn.prepareStatement(queryCorpAmtSQL);
			// corNo selects the corporation row; only the first matching row is read.
			state.setString(1, (String) context.getDataValue("corNo"));
			ResultSet rs = state.executeQuery();
			// Keys map to columns out of name order: key "2" reads column 4 and key "5" reads
			// column 2. Key "7" is null when mpdamt is 0.
			if (rs.next()) {
				amtResult.put("1", rs.getString(1));
				amtResult.put("2", rs.getString(4));
				amtResult.put("3", rs.getString(3));
				amtResult.put("4", rs.getString(7));
				amtResult.put("5", rs.getString(2));
				amtResult.put("6", rs.getString(5));
				amtResult.put("7", mpdamt == 0 ? null : rs.getString(mpdamt));
				amtResult.put("8", rs.getString(8));
				amtResult.put("12", rs.getString(9));
				amtResult.put("14", rs.getString(12));
			}
			rs.close();
			state.close();
			// 企业未配置的额度取通用配置，无配置时为 0
			state = conn.prepareStatement(queryAmtSQL);
			// For each key, a config row fills in only where the corporation value is empty. When
			// the config query finds no row, the key becomes "0", replacing any corporation value.
			for (String key : result.keySet()) {
				state.setString(1, result.get(key));
				rs = state.executeQuery();

				if (rs.next()) {
					if (StringUtils.isEmpty(amtResult.get(key))) {
						amtResult.put(key, rs.getString(1));
					}
				} else {
					amtResult.put(key, "0");
				}
				rs.close();
			}
			state.close();
			// Commit is issued before the connection is released.
			conn.commit();
			LifeDBAccess.releaseConnection(conn);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			// Any failure here, SQL or otherwise, is rethrown as TranFailException with code
			// EBLN0000.
			throw new TranFailException("EBLN0000", e);
		} finally {
			try {
				LifeDBAccess.releaseConnection(conn);
			} catch (TranFailException e) {
				e.printStackTrace();
			}
		}
		// set value to context
		context.put("SKDAmt", String.valueOf(Long.parseLong(amtResult.get("1")) / 10000));
		// Long division truncates, e.g. 55000 becomes "5"; a null or non-integer amount string
		// throws NumberFormatException.
		context.put("ZSDAmt", String.valueOf(Long.parseLong(amtResult.get("5")) / 10000));
		context.put("YKDAmt", String.valueOf(Long.parseLong(amtResult.get("3")) / 10000));
		context.put("KJDAmt", String.valueOf(Long.parseLong(amtResult.get("2")) / 10000));
		context.put("LSDAmt", String.valueOf(Long.parseLong(amtResult.get("6")) / 10000));
		context.put("mpdAmt", String.valueOf(Long.parseLong(amtResult.get("7")) / 10000));
		context.put("ZGDAmt", String.valueOf(Long.parseLong(amtResult.get("4")) / 10000));
		context.put("GZRAmt", String.valueOf(Long.parseLong(amtResult.get("8")) / 10000));
		context.put("ZYDAmt", String.valueOf(Long.parseLong(amtResult.get("12")) / 10000));
		context.put("XJZZDAmt", String.valueOf(Long.parseLong(amtResult.get("14")) / 10000));
		// The returned amounts are unscaled, and execute compares them against unscaled credit
		// totals.
		return amtResult;
	}

	/**
	 * Context name of the IndexedCollection holding credit rows; execute fails if the name is not
	 * set.
	 */
	public void setCreditIcollName(String creditIcollName) {
		this.creditIcollName = creditIcollName;
	}

	public void setLoanIcollName(String loanIcollName) {
		this.loanIcollName = loanIcollName;
	}

	public void setRepayIcollName(String repayIcollName) {
		this.repayIcollName = repayIcollName;
	}
}
