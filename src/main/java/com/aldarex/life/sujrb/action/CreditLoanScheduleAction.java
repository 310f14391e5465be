/*
 * Converts classReportList from running totals into monthly new-loan figures with month-on-month
 * rates. The first pass builds plain maps: each row's loaCount and loaAmt minus the previous
 * row's. The list is then cleared and refilled with one KeyedCollection per map, holding date,
 * year, month, the formatted count and amount, and loaCountRate and loaAmtRate. N input rows give
 * N-1 output rows, so an empty or single-row list ends up empty.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 按月计算新增贷款笔数、金额及其环比，重新赋值到classReportList
 */
public class CreditLoanScheduleAction extends LifeAction{

	@Override
	public String execute(Context context) throws GENEException {
		String cacheServiceFlag = LifeStandard
				.getSelfDefineSettingsValue("cacheServiceFlag");
		
		NumberFormat numf = NumberFormat.getPercentInstance();

		IndexedCollection classReportList = (IndexedCollection) context
				.getDataElement("classReportList");
		List<HashMap<String, String>> accountList = new ArrayList<HashMap<String, String>>();
		// Starts at index 1 because every result row needs the row before it; row 0 only serves as
		// the baseline for the first month.
		for (int i = 1; i < classReportList.size(); i++) {
			HashMap<String, String> accountMap = new HashMap<String, String>();

			KeyedCollection curkcoll = (KeyedCollection) classReportList
					.getElementAt(i);
			BigDecimal curloaCount = new BigDecimal((String) curkcoll
					.getDataValue("loaCount")); // 总贷款笔数
			BigDecimal curloaAmt = new BigDecimal((String) curkcoll
					.getDataValue("loaAmt")); // 总贷款总额
			String curDate = (String) curkcoll.getDataValue("date"); // 日期

			KeyedCollection prekcoll = (KeyedCollection) classReportList
					.getElementAt(i - 1);
			BigDecimal preloaCount = new BigDecimal((String) prekcoll
					.getDataValue("loaCount"));
			BigDecimal preloaAmt = new BigDecimal((String) prekcoll
					.getDataValue("loaAmt"));

			// Only the first six characters of date are kept; the second loop splits them into
			// year (characters 0-3) and month (characters 4-5).
			accountMap.put("date", curDate.substring(0, 6));
			// A drop or no change gives 0 rather than a negative value. For example, 120 then 150
			// gives 30, and 150 then 140 gives 0.
			accountMap.put("loaCount", (curloaCount.compareTo(preloaCount) <= 0 ? 0
					: curloaCount.subtract(preloaCount)).toString());
			accountMap.put("loaAmt", (curloaAmt.compareTo(preloaAmt) <= 0 ?  0
					: curloaAmt.subtract(preloaAmt)).toString());
			
			accountList.add(accountMap);
		}
		// The clear must come after accountList is complete, because the loop above reads the very
		// rows this removes.
		classReportList.clear();		
		for (int i = 0; i < accountList.size(); i++) {
			
			KeyedCollection accountKcoll = new KeyedCollection();

			BigDecimal curloaAmt = new BigDecimal(accountList.get(i).get(
					"loaAmt"));
			BigDecimal curloaCount = new BigDecimal(accountList.get(i).get(
					"loaCount"));
						
			
             
			accountKcoll.put("date", accountList.get(i).get("date"));
			accountKcoll.put("year", accountList.get(i).get("date").substring(0,4));
			accountKcoll.put("month", accountList.get(i).get("date").substring(4,6));
			accountKcoll.put("loaCount", java.text.NumberFormat
					.getInstance().format(curloaCount));
			// The amount is divided by 10000 and rounded half-up to two places before the
			// default-locale number format is applied, so 1234567 becomes 123.46.
			accountKcoll.put("loaAmt", java.text.NumberFormat.getInstance()
					.format(curloaAmt.divide(new BigDecimal(10000), 2, BigDecimal.ROUND_HALF_UP)));
			
			// 重新计算的环比数据放到accountKcoll中
			if (i == 0) {
					// The first output month has no earlier entry in accountList, so both rates
					// are "-".
					accountKcoll.put("loaCountRate", "-");
					accountKcoll.put("loaAmtRate", "-");
				} else {
					
			              
					BigDecimal preloaAmt = new BigDecimal(accountList
							.get(i - 1).get("loaAmt"));
					BigDecimal preloaCount = new BigDecimal(accountList.get(i - 1)
							.get("loaCount"));
					
					// Rates use the unscaled differences from accountList. A previous or current
					// value whose integer part is zero or less gives "-", which also keeps the
					// divisor nonzero; an amount of 0.4, for example, truncates to 0.
					if (preloaCount.intValue() <= 0) {
						accountKcoll.put("loaCountRate", "-");
					} else if (curloaCount.intValue() <= 0) {
						accountKcoll.put("loaCountRate", "-");
					} else if (curloaCount.compareTo(preloaCount) == 0) {// 本月与上月持平
						accountKcoll.put("loaCountRate", "0%");
					} else if (curloaCount.compareTo(preloaCount) == 1) {// 本月大于上月，num[i]>num[i-1]
						// A rise from 40 to 50 gives 10/40 = 0.25, which the percent format shows
						// as 25%. A fall from 40 to 30 gives "-" plus the same 25%.
						accountKcoll.put("loaCountRate", numf.format(curloaCount
								.subtract(preloaCount).divide(preloaCount, 2, BigDecimal.ROUND_HALF_UP)));
					} else {// 本月小于上月
						accountKcoll.put("loaCountRate", "-"
								+ numf.format(preloaCount.subtract(curloaCount)
										.divide(preloaCount, 2, BigDecimal.ROUND_HALF_UP)));
					}
					// The amount rate follows the same five cases as the count rate, on the
					// unscaled amount differences.
					if (preloaAmt.intValue() <= 0) {
						accountKcoll.put("loaAmtRate", "-");
					} else if (curloaAmt.intValue() <= 0) {
						accountKcoll.put("loaAmtRate", "-");
					} else if (curloaAmt.compareTo(preloaAmt) == 0) {// 本月与上月持平
						accountKcoll.put("loaAmtRate", "0%");
					} else if (curloaAmt.compareTo(preloaAmt) == 1) {// 本月大于上月
						accountKcoll.put("loaAmtRate", numf.format(curloaAmt
								.subtract(preloaAmt).divide(preloaAmt, 2, BigDecimal.ROUND_HALF_UP)));
					} else {// 本月小于上月
						accountKcoll.put("loaAmtRate", "-"
								+ numf.format(preloaAmt.subtract(curloaAmt)
										.divide(preloaAmt, 2, BigDecimal.ROUND_HALF_UP)));
					}
				}

			classReportList.addDataElement(accountKcoll);			
			
		}
	
		return "0";
	}
}
