/*
 * Posts to each payee action by id through WebTestSupport and checks the JSON reply by substring,
 * so field order within each row matters. Reads work on the seeded rows of user U001. Writes use
 * users that no other test in the file touches (U003, U004), so each list they check holds only
 * that test's rows. A failed single-row detail is also looked up in FSP_RECORD_ERROR through
 * LifeDBAccess, on a connection that is always released.
 */
package com.aldarex.life.loaf.action;

import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The LOAF table-mapping actions, each reached through the request servlet by its action id
 * (controllers/loaf.xml, flow loafPayee in flows/loaf.xml) on the payee book PB_PAYEE of the seed.
 */
public class LoafPayeeActionsTest {

	/** The JSON answer of the action with the parameters given as name, value... */
	static String json(String actionId, String... params) throws Exception {
		// Copies the name, value pairs into an array two longer, then fills the two new slots with
		// format=JSON so the view answers in JSON.
		String[] all = Arrays.copyOf(params, params.length + 2);
		all[params.length] = "format";
		all[params.length + 1] = "JSON";
		return new String(WebTestSupport.post(actionId, all).getContentAsByteArray(), "UTF-8");
	}

	/**
	 * Checks each part separately; the failure message is the whole body.
	 */
	static void assertContains(String body, String... parts) {
		for (String part : parts) {
			assertTrue(body, body.contains(part));
		}
	}

	@Test
	public void listsTheMappedTableByItsSearchKey() throws Exception {
		// Rows come back in account order, with all four mapped columns.
		assertContains(json("loafPayeeList", "userId", "U001"), "\"ec\":\"0\"",
				"\"payeeList\":[{\"accNo\":\"6222001\",\"payeeName\":\"张三\",\"bankName\":\"工商银行\",\"alias\":\"zs\"},{\"accNo\":\"6222002\"");
	}

	@Test
	public void detailFillsTheOutputFields() throws Exception {
		assertContains(json("loafPayeeDetail", "userId", "U001", "accNo", "6222002"), "\"cd\":{\"payeeName\":\"李四\",\"bankName\":\"建设银行\"}");
	}

	@Test
	public void detailForTokenAppendsTheConditionOfItsField() throws Exception {
		assertContains(json("loafPayeeWithAlias", "userId", "U001"), "\"cd\":{\"accNo\":\"6222001\",\"alias\":\"zs\"}");
	}

	@Test
	public void pageStartsAtBeginPosAndCountsAll() throws Exception {
		// beginPos counts from 1: with showNum 1, start 2 yields only the second of U001's three
		// rows, while totalNum still counts all three.
		String body = json("loafPayeePage", "userId", "U001", "beginPos", "2", "showNum", "1");
		assertContains(body, "\"totalNum\":\"3\"", "\"payeeList\":[{\"accNo\":\"6222002\",\"payeeName\":\"李四\",\"bankName\":\"建设银行\"");
		assertTrue(body, !body.contains("6222003"));
	}

	@Test
	public void specialPageExpandsTheInListOfItsField() throws Exception {
		// The IN list is taken whether or not its items are quoted: '6222001' and 6222003 both
		// match.
		String body = json("loafPayeePageOfAccounts", "userId", "U001", "accNoList", "'6222001', 6222003", "beginPos", "1", "showNum", "5");
		assertContains(body, "\"totalNum\":\"2\"", "{\"accNo\":\"6222001\",\"payeeName\":\"张三\"", "{\"accNo\":\"6222003\",\"payeeName\":\"王五\"");
	}

	@Test
	public void pageForInSplitsTheValueOnBars() throws Exception {
		// "6222002|6222003" is split on the bar into two values, and both rows are found.
		String body = json("loafPayeePageIn", "userId", "U001", "accNoIn", "6222002|6222003", "beginPos", "1", "showNum", "5");
		assertContains(body, "\"totalNum\":\"2\"", "{\"accNo\":\"6222002\"", "{\"accNo\":\"6222003\"");
	}

	@Test
	public void pageForInOfBarsAloneFindsNothing() throws Exception {
		// A value of only a bar gives no items: the query succeeds with a count of zero.
		assertContains(json("loafPayeePageIn", "userId", "U001", "accNoIn", "|", "beginPos", "1", "showNum", "5"), "\"ec\":\"0\"", "\"totalNum\":\"0\"");
	}

	@Test
	public void listBySqlStopsAtMaxNumber() throws Exception {
		// U001 has three rows, but the reply ends after two.
		assertContains(json("loafPayeeListBySql", "userId", "U001"),
				"\"payeeList\":[{\"accNo\":\"6222001\",\"payeeName\":\"张三\"},{\"accNo\":\"6222002\",\"payeeName\":\"李四\"}]");
	}

	@Test
	public void rowsJoinedIntoOneText() throws Exception {
		// Columns are joined by commas and rows by semicolons, in account order.
		assertContains(json("loafPayeeText", "userId", "U001"), "\"payeeText\":\"6222001,张三;6222002,李四;6222003,王五\"");
	}

	@Test
	public void batchDetailFillsEachRowFromItsKey() throws Exception {
		// Rows come back in the order their keys were posted, not in table order, and each row
		// also gets userId.
		assertContains(json("loafPayeeBatchDetail", "userId", "U001", "payeeList.accNo", "6222003", "payeeList.accNo", "6222001"),
				"{\"accNo\":\"6222003\",\"payeeName\":\"王五\",\"bankName\":\"农业银行\",\"alias\":\"ww\",\"userId\":\"U001\"},{\"accNo\":\"6222001\",\"payeeName\":\"张三\"");
	}

	@Test
	public void batchDetailOfARowNotFound() throws Exception {
		// Key 9 has no row: the action fails with EBLN5001.
		assertContains(json("loafPayeeBatchDetail", "userId", "U001", "payeeList.accNo", "6222003", "payeeList.accNo", "9"), "\"ec\":\"EBLN5001\"");
		// the other copy is set not to throw: the miss is left in the context, the rows after it are filled
		String body = json("loafPayeeBatchDetailFound", "userId", "U001", "payeeList.accNo", "9", "payeeList.accNo", "6222003");
		// The row for key 9 keeps empty fields, and the row after it is still filled.
		assertContains(body, "\"ec\":\"0\"", "{\"accNo\":\"9\",\"payeeName\":\"\"", "{\"accNo\":\"6222003\",\"payeeName\":\"王五\"");
	}

	@Test
	public void queriesWithoutRows() throws Exception {
		// No rows is not an error: the list is empty, and a detail gives empty fields.
		assertContains(json("loafPayeeList", "userId", "NONE"), "\"ec\":\"0\"", "\"payeeList\":[]");
		assertContains(json("loafPayeeDetail", "userId", "NONE", "accNo", "6222001"), "\"ec\":\"0\"", "\"cd\":{\"payeeName\":\"\",\"bankName\":\"\"}");
		// an IN value absent selects nothing
		assertContains(json("loafPayeePageOfAccounts", "userId", "U001", "beginPos", "1", "showNum", "5"), "\"totalNum\":\"0\"", "\"payeeList\":[]");
	}

	@Test
	public void detailOfSeveralRowsFails() throws Exception {
		// Three rows where one is expected gives EBLN0000 with an empty cd.
		assertContains(json("loafPayeeOfUser", "userId", "U001"), "\"ec\":\"EBLN0000\"", "\"cd\":\"\"");
		// the view records the failure with the exception's own message
		Connection connection = LifeDBAccess.getConnection();
		try {
			// The last argument equals the count of selected columns, one here.
			List rows = LifeDBAccess.queryMultipleResult(connection,
					"SELECT FRE_BSNCODE FROM FSP_RECORD_ERROR WHERE FRE_ERRCODE = ? AND FRE_ERRMESSAGE = ?",
					Arrays.asList("EBLN0000", "在数据库中查询到多条记录"), 1);
			// The first row's single column is the business code of the failed action.
			assertTrue(rows.toString(), rows.toString().startsWith("[[loafPayeeOfUser]"));
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	@Test
	public void addModifyAndDeleteARow() throws Exception {
		// the message of messageConfig.xml shows the account masked
		assertContains(json("loafPayeeAdd", "userId", "U003", "accNo", "62227001", "payeeName", "甲", "bankName", "交通银行", "alias", "j"),
				"\"cd\":{\"payeeMessage\":\"已添加收款人甲，账号****7001\"}");
		assertContains(json("loafPayeeList", "userId", "U003"), "[{\"accNo\":\"62227001\",\"payeeName\":\"甲\",\"bankName\":\"交通银行\",\"alias\":\"j\"}]");
		// fields not posted are null and left as they are
		json("loafPayeeModify", "userId", "U003", "accNo", "62227001", "payeeName", "乙");
		assertContains(json("loafPayeeList", "userId", "U003"), "[{\"accNo\":\"62227001\",\"payeeName\":\"乙\",\"bankName\":\"交通银行\",\"alias\":\"j\"}]");
		json("loafPayeeDelete", "userId", "U003", "accNo", "62227001");
		assertContains(json("loafPayeeList", "userId", "U003"), "\"payeeList\":[]");
	}

	@Test
	public void batchSaveUpdatesKnownRowsAndInsertsNewOnes() throws Exception {
		json("loafPayeeAdd", "userId", "U004", "accNo", "8001", "payeeName", "甲", "bankName", "交通银行");
		// 8001 already exists and is updated; 8002 is new and is inserted.
		assertContains(json("loafPayeeBatchSave", "userId", "U004", "payeeList.accNo", "8001", "payeeList.payeeName", "丙",
				"payeeList.bankName", "招商银行", "payeeList.accNo", "8002", "payeeList.payeeName", "丁", "payeeList.bankName", "兴业银行"), "\"ec\":\"0\"");
		assertContains(json("loafPayeeList", "userId", "U004"), "[{\"accNo\":\"8001\",\"payeeName\":\"丙\",\"bankName\":\"招商银行\"",
				"{\"accNo\":\"8002\",\"payeeName\":\"丁\",\"bankName\":\"兴业银行\"");
	}
}
