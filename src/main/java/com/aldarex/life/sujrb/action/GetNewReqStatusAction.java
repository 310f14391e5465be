/*
 * Recomputes the enterprise requirement status in reqStt from the repayment, simulated-loan, loan
 * and after-loan counts and, failing those, from the finance-flow rows. Statuses 50 and 03 are
 * left as they are. Otherwise the first positive count in that order decides: repayment forces 60,
 * and each of the other three raises the status to at least 40. Raising compares positions in the
 * ordered reqSttList bank setting through getReqSttMap, so a status is replaced only by one at or
 * after it in that list. Any error is reported as RZPT0201.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.TranFailException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GetNewReqStatusAction extends LifeAction {

	@Override
	public String execute(Context context) throws GENEException {

		try {
			// 获取融资资金流向Coll
			IndexedCollection financeFlowIcoll = (IndexedCollection) context.getDataElement("financeFlowListTemp");
			// 报文原需求状态
			String currReqStatus = (String) context.getDataValue("reqStt");
			// 原需求状态是50或03时,保持原需求状态
			if ("50".equals(currReqStatus) || "03".equals(currReqStatus)) {
			} else {
				// 放款信息
				String reqLoanStatus = (String) context.getDataValue("reqLoanStt");
				// 模拟放款信息
				String imitateLoanStatus = (String) context.getDataValue("reqLoanApplyStt");
				// 贷后管理信息
				String reqAfterLoanStatus = (String) context.getDataValue("reqAfterLoanStt");
				// 还款信息
				String reqRepayStatus = (String) context.getDataValue("reqRepayStt");

				// 如果还款信息不为空且大于0，返回60
				if (StringUtils.isNotBlank(reqRepayStatus) && Integer.parseInt(reqRepayStatus) > 0) {
					// A positive repayment count sets 60 outright, without the rank comparison
					// used elsewhere; a non-numeric count throws NumberFormatException and ends in
					// the RZPT0201 error.
					currReqStatus = "60";
				} else if (StringUtils.isNotBlank(imitateLoanStatus) && Integer.parseInt(imitateLoanStatus) > 0) {
					// 有模拟放款信息时，状态至少为40
					String reqmentStatus = "40";
					int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
					// getReqSttMap returns null for a status not in the configured list, and
					// Integer.parseInt(null) throws, so an unlisted current status fails the whole
					// action. Example with list 10|20|30|40|50|60: current 20 has rank 1 and
					// target 40 rank 3, so the status becomes 40; current 60 at rank 5 is kept.
					int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
					// 当前状态排序大于目标状态时保留当前状态
					if (currReqStatusInt > reqmentStatusInt) {
						currReqStatus = currReqStatus;
					} else {
						currReqStatus = reqmentStatus;
					}
				} else if (StringUtils.isNotBlank(reqLoanStatus) && Integer.parseInt(reqLoanStatus) > 0) {
					// 如果还款信息没有，获取放款信息状态大于0的
					String reqmentStatus = "40";
					int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
					int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
					// 当前状态排序大于目标状态时保留当前状态
					if (currReqStatusInt > reqmentStatusInt) {
						currReqStatus = currReqStatus;
					} else {
						currReqStatus = reqmentStatus;
					}
				} else if (StringUtils.isNotBlank(reqAfterLoanStatus) && Integer.parseInt(reqAfterLoanStatus) > 0) {
					// 如果还款信息和放款信息都没有，获取贷后信息
					String reqmentStatus = "40";
					int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
					int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
					// 当前状态排序大于目标状态时保留当前状态
					if (currReqStatusInt > reqmentStatusInt) {
						currReqStatus = currReqStatus;
					} else {
						currReqStatus = reqmentStatus;
					}
				} else if (financeFlowIcoll.size() > 0) {
					// 获取当前操作人
					String userId = (String) context.getDataValue("userId");
					// 如果还款，放款，贷后信息都没有，获取资金流向信息IColl
					for (int i = 0; i < financeFlowIcoll.size(); i++) {
						KeyedCollection temKcoll = (KeyedCollection) financeFlowIcoll.get(i);
						// 操作人
						String userIdTemp = (String) temKcoll.get("userIdTemp");
						// 流向状态
						String flowSttTemp = (String) temKcoll.get("flowSttTemp");
						// 明细状态
						String opSttTemp = (String) temKcoll.get("opSttTemp");
						// 跳过当前操作人的记录
						if (!StringUtils.equals(userIdTemp, userId)) {
							// 流向状态为3
							if (StringUtils.equals(flowSttTemp, "3")
									&& (StringUtils.equals(opSttTemp, "30") || StringUtils.equals(opSttTemp, "301")
											|| StringUtils.equals(opSttTemp, "303")
											|| StringUtils.equals(opSttTemp, "304")
											|| StringUtils.equals(opSttTemp, "306"))) {
								String reqmentStatus = "30";
								int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
								int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
								// 当前状态排序大于目标状态时保留当前状态
								if (currReqStatusInt > reqmentStatusInt) {
									currReqStatus = currReqStatus;
								} else {
									currReqStatus = reqmentStatus;
								}
								break;
							} else if (StringUtils.equals(flowSttTemp, "2") && (StringUtils.equals(opSttTemp, "20")
									|| StringUtils.equals(opSttTemp, "21"))) {
								String reqmentStatus = "20";
								int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
								int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
								// 当前状态排序大于目标状态时保留当前状态
								if (currReqStatusInt > reqmentStatusInt) {
									currReqStatus = currReqStatus;
								} else {
									currReqStatus = reqmentStatus;
								}
							} else if (StringUtils.equals(flowSttTemp, "1") && (StringUtils.equals(opSttTemp, "10"))) {
								String reqmentStatus = "10";
								int reqmentStatusInt = Integer.parseInt(getReqSttMap().get(reqmentStatus));
								int currReqStatusInt = Integer.parseInt(getReqSttMap().get(currReqStatus));
								// 当前状态排序大于目标状态时保留当前状态
								if (currReqStatusInt > reqmentStatusInt) {
									currReqStatus = currReqStatus;
								} else {
									currReqStatus = reqmentStatus;
								}
							}
						}
					}
				}
			}
			// When no count is positive and the flow list is empty, the original reqStt is written
			// back unchanged.
			context.setDataValue("reqStt", String.valueOf(currReqStatus));
			return "0";
		} catch (Exception e) {
			e.printStackTrace();
			throw new TranFailException("RZPT0201", "计算企业需求状态出错");
		}
	}

	/**
	 * Maps each status code to its zero-based position as text, splitting the reqSttList setting
	 * on the literal | character; a code listed twice keeps its later position. The map is rebuilt
	 * on every call, so each comparison reads the setting again.
	 */
	public Map<String, String> getReqSttMap() {
		Map<String, String> reqSttMap = new HashMap<String, String>();
		String reqSttList = LifeStandard.getBankSettingsValue("reqSttList");
		System.out.println(reqSttList);
		String[] reqSttArray = reqSttList.split("\\|");
		for (int i = 0; i < reqSttArray.length; i++) {
			reqSttMap.put(reqSttArray[i], String.valueOf(i));
		}
		return reqSttMap;
	}
}
