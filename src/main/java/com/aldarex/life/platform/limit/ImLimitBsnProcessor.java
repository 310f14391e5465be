/*
 * Maintains per-branch business limits in IM_LIMIT_BSN so that each branch stays within the
 * effective limit of its parent in the IM_BRANCH hierarchy. updateBranchLimits builds the bank's
 * branch tree, checks the requested values against the parent's effective limits, and writes the
 * row. It then hands the result to the scope-specific processor and calls propagateToChildren,
 * which clamps descendants recursively. inheritParentLimits seeds a branch with copies of its
 * parent's rows. The two resolve helpers choose between the regular and the special amount of a
 * limit.
 */
package com.aldarex.life.platform.limit;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.exception.TranFailException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImLimitBsnProcessor {
	/**
	 * Fills the eight limit and status fields of info from the row matching its six key fields, so
	 * those keys must be set before the call. Callers then read the loaded values back from the
	 * same object.
	 */
	public static void loadLimits(Connection connection, BranchLimitRecord info) throws TranFailException {
		List recordList;
		ArrayList params = new ArrayList();
		params.add(info.getBankId());
		params.add(info.getBranchId());
		params.add(info.getChannel());
		params.add(info.getCurrencyType());
		params.add(info.getScope());
		params.add(info.getBsnCode());
		// The trailing 8 is the number of selected columns, and list indexes 0 to 7 follow the
		// SELECT order exactly.
		recordList = LifeDBAccess.querySingleResult(connection, "SELECT ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, ILN_SPE_SINGLEMAX_STT, ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT FROM IM_LIMIT_BSN WHERE ILN_BANKID = ? AND ILN_BRANCH = ? AND ILN_CHANNEL = ? AND ILN_CRYTYPE = ? AND ILN_SCOPE = ? AND ILN_BSNCODE = ?", params, 8);
		info.setSingleLimit((String)recordList.get(0));
		info.setSingleLimitStt((String)recordList.get(1));
		info.setSpeSingleLimit((String)recordList.get(2));
		info.setSpeSingleLimitStt((String)recordList.get(3));
		info.setDaySumLimit((String)recordList.get(4));
		info.setDaySumLimitStt((String)recordList.get(5));
		info.setSpeDaySumLimit((String)recordList.get(6));
		info.setSpeDaySumLimitStt((String)recordList.get(7));
	}
	/**
	 * Validates and stores newInfo, then pushes the change downward. When the branch has a parent,
	 * a status of "0" on the single or day-sum field means "take the parent's effective value",
	 * and any other status requires the requested value to be no larger. Example: the parent has
	 * single 5000, special 3000 and special status "2", so its effective limit is 3000. A request
	 * of 4000 with status "1" throws, and status "0" stores 3000.
	 */
	public static void updateBranchLimits(Connection connection, BranchLimitRecord newInfo) throws TranFailException {
		BranchLimitRecord branchInfo;
		HashMap parentToChildrenMap = new HashMap();
		HashMap childrenToParentMap = new HashMap();
		// The tree is built once for the whole bank and is reused by every level of the recursive
		// propagation.
		buildBranchTree(connection, newInfo.getBankId(), parentToChildrenMap, childrenToParentMap);
		String parentBranchId = (String)childrenToParentMap.get(newInfo.getBranchId());
		// A branch with no parent entry skips all checks and is written exactly as given.
		if (parentBranchId != null) {
			branchInfo = new BranchLimitRecord();
			branchInfo.setBankId(newInfo.getBankId());
			branchInfo.setBranchId(parentBranchId);
			branchInfo.setChannel(newInfo.getChannel());
			branchInfo.setCurrencyType(newInfo.getCurrencyType());
			branchInfo.setScope(newInfo.getScope());
			branchInfo.setBsnCode(newInfo.getBsnCode());
			loadLimits(connection, branchInfo);
			String avaiSingleLimit = branchInfo.getSingleLimit();
			branchInfo.getSingleLimitStt();
			avaiSingleLimit = resolveAvailableLimit(avaiSingleLimit, branchInfo.getSpeSingleLimit(), branchInfo.getSpeSingleLimitStt());
			String avaiDaySumLimit = branchInfo.getDaySumLimit();
			branchInfo.getDaySumLimitStt();
			avaiDaySumLimit = resolveAvailableLimit(avaiDaySumLimit, branchInfo.getSpeDaySumLimit(), branchInfo.getSpeDaySumLimitStt());
			if (newInfo.getSingleLimitStt().equals("0")) {
				newInfo.setSingleLimit(avaiSingleLimit);
			} else if (new BigDecimal(newInfo.getSingleLimit()).compareTo(new BigDecimal(avaiSingleLimit)) > 0) {
				throw new TranFailException("");
			}
			if (newInfo.getDaySumLimitStt().equals("0")) {
				newInfo.setDaySumLimit(avaiDaySumLimit);
			} else if (new BigDecimal(newInfo.getDaySumLimit()).compareTo(new BigDecimal(avaiDaySumLimit)) > 0) {
				throw new TranFailException("");
			}
			// A special amount whose status is "0" is stored as "0", whatever value was supplied.
			if (newInfo.getSpeSingleLimitStt().equals("0")) {
				newInfo.setSpeSingleLimit("0");
			}
			if (newInfo.getSpeDaySumLimitStt().equals("0")) {
				newInfo.setSpeDaySumLimit("0");
			}
		}
		// Propagation reads the parent's limits from newInfo in memory, not from the table, so the
		// adjustments made above are what children are compared against.
		updateLimitRecord(connection, newInfo);
		dispatchChannelUpdate(connection, newInfo);
		propagateToChildren(connection, parentToChildrenMap, newInfo);
	}
	/**
	 * Creates limit rows for branchId by copying each row of its parent, which is looked up in
	 * IM_BRANCH. The parent's effective single and day-sum limits become the child's regular
	 * limits. Every status and special column is written as the literal '0'.
	 */
	public static void inheritParentLimits(Connection connection, String bankId, String branchId) throws TranFailException {
		List recordList;
		ArrayList params = new ArrayList();
		params.add(bankId);
		params.add(branchId);
		recordList = LifeDBAccess.querySingleResult(connection, "SELECT BRH_PARENTID FROM IM_BRANCH WHERE BRH_BANKID = ? AND BRH_ID = ?", params, 1);
		String parentId = (String)recordList.get(0);
		ArrayList limitsParams = new ArrayList();
		limitsParams.add(bankId);
		limitsParams.add(parentId);
		List limitsRecordList = LifeDBAccess.queryMultipleResult(connection, "SELECT ILN_CHANNEL, ILN_CRYTYPE, ILN_SCOPE, ILN_BSNCODE, ILN_BSNNAME, ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, ILN_SPE_SINGLEMAX_STT, ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT FROM IM_LIMIT_BSN WHERE ILN_BANKID = ? AND ILN_BRANCH = ?", limitsParams, 13);
		BranchLimitRecord newInfo = new BranchLimitRecord();
		newInfo.setBankId(bankId);
		newInfo.setBranchId(branchId);
		// One INSERT runs per parent row, so if the parent has no rows, nothing is written.
		for (int i = 0; i < limitsRecordList.size(); i++) {
			List record = (List)limitsRecordList.get(i);
			String channelId = (String)record.get(0);
			String currencyType = (String)record.get(1);
			String limitType = (String)record.get(2);
			String bsnCode = (String)record.get(3);
			String bsnName = (String)record.get(4);
			String singleLimit = (String)record.get(5);
			record.get(6);
			String speSingleLimit = (String)record.get(7);
			String speSingleFlag = (String)record.get(8);
			String daySumLimit = (String)record.get(9);
			record.get(10);
			String speDaySumLimit = (String)record.get(11);
			String speDaySumFlag = (String)record.get(12);
			// Example: a parent row with single 2000, special 1500 and special status "2" gives
			// the child a single limit of 1500, with status '0'.
			String avaiSingleLimit = resolveAvailableLimit(singleLimit, speSingleLimit, speSingleFlag);
			String avaiDaySumLimit = resolveAvailableLimit(daySumLimit, speDaySumLimit, speDaySumFlag);
			newInfo.setChannel(channelId);
			newInfo.setCurrencyType(currencyType);
			newInfo.setScope(limitType);
			newInfo.setBsnCode(bsnCode);
			newInfo.setBsnName(bsnName);
			newInfo.setSingleLimit(avaiSingleLimit);
			newInfo.setDaySumLimit(avaiDaySumLimit);
			// The same record object is reused on every iteration, and all nine bound fields are
			// overwritten before each insert.
			BranchLimitRecord info = newInfo;
			Connection connection2 = connection;
			ArrayList params2 = new ArrayList();
			params2.add(info.getBankId());
			params2.add(info.getBranchId());
			params2.add(info.getChannel());
			params2.add(info.getCurrencyType());
			params2.add(info.getScope());
			params2.add(info.getBsnCode());
			params2.add(info.getBsnName());
			params2.add(info.getSingleLimit());
			params2.add(info.getDaySumLimit());
			LifeDBAccess.executeSQLUpdate(connection2, "INSERT INTO IM_LIMIT_BSN (ILN_BANKID, ILN_BRANCH, ILN_CHANNEL, ILN_CRYTYPE, ILN_SCOPE, ILN_BSNCODE, ILN_BSNNAME, ILN_SINGLEMAX, ILN_SINGLEMAX_STT, ILN_SPE_SINGLEMAX, ILN_SPE_SINGLEMAX_STT, ILN_DAYMAX, ILN_DAYMAX_STT, ILN_SPE_DAYMAX, ILN_SPE_DAYMAX_STT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, '0', '0', '0', ?, '0', '0', '0')", params2);
		}
	}
	/**
	 * Overwrites all eight limit and status columns of the row matching the six key fields and
	 * returns the count reported by executeSQLUpdate. The parameters are added as the eight SET
	 * values followed by the six WHERE keys, matching the placeholder order.
	 */
	private static int updateLimitRecord(Connection connection, BranchLimitRecord info) throws TranFailException {
		ArrayList params = new ArrayList();
		params.add(info.getSingleLimit());
		params.add(info.getSingleLimitStt());
		params.add(info.getSpeSingleLimit());
		params.add(info.getSpeSingleLimitStt());
		params.add(info.getDaySumLimit());
		params.add(info.getDaySumLimitStt());
		params.add(info.getSpeDaySumLimit());
		params.add(info.getSpeDaySumLimitStt());
		params.add(info.getBankId());
		params.add(info.getBranchId());
		params.add(info.getChannel());
		params.add(info.getCurrencyType());
		params.add(info.getScope());
		params.add(info.getBsnCode());
		return LifeDBAccess.executeSQLUpdate(connection, "UPDATE IM_LIMIT_BSN SET ILN_SINGLEMAX = ?, ILN_SINGLEMAX_STT = ?, ILN_SPE_SINGLEMAX = ?, ILN_SPE_SINGLEMAX_STT = ?, ILN_DAYMAX = ?, ILN_DAYMAX_STT = ?, ILN_SPE_DAYMAX = ?, ILN_SPE_DAYMAX_STT = ? WHERE ILN_BANKID = ? AND ILN_BRANCH = ? AND ILN_CHANNEL = ? AND ILN_CRYTYPE = ? AND ILN_SCOPE = ? AND ILN_BSNCODE = ?", params);
	}
	/**
	 * Loads every branch of the bank in one query and fills both maps. A branch with a null parent
	 * is a root: it appears in neither childToParentMap nor any child list. Children are appended
	 * in the order the query returns them.
	 */
	private static void buildBranchTree(Connection connection, String bankId, HashMap parentToChildrenMap, HashMap childToParentMap) throws TranFailException {
		List recordList;
		ArrayList params = new ArrayList();
		params.add(bankId);
		recordList = LifeDBAccess.queryMultipleResult(connection, "SELECT BRH_PARENTID, BRH_ID FROM IM_BRANCH WHERE BRH_BANKID = ?", params, 2);
		ArrayList childList;
		for (int i = 0; i < recordList.size(); i++) {
			List record = (List)recordList.get(i);
			String parentId = (String)record.get(0);
			String branchId = (String)record.get(1);
			if (parentId != null) {
				childToParentMap.put(branchId, parentId);
				childList = (ArrayList)parentToChildrenMap.get(parentId);
				if (childList == null) {
					childList = new ArrayList();
					parentToChildrenMap.put(parentId, childList);
				}
				childList.add(branchId);
			}
		}
	}
	/**
	 * Walks depth-first from branchLimit's branch. It computes the parent's effective limits once,
	 * then loads each direct child and clamps it. A child field with status "0" must equal the
	 * parent's effective value as a string. A child field with status "1" must not exceed it
	 * numerically. When either check fails, the field is replaced by the parent's value.
	 */
	private static void propagateToChildren(Connection connection, HashMap parentToChildrenMap, BranchLimitRecord branchLimit) throws TranFailException {
		String parentBranchId = branchLimit.getBranchId();
		ArrayList childrenList = (ArrayList)parentToChildrenMap.get(parentBranchId);
		// A branch with no children ends the recursion.
		if (childrenList == null) {
			return;
		}
		String bankId = branchLimit.getBankId();
		String channelId = branchLimit.getChannel();
		String currencyType = branchLimit.getCurrencyType();
		String limitType = branchLimit.getScope();
		String bsnCode = branchLimit.getBsnCode();
		String parentSingleLimit = branchLimit.getSingleLimit();
		branchLimit.getSingleLimitStt();
		String parentSpeSingleLimit = branchLimit.getSpeSingleLimit();
		String parentSpeSingleFlag = branchLimit.getSpeSingleLimitStt();
		String parentDaySumLimit = branchLimit.getDaySumLimit();
		branchLimit.getDaySumLimitStt();
		String parentSpeDaySumLimit = branchLimit.getSpeDaySumLimit();
		String parentSpeDaySumFlag = branchLimit.getSpeDaySumLimitStt();
		String parentAvaiSingleLimit = resolveAvailableLimit(parentSingleLimit, parentSpeSingleLimit, parentSpeSingleFlag);
		BigDecimal parentAvaiSingleLimitBD = new BigDecimal(parentAvaiSingleLimit);
		String parentAvaiDaySumLimit = resolveAvailableLimit(parentDaySumLimit, parentSpeDaySumLimit, parentSpeDaySumFlag);
		BigDecimal parentAvaiDaySumLimitBD = new BigDecimal(parentAvaiDaySumLimit);
		for (int i = 0; i < childrenList.size(); i++) {
			String branchId = (String)childrenList.get(i);
			BranchLimitRecord limitRecord = new BranchLimitRecord();
			limitRecord.setBankId(bankId);
			limitRecord.setBranchId(branchId);
			limitRecord.setChannel(channelId);
			limitRecord.setCurrencyType(currencyType);
			limitRecord.setScope(limitType);
			limitRecord.setBsnCode(bsnCode);
			loadLimits(connection, limitRecord);
			BigDecimal childSingleLimitBD = new BigDecimal(limitRecord.getSingleLimit());
			BigDecimal childDaySumLimitBD = new BigDecimal(limitRecord.getDaySumLimit());
			boolean updateSelf = false;
			boolean dispatchUpdate = false;
			boolean propagateToChild = false;
			// Example: the parent's effective single limit is 3000. A child with status "1" and
			// 5000 is set to 3000, while one with 2000 is left alone. A child with status "0" and
			// "3000.00" is rewritten to "3000", because the comparison is on strings.
			if ((limitRecord.getSingleLimitStt().equals("0") && !limitRecord.getSingleLimit().equals(parentAvaiSingleLimit)) || (limitRecord.getSingleLimitStt().equals("1") && childSingleLimitBD.compareTo(parentAvaiSingleLimitBD) > 0)) {
				updateSelf = true;
				limitRecord.setSingleLimit(parentAvaiSingleLimit);
				// A special status of "1" only re-checks descendants. A status of "0" also
				// dispatches to the scope processor. Any other value changes only this row, unless
				// the day-sum field triggers more.
				if (limitRecord.getSpeSingleLimitStt().equals("1")) {
					propagateToChild = true;
				} else if (limitRecord.getSpeSingleLimitStt().equals("0")) {
					dispatchUpdate = true;
					propagateToChild = true;
				}
			}
			if ((limitRecord.getDaySumLimitStt().equals("0") && !limitRecord.getDaySumLimit().equals(parentAvaiDaySumLimit)) || (limitRecord.getDaySumLimitStt().equals("1") && childDaySumLimitBD.compareTo(parentAvaiDaySumLimitBD) > 0)) {
				updateSelf = true;
				limitRecord.setDaySumLimit(parentAvaiDaySumLimit);
				if (limitRecord.getSpeDaySumLimitStt().equals("1")) {
					propagateToChild = true;
				} else if (limitRecord.getSpeDaySumLimitStt().equals("0")) {
					dispatchUpdate = true;
					propagateToChild = true;
				}
			}
			// One update writes both fields, even when only one of them changed.
			if (updateSelf) {
				updateLimitRecord(connection, limitRecord);
			}
			if (dispatchUpdate) {
				dispatchChannelUpdate(connection, limitRecord);
			}
			// The recursion passes the child's adjusted record, so grandchildren are compared
			// against the child's new effective values, not the original parent's.
			if (propagateToChild) {
				propagateToChildren(connection, parentToChildrenMap, limitRecord);
			}
		}
	}
	/**
	 * Chooses each field with resolveStandardLimit and passes both results to the processor for
	 * scope "CB" or "PB". Any other scope does nothing.
	 */
	private static void dispatchChannelUpdate(Connection connection, BranchLimitRecord branchLimit) throws TranFailException {
		String avaiSingleLimit = branchLimit.getSingleLimit();
		branchLimit.getSingleLimitStt();
		avaiSingleLimit = resolveStandardLimit(avaiSingleLimit, branchLimit.getSpeSingleLimit(), branchLimit.getSpeSingleLimitStt());
		String avaiDaySumLimit = branchLimit.getDaySumLimit();
		branchLimit.getDaySumLimitStt();
		avaiDaySumLimit = resolveStandardLimit(avaiDaySumLimit, branchLimit.getSpeDaySumLimit(), branchLimit.getSpeDaySumLimitStt());
		if ("CB".equals(branchLimit.getScope())) {
			CbLimitBsnProcessor.updateAvailableLimits(connection, branchLimit, avaiSingleLimit, avaiDaySumLimit);
		} else if ("PB".equals(branchLimit.getScope())) {
			PbLimitBsnProcessor.updateAvailableLimits(connection, branchLimit, avaiSingleLimit, avaiDaySumLimit);
		}
	}
	// Uses the special limit only when its status is "2", otherwise the regular limit.
	public static String resolveAvailableLimit(String limit, String speLimit, String speFlag) {
		// The two resolvers differ for status "1": with limit 5000, special 3000 and status "1",
		// this method returns 5000 while resolveStandardLimit returns 3000.
		if (speFlag.equals("2")) {
			return speLimit;
		}
		return limit;
	}
	// Uses the regular limit only when the special status is "0", otherwise the special limit.
	public static String resolveStandardLimit(String limit, String speLimit, String speFlag) {
		if (speFlag.equals("0")) {
			return limit;
		}
		return speLimit;
	}
	/**
	 * Opens an Oracle connection through DriverManager, runs inheritParentLimits for one fixed
	 * bank and branch, prints any exception, and closes the connection in finally.
	 */
	public static void main(String[] args) {
		Connection oraConn = null;
		try {
			// Loads the driver class by name so that DriverManager can resolve the thin URL.
			Class.forName("oracle.jdbc.driver.OracleDriver");
			String url = "jdbc:oracle:thin:@203.0.113.10:1521:orcl";
			String userName = "dbuser";
			String password = "<password>";
			oraConn = DriverManager.getConnection(url, userName, password);
			inheritParentLimits(oraConn, "444444", "02");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The null check covers failures that happen before a connection is obtained.
			if (oraConn != null) {
				try {
					oraConn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
