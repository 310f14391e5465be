/*
 * Allows a follow request (returns "0") only when the demand, branch and sub-branch usage counts
 * are all below their configured maximums. Otherwise it throws GENEException with a message for
 * the first failed check. Missing maximums are checked first, then the limits in the order demand,
 * branch, sub-branch.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

public class JudgeFinanceAttentionDealAction extends LifeAction {
	public String execute(Context context) throws GENEException {

		String financeMaxCount = (String) context
				.getDataValue("financeMaxCount");// 需求最大被关注数
		String branchMaxCount = (String) context.getDataValue("branchMaxCount");// 机构最大关注需求数
		String subBranchMaxCount = (String) context
				.getDataValue("subBranchMaxCount");// 二级机构最大关注需求数
		String financeUsedCount = (String) context
				.getDataValue("financeUsedCount");// 需求已被关注数
		String branchUsedCount = (String) context.getDataValue("branchUsedCount");// 机构已关注需求数
		String subBranchUsedCount = (String) context.getDataValue("subBranchUsedCount");// 二级机构已关注需求数

		if (null == financeMaxCount) {
			throw new GENEException("未设置需求最大被关注数，无法关注");
		}
		if (null == branchMaxCount) {
			throw new GENEException("未设置机构最大关注需求数，无法关注");
		}
		if (null == subBranchMaxCount) {
			throw new GENEException("未设置二级机构最大关注需求数，无法关注");
		}
		// The comparison is >=, so 5 used against a maximum of 5 is rejected; a missing or
		// non-numeric count makes parseInt throw NumberFormatException.
		if (Integer.parseInt(financeUsedCount) >= Integer
				.parseInt(financeMaxCount)) {
			throw new GENEException("需求被关注数已达上限，不能被关注");
		}
		if (Integer.parseInt(branchUsedCount) >= Integer
				.parseInt(branchMaxCount)) {
			throw new GENEException("机构最大关注需求数已达上限");
		}
		if (Integer.parseInt(subBranchUsedCount) >= Integer
				.parseInt(subBranchMaxCount)) {
			throw new GENEException("二级机构最大关注需求数已达上限");
		}

		return "0";
	}

}
