/*
 * Keeps customer-level transaction limits in CB_LIMIT_CST: reading one row, editing it under a
 * cap, seeding new rows from the customer's branch, and pushing branch changes down to customers.
 * updateCstLimit reads the stored template through loadCstLimit and finds the cap either in a
 * limit template or in the customer's opening branch through queryOpenNode. It then writes the
 * customer row, and when a type "00" template changes it cascades the template and caps into
 * CB_LIMIT_USER (type '10') and CB_LIMIT_ACC (type '20') rows of the same customer. Every method
 * runs its statements on the caller's Connection and binds values positionally, so list order must
 * match the placeholders.
 */
package com.aldarex.life.platform.limit;

import com.ibm.icu.math.BigDecimal;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户级限额处理器
 *
 */
public class CbLimitCstProcessor {

	/**
	 * 装载客户级限额
	 */
	public static void loadCstLimit(Connection conn, TemplateLimitRecord info) throws TranFailException {
		// The five WHERE values together pick one customer row for a limit type, bank, channel and
		// currency.
		String sql = "SELECT LIC_SINGLEMAX, LIC_SINGLEMAX_STT, LIC_DAYMAX, LIC_DAYMAX_STT, LIC_TEMPLATE FROM CB_LIMIT_CST"
				+ " WHERE LIC_TYPE = ? AND LIC_BANKID = ? AND LIC_CHANNEL = ?"
				+ " AND LIC_CRYTYPE = ? AND LIC_CSTNO = ?";
		List<Object> inList = new ArrayList<Object>();
		inList.add(info.getType());
		inList.add(info.getBankId());
		inList.add(info.getChannel());
		inList.add(info.getCurrencyType());
		inList.add(info.getCstNo());
		// The last argument asks for five columns, which are then read back by position in SELECT
		// order.
		List<Object> result = LifeDBAccess.querySingleResult(conn, sql, inList, 5);
		// Each column is cast to String, so the limits travel as text and are only turned into
		// numbers when compared.
		info.setSingleLimit((String) result.get(0));
		info.setSingleLimitStt((String) result.get(1));
		info.setDaySumLimit((String) result.get(2));
		info.setDaySumLimitStt((String) result.get(3));
		info.setTemplate((String) result.get(4));
	}

	/**
	 * 修改客户级限额
	 */
	public static void updateCstLimit(Connection conn, TemplateLimitRecord info) throws TranFailException {
		// The key fields are copied first because info's limits may be overwritten below, while
		// the key is reused for the cascading updates.
		String type = info.getType();
		String bankId = info.getBankId();
		String channel = info.getChannel();
		String cryType = info.getCurrencyType();
		String cstNo = info.getCstNo();
		String newTemplate = info.getTemplate();
		// The old template stays "" for any type other than "00"; the cascade below also requires
		// "00", so the empty value is never compared there.
		String cstTemplate = "";
		// 取原模板
		if ("00".equals(type)) {
			// A separate record is loaded so that reading the stored row does not overwrite the
			// limits the caller is about to save in info.
			TemplateLimitRecord tmpInfo = new TemplateLimitRecord();
			tmpInfo.setType(type);
			tmpInfo.setBankId(bankId);
			tmpInfo.setChannel(channel);
			tmpInfo.setCurrencyType(cryType);
			tmpInfo.setCstNo(cstNo);
			loadCstLimit(conn, tmpInfo);
			cstTemplate = tmpInfo.getTemplate();
		}
		// 更新校验
		String availSgl;
		// availSgl and availDay are the caps, per transaction and per day, that the requested
		// limits may not exceed.
		String availDay;
		// A type "00" customer bound to a real template is capped by that template; template "0",
		// or any other type, falls through to the branch limits.
		if ("00".equals(type) && !"0".equals(newTemplate)) {// 模板-与模板值比较
			LimitTemplateRecord tmpInfo = new LimitTemplateRecord();
			tmpInfo.setBankId(bankId);
			tmpInfo.setTemplateNo(newTemplate);
			// The template is looked up by bank and template number; its single and daily values
			// become the caps.
			CstLimitDao.loadTemplate(conn, tmpInfo);
			availSgl = tmpInfo.getSingleLimit();
			availDay = tmpInfo.getDaySumLimit();
		} else {// 与支行值比较
			// The branch is the customer's opening node, so the customer must exist in CB_CST_INF
			// for this path.
			String depNo = queryOpenNode(conn, bankId, cstNo);
			SpecialLimitRecord tmpInfo = new SpecialLimitRecord();
			tmpInfo.setType(type);
			tmpInfo.setRank("0");
			tmpInfo.setBankId(bankId);
			tmpInfo.setBranchId(depNo);
			tmpInfo.setChannel(channel);
			tmpInfo.setScope("CB");
			tmpInfo.setCurrencyType(cryType);
			// Rank "0" and scope "CB" select the branch row in the same way as the query in
			// insertCstLimitsFromBranch.
			ImLimitBranchProcessor.loadLimit(conn, tmpInfo);
			String sglLimit = tmpInfo.getSingleLimit();
			String sglLimitStt = tmpInfo.getSingleLimitStt();
			String speSglLimit = tmpInfo.getSpeSingleLimit();
			String speSglLimitStt = tmpInfo.getSpeSingleLimitStt();
			// The base limit, the special limit and the special limit's status are combined into
			// the single-transaction cap; the daily cap below is built the same way.
			availSgl = ImLimitBranchProcessor.pickEffectiveLimit(sglLimit, speSglLimit, speSglLimitStt);
			String daySumLimit = tmpInfo.getDaySumLimit();
			String daySumLimitStt = tmpInfo.getDaySumLimitStt();
			String speDaySumLimit = tmpInfo.getSpeDaySumLimit();
			String speDaySumLimitStt = tmpInfo.getSpeDaySumLimitStt();
			availDay = ImLimitBranchProcessor.pickEffectiveLimit(daySumLimit, speDaySumLimit, speDaySumLimitStt);
		}
		// Status "0" means the limit follows the cap; any other status keeps the caller's value
		// but checks it. Both status fields must be set, since a null would throw
		// NullPointerException here.
		if (info.getSingleLimitStt().equals("0")) {// 状态为0取可用值，否则不得超过可用值
			// For example, with a cap of 50000 and status "0", the saved single limit becomes
			// 50000 whatever the caller sent.
			info.setSingleLimit(availSgl);
		} else if (new BigDecimal(info.getSingleLimit()).compareTo(new BigDecimal(availSgl)) > 0) {
			// With status "1", a requested 80000 against a cap of 50000 compares greater than zero
			// and aborts before anything is written.
			throw new TranFailException("");
		}
		if (info.getDaySumLimitStt().equals("0")) {// 状态为0取可用值，否则不得超过可用值
			info.setDaySumLimit(availDay);
		} else if (new BigDecimal(info.getDaySumLimit()).compareTo(new BigDecimal(availDay)) > 0) {
			// The daily limit is checked only after the single limit has passed, so one failure
			// stops the whole update before the UPDATE runs.
			throw new TranFailException("");
		}
		// 更改客户级表
		String sql = "UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ?, LIC_SINGLEMAX_STT = ?,"
				+ " LIC_DAYMAX = ?, LIC_DAYMAX_STT = ?, LIC_TEMPLATE = ? WHERE LIC_TYPE = ? AND LIC_BANKID = ?"
				+ " AND LIC_CHANNEL = ? AND LIC_CRYTYPE = ? AND LIC_CSTNO = ?";
		// The first five values fill the SET clause and the last five the key; swapping them would
		// write key values into the limit columns.
		List<Object> inUserList = new ArrayList<Object>();
		inUserList.add(info.getSingleLimit());
		inUserList.add(info.getSingleLimitStt());
		inUserList.add(info.getDaySumLimit());
		inUserList.add(info.getDaySumLimitStt());
		inUserList.add(info.getTemplate());
		inUserList.add(info.getType());
		inUserList.add(info.getBankId());
		inUserList.add(info.getChannel());
		inUserList.add(info.getCurrencyType());
		inUserList.add(info.getCstNo());
		// The customer row is written before the user and account rows are changed, and all of
		// these statements go through the same connection.
		LifeDBAccess.executeSQLUpdate(conn, sql, inUserList);
		// 模板变更时联动修改用户级和账户级
		if ("00".equals(type) && !cstTemplate.equals(newTemplate)) {
			// 联动修改用户级
			String sql_tplCst = "UPDATE CB_LIMIT_USER SET LIU_TEMPLATE = ? WHERE LIU_TYPE = '10'"
					+ " AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ?";
			// From here on the cascade runs only for type "00" when the stored template differs
			// from the new one, including a switch to or from "0".
			List<Object> inforUserTpl = new ArrayList<Object>();
			inforUserTpl.add(info.getTemplate());
			inforUserTpl.add(info.getBankId());
			inforUserTpl.add(info.getChannel());
			inforUserTpl.add(info.getCurrencyType());
			inforUserTpl.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_tplCst, inforUserTpl);
			// User rows whose single limit has status '0' are reset to the new cap whatever their
			// old value.
			String sql_sglCst = "UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = '10'"
					+ " AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ?"
					+ " AND LIU_SINGLEMAX_STT = '0'";
			// 状态为0的记录改为可用值
			List<Object> inforUser = new ArrayList<Object>();
			// availSgl is the cap found above, not the value saved on the customer row, although
			// with status "0" the two are equal.
			inforUser.add(availSgl);
			inforUser.add(info.getBankId());
			inforUser.add(info.getChannel());
			inforUser.add(info.getCurrencyType());
			inforUser.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_sglCst, inforUser);
			// User rows with status '1' keep their own value unless it exceeds the cap. For
			// example, 30000 against a cap of 50000 stays unchanged, while 70000 is lowered to
			// 50000.
			String sql_sglCstStr = "UPDATE CB_LIMIT_USER SET LIU_SINGLEMAX = ? WHERE LIU_TYPE = '10'"
					+ " AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ?"
					+ " AND LIU_SINGLEMAX > ? AND LIU_SINGLEMAX_STT = '1'";
			// 状态为1且超出可用值的记录降为可用值
			List<Object> inforUser_ = new ArrayList<Object>();
			// The cap is bound twice, first as the new value and last for the greater-than filter,
			// matching the order of the placeholders.
			inforUser_.add(availSgl);
			inforUser_.add(info.getBankId());
			inforUser_.add(info.getChannel());
			inforUser_.add(info.getCurrencyType());
			inforUser_.add(info.getCstNo());
			inforUser_.add(availSgl);
			LifeDBAccess.executeSQLUpdate(conn, sql_sglCstStr, inforUser_);
			// The daily limits of user rows follow the same two steps: reset the status '0' rows,
			// then lower the status '1' rows that exceed the cap.
			String sql_dayCst = "UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = '10'"
					+ " AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ?"
					+ " AND LIU_DAYMAX_STT = '0'";
			// 状态为0的记录改为可用值
			List<Object> inforUser_d = new ArrayList<Object>();
			inforUser_d.add(availDay);
			inforUser_d.add(info.getBankId());
			inforUser_d.add(info.getChannel());
			inforUser_d.add(info.getCurrencyType());
			inforUser_d.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_dayCst, inforUser_d);
			String sql_dayCstStr = "UPDATE CB_LIMIT_USER SET LIU_DAYMAX = ? WHERE LIU_TYPE = '10'"
					+ " AND LIU_BANKID = ? AND LIU_CHANNEL = ? AND LIU_CRYTYPE = ? AND LIU_CSTNO = ?"
					+ " AND LIU_DAYMAX > ? AND LIU_DAYMAX_STT = '1'";
			// 状态为1且超出可用值的记录降为可用值
			List<Object> inforUser_D = new ArrayList<Object>();
			// availDay appears first and last, as the SET value and as the comparison bound.
			inforUser_D.add(availDay);
			inforUser_D.add(info.getBankId());
			inforUser_D.add(info.getChannel());
			inforUser_D.add(info.getCurrencyType());
			inforUser_D.add(info.getCstNo());
			inforUser_D.add(availDay);
			LifeDBAccess.executeSQLUpdate(conn, sql_dayCstStr, inforUser_D);
			// 联动修改账户级
			String sql_tplAcc = "UPDATE CB_LIMIT_ACC SET LIA_TEMPLATE = ? WHERE LIA_TYPE = '20'"
					+ " AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ?";
			// Account rows of type '20' for the same customer get the new template next, and then
			// the same capping of their single and daily limits.
			List<Object> inforAccTpl = new ArrayList<Object>();
			inforAccTpl.add(info.getTemplate());
			inforAccTpl.add(info.getBankId());
			inforAccTpl.add(info.getChannel());
			inforAccTpl.add(info.getCurrencyType());
			inforAccTpl.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_tplAcc, inforAccTpl);
			// Status '0' account rows take the single-transaction cap directly.
			String sql_sglAcc = "UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ? WHERE LIA_TYPE = '20'"
					+ " AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ?"
					+ " AND LIA_SINGLEMAX_STT = '0'";
			// 状态为0的记录改为可用值
			List<Object> inforAcc = new ArrayList<Object>();
			inforAcc.add(availSgl);
			inforAcc.add(info.getBankId());
			inforAcc.add(info.getChannel());
			inforAcc.add(info.getCurrencyType());
			inforAcc.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_sglAcc, inforAcc);
			// Only status '1' account rows above the cap are lowered; rows at or below it keep
			// their own value.
			String sql_sglAccStr = "UPDATE CB_LIMIT_ACC SET LIA_SINGLEMAX = ? WHERE LIA_TYPE = '20'"
					+ " AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ?"
					+ " AND LIA_SINGLEMAX > ? AND LIA_SINGLEMAX_STT = '1'";
			// 状态为1且超出可用值的记录降为可用值
			List<Object> inforAcc_ = new ArrayList<Object>();
			inforAcc_.add(availSgl);
			inforAcc_.add(info.getBankId());
			inforAcc_.add(info.getChannel());
			inforAcc_.add(info.getCurrencyType());
			inforAcc_.add(info.getCstNo());
			inforAcc_.add(availSgl);
			LifeDBAccess.executeSQLUpdate(conn, sql_sglAccStr, inforAcc_);
			String sql_dayAcc = "UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ? WHERE LIA_TYPE = '20'"
					+ " AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ?"
					+ " AND LIA_DAYMAX_STT = '0'";
			// 状态为0的记录改为可用值
			List<Object> inforAcc_d = new ArrayList<Object>();
			inforAcc_d.add(availDay);
			inforAcc_d.add(info.getBankId());
			inforAcc_d.add(info.getChannel());
			inforAcc_d.add(info.getCurrencyType());
			inforAcc_d.add(info.getCstNo());
			LifeDBAccess.executeSQLUpdate(conn, sql_dayAcc, inforAcc_d);
			String sql_dayAccStr = "UPDATE CB_LIMIT_ACC SET LIA_DAYMAX = ? WHERE LIA_TYPE = '20'"
					+ " AND LIA_BANKID = ? AND LIA_CHANNEL = ? AND LIA_CRYTYPE = ? AND LIA_CSTNO = ?"
					+ " AND LIA_DAYMAX > ? AND LIA_DAYMAX_STT = '1'";
			// 状态为1且超出可用值的记录降为可用值
			List<Object> inforAcc_D = new ArrayList<Object>();
			// The daily cap is bound as both the new value and the comparison bound for the
			// account rows.
			inforAcc_D.add(availDay);
			inforAcc_D.add(info.getBankId());
			inforAcc_D.add(info.getChannel());
			inforAcc_D.add(info.getCurrencyType());
			inforAcc_D.add(info.getCstNo());
			inforAcc_D.add(availDay);
			LifeDBAccess.executeSQLUpdate(conn, sql_dayAccStr, inforAcc_D);
		}
	}

	/**
	 * 按支行级限额为新客户生成客户级限额记录
	 */
	public static void insertCstLimitsFromBranch(Connection conn, String bankId, String cstNo)
			throws TranFailException {
		// The customer's opening branch decides which branch limits the new rows copy.
		String depNo = queryOpenNode(conn, bankId, cstNo);
		// 查询支行级限额
		String sql1 = "SELECT ILB_TYPE, ILB_CHANNEL, ILB_CRYTYPE, ILB_SINGLEMAX, ILB_SINGLEMAX_STT,"
				+ " ILB_SPE_SINGLEMAX, ILB_SPE_SINGLEMAX_STT, ILB_DAYMAX, ILB_DAYMAX_STT, ILB_SPE_DAYMAX,"
				+ " ILB_SPE_DAYMAX_STT FROM IM_LIMIT_BRANCH WHERE ILB_BANKID = ?"
				+ " AND ILB_BRANCH = ? AND ILB_RANK = '0' AND ILB_SCOPE = 'CB'";
		// The branch query filters only on bank and branch, so it returns one row for each limit
		// type, channel and currency the branch defines.
		List<Object> inList = new ArrayList<Object>();
		inList.add(bankId);
		inList.add(depNo);
		// Eleven columns are read per row, and each row comes back as a list indexed in SELECT
		// order.
		List<Object> sgList = LifeDBAccess.queryMultipleResult(conn, sql1, inList, 11);
		// These variables are reassigned in every pass of the loop; the initial "" values are
		// never used for an insert.
		String sgLimit = "";
		String speSgLimit = "";
		String speSgLimitStt = "";
		String dayLimit = "";
		String speDayLimit = "";
		String speDayLimitStt = "";
		// 生成客户级新限额
		TemplateLimitRecord newInfo = new TemplateLimitRecord();
		newInfo.setBankId(bankId);
		newInfo.setCstNo(cstNo);
		// New rows are inserted with both statuses '0' and template '0', so later branch changes
		// reach them through updateCstLimitsFromBranch.
		String sql2 = "INSERT INTO CB_LIMIT_CST (LIC_TYPE, LIC_BANKID, LIC_CHANNEL,"
				+ " LIC_CRYTYPE, LIC_CSTNO, LIC_SINGLEMAX, LIC_SINGLEMAX_STT, LIC_DAYMAX,"
				+ " LIC_DAYMAX_STT, LIC_TEMPLATE) VALUES (?, ?, ?, ?, ?, ?, '0', ?, '0', '0')";
		// One customer row is inserted for each branch row; if the branch has no rows, nothing is
		// inserted.
		for (int i = 0; i < sgList.size(); i++) {
			List<Object> inforData = (List<Object>) sgList.get(i);
			String type = (String) inforData.get(0);
			String channel = (String) inforData.get(1);
			String cyType = (String) inforData.get(2);
			sgLimit = (String) inforData.get(3);
			String sglLimitStt = (String) inforData.get(4);
			speSgLimit = (String) inforData.get(5);
			speSgLimitStt = (String) inforData.get(6);
			dayLimit = (String) inforData.get(7);
			String dayLimitStt = (String) inforData.get(8);
			speDayLimit = (String) inforData.get(9);
			speDayLimitStt = (String) inforData.get(10);
			// The available single and daily limits are computed from each row's base limit,
			// special limit and special status.
			String finalSgLimit = ImLimitBranchProcessor.pickAvailableLimit(sgLimit, speSgLimit, speSgLimitStt);
			String finalDayLimit = ImLimitBranchProcessor.pickAvailableLimit(dayLimit, speDayLimit, speDayLimitStt);
			newInfo.setType(type);
			newInfo.setChannel(channel);
			newInfo.setCurrencyType(cyType);
			newInfo.setSingleLimit(finalSgLimit);
			newInfo.setDaySumLimit(finalDayLimit);
			// 存入数据库
			List<Object> inputList = new ArrayList<Object>();
			inputList.add(newInfo.getType());
			inputList.add(newInfo.getBankId());
			inputList.add(newInfo.getChannel());
			inputList.add(newInfo.getCurrencyType());
			inputList.add(newInfo.getCstNo());
			inputList.add(newInfo.getSingleLimit());
			inputList.add(newInfo.getDaySumLimit());
			// The insert is the same statement each pass, with seven values bound in column order.
			LifeDBAccess.executeSQLUpdate(conn, sql2, inputList);
		}
	}

	/**
	 * 支行联动-更新该支行开户客户的客户级限额
	 */
	public static void updateCstLimitsFromBranch(Connection conn, SpecialLimitRecord info, String sgLimit, String dayLimit)
			throws TranFailException {
		// info supplies the limit type, bank, channel, currency and branch; the caps are passed in
		// separately as sgLimit and dayLimit.
		String type = info.getType();
		String bankId = info.getBankId();
		String channel = info.getChannel();
		String cyType = info.getCurrencyType();
		// 状态为0的记录改为可用值
		String sql_sgl = "UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ? WHERE LIC_TYPE = ?"
				+ " AND LIC_BANKID = ? AND LIC_CHANNEL = ? AND LIC_CRYTYPE = ? AND LIC_SINGLEMAX_STT = '0'"
				+ " AND LIC_TEMPLATE = '0'"
				+ " AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIC_CSTNO AND CIF_OPENNODE = ?)";
		// The EXISTS clause restricts the update to customers whose opening node in CB_CST_INF is
		// this branch, and LIC_TEMPLATE = '0' skips customers bound to a template.
		List<Object> infor = new ArrayList<Object>();
		infor.add(sgLimit);
		infor.add(type);
		infor.add(bankId);
		infor.add(channel);
		infor.add(cyType);
		infor.add(info.getBankId());
		infor.add(info.getBranchId());
		// Status '0' rows take the branch single limit outright.
		LifeDBAccess.executeSQLUpdate(conn, sql_sgl, infor);
		// 状态为1且超出可用值的记录降为可用值
		String sql_sgl_ = "UPDATE CB_LIMIT_CST SET LIC_SINGLEMAX = ? WHERE LIC_TYPE = ?"
				+ " AND LIC_BANKID = ? AND LIC_CHANNEL = ? AND LIC_CRYTYPE = ? AND LIC_SINGLEMAX_STT = '1'"
				+ " AND LIC_SINGLEMAX > ? AND LIC_TEMPLATE = '0'" + " AND EXISTS (SELECT 1 FROM CB_CST_INF "
				+ "WHERE CIF_BANKID = ? AND CIF_CSTNO = LIC_CSTNO AND CIF_OPENNODE = ?)";
		// Status '0' and status '1' rows are disjoint, so the order of the two single-limit
		// updates does not change the result.
		List<Object> infor_ = new ArrayList<Object>();
		infor_.add(sgLimit);
		infor_.add(type);
		infor_.add(bankId);
		infor_.add(channel);
		infor_.add(cyType);
		// The sixth value is the bound for LIC_SINGLEMAX > ?. For example, a status '1' customer
		// at 90000 under a new cap of 60000 is lowered to 60000.
		infor_.add(sgLimit);
		infor_.add(info.getBankId());
		infor_.add(info.getBranchId());
		LifeDBAccess.executeSQLUpdate(conn, sql_sgl_, infor_);
		// The daily limit repeats the same pair of updates, first for status '0' rows and then for
		// status '1' rows above the cap.
		String sql_day = "UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ? WHERE LIC_TYPE = ?"
				+ " AND LIC_BANKID = ? AND LIC_CHANNEL = ? AND LIC_CRYTYPE = ? AND LIC_DAYMAX_STT = '0'"
				+ " AND LIC_TEMPLATE = '0'"
				+ " AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIC_CSTNO AND CIF_OPENNODE = ?)";
		List<Object> infor_d = new ArrayList<Object>();
		infor_d.add(dayLimit);
		infor_d.add(type);
		infor_d.add(bankId);
		infor_d.add(channel);
		infor_d.add(cyType);
		infor_d.add(info.getBankId());
		infor_d.add(info.getBranchId());
		LifeDBAccess.executeSQLUpdate(conn, sql_day, infor_d);
		String sql_day_ = "UPDATE CB_LIMIT_CST SET LIC_DAYMAX = ? WHERE LIC_TYPE = ?"
				+ " AND LIC_BANKID = ? AND LIC_CHANNEL = ? AND LIC_CRYTYPE = ? AND LIC_DAYMAX_STT = '1'"
				+ " AND LIC_DAYMAX > ? AND LIC_TEMPLATE = '0'"
				+ " AND EXISTS (SELECT 1 FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = LIC_CSTNO AND CIF_OPENNODE = ?)";
		// dayLimit is bound as the new value and again as the upper bound for status '1' rows.
		List<Object> infor_D = new ArrayList<Object>();
		infor_D.add(dayLimit);
		infor_D.add(type);
		infor_D.add(bankId);
		infor_D.add(channel);
		infor_D.add(cyType);
		infor_D.add(dayLimit);
		infor_D.add(info.getBankId());
		infor_D.add(info.getBranchId());
		// The last two values feed the subquery: the bank id again and the branch id that must
		// equal CIF_OPENNODE.
		LifeDBAccess.executeSQLUpdate(conn, sql_day_, infor_D);
	}

	/**
	 * 查询归属机构
	 */
	private static String queryOpenNode(Connection conn, String bankId, String cstNo) throws TranFailException {
		// The customer's opening node is looked up by bank and customer number.
		String sql = "SELECT CIF_OPENNODE FROM CB_CST_INF WHERE CIF_BANKID = ? AND CIF_CSTNO = ?";
		List<Object> inputList = new ArrayList<Object>();
		inputList.add(bankId);
		inputList.add(cstNo);
		// Only one column is requested, so the opening node is at index 0.
		List<Object> result = LifeDBAccess.querySingleResult(conn, sql, inputList, 1);
		return (String) result.get(0);
	}

	/**
	 * A hand-run entry point that opens a JDBC connection and runs one template change for a
	 * sample customer.
	 */
	public static void main(String[] args) {
		Connection conn = null;

		try {
			// Loading the Oracle driver class registers it with DriverManager before getConnection
			// is called.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@192.168.12.45:1521:orcl";
			String user = "life";// oracle用户名
			String password = "PASSWORD";// 密码
			conn = DriverManager.getConnection(url, user, password);
			// 更改
			TemplateLimitRecord cstInfo = new TemplateLimitRecord();
			cstInfo.setType("00");
			cstInfo.setBankId("444444");
			cstInfo.setChannel("WEB");
			cstInfo.setCurrencyType("CNY");
			cstInfo.setCstNo("44444444");
			// Template "10004" is not "0", so the caps come from that template rather than the
			// branch.
			cstInfo.setTemplate("10004");
			cstInfo.setSingleLimitStt("0");
			cstInfo.setDaySumLimitStt("0");
			// Both statuses are "0", so no cap check can fail; both limits take the template's
			// values, and the cascade runs if the stored template differs.
			CbLimitCstProcessor.updateCstLimit(conn, cstInfo);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection is closed in finally whether or not the update threw, and any
			// exception is only printed.
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
