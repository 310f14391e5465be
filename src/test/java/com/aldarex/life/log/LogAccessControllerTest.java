/*
 * Runs payee actions through WebTestSupport, then reads the user's PUB_AUDIT_LOG rows with
 * LifeDBAccess to check what each run recorded. Every test uses its own user, except the
 * failed-change test on U001, which reads only the user's last row. Changes record the payee's row
 * before and after; queries record only the run.
 */
package com.aldarex.life.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The audit log: service loafAuditLog of settings.xml on the flows loafPayeeChange (the payee's row
 * before and after, InnerTranDataGather) and loafPayee (each run alone, QueryDataGather), one row
 * of PUB_AUDIT_LOG a run.
 */
public class LogAccessControllerTest {

	/** The audit rows of the user in order: system, business, op type, error message, keys, changes, before, after. */
	static List rows(String userId) throws Exception {
		// The connection is released in the finally block even when the query throws.
		Connection connection = LifeDBAccess.getConnection();
		try {
			// Ordering by ALG_LOGID cast to a number keeps id 10 after id 9, which ordering by
			// text would not.
			return LifeDBAccess.queryMultipleResult(connection, "SELECT ALG_SYSID, ALG_BSNCODE, ALG_OPTYPE, ALG_ERRORMSG, ALG_KEYINF,"
					+ " ALG_CHANGEINF, ALG_BEFORECHANGE, ALG_AFTERCHANGE FROM PUB_AUDIT_LOG WHERE ALG_USERID = ? ORDER BY CAST(ALG_LOGID AS UNSIGNED)",
					Arrays.asList(userId), 8);
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	static String json(String actionId, String... params) throws Exception {
		// No format parameter: these calls are made for the audit rows they leave, not for their
		// reply.
		return new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void eachChangeOfAPayeeIsRecordedWithItsRowBeforeAndAfter() throws Exception {
		json("loafPayeeChangeAdd", "userId", "U005", "accNo", "7001", "payeeName", "甲", "bankName", "交通银行", "alias", "j");
		json("loafPayeeChangeModify", "userId", "U005", "accNo", "7001", "payeeName", "乙");
		json("loafPayeeChangeDelete", "userId", "U005", "accNo", "7001");
		List rows = rows("U005");
		// One audit row for each of the three runs.
		assertEquals(3, rows.size());
		List add = (List) rows.get(0);
		// System, business, op type and an empty error message.
		assertEquals(Arrays.asList("PB", "payee", "4", ""), add.subList(0, 4));
		// An add has no row before; its change text starts with the 【新增】 mark and lists each
		// field.
		assertTrue(add.toString(), ((String) add.get(4)).contains("收款账号") && ((String) add.get(5)).startsWith("【新增】\n")
				&& ((String) add.get(5)).contains("收款人户名:甲\n") && "".equals(add.get(6)) && ((String) add.get(7)).contains("收款银行:交通银行\n"));
		List modify = (List) rows.get(1);
		// A modify lists only the field that changed, with its old and new values.
		assertEquals("收款人户名:修改前值为 甲\t修改后值为 乙\n", modify.get(5));
		List delete = (List) rows.get(2);
		// A delete has no row after.
		assertTrue(delete.toString(), ((String) delete.get(6)).contains("收款人户名:乙\n") && "".equals(delete.get(7)));
		assertTrue(delete.toString(), ((String) delete.get(5)).startsWith("【删除】\n") && ((String) delete.get(5)).contains("收款人户名:修改前值为 乙\t修改后值为 删除\n"));
	}

	@Test
	public void aFailedChangeIsRecordedWithItsError() throws Exception {
		// U001 already has 6222001 from the seed, so the insert hits a duplicate key.
		String body = json("loafPayeeChangeAdd", "userId", "U001", "accNo", "6222001", "payeeName", "张三", "format", "JSON");
		assertTrue(body, body.contains("\"ec\":\"EBLN0000\""));
		List rows = rows("U001");
		// Other runs on U001 add audit rows too, so only the last one belongs to this call.
		List last = (List) rows.get(rows.size() - 1);
		// the exception of the run (its code is null: the view shows EBLN0000), the row unchanged
		assertTrue(last.toString(), ((String) last.get(3)).contains("Duplicate entry") && "".equals(last.get(5))
				&& ((String) last.get(6)).contains("收款人户名:张三"));
	}

	@Test
	public void aQueryIsRecordedWithoutData() throws Exception {
		json("loafPayeeList", "userId", "U006");
		// A query's audit row has only its first three columns filled.
		assertEquals(Arrays.asList(Arrays.asList("PB", "payee", "4", "", "", "", "", "")), rows("U006"));
	}

	@Test
	public void aBatchWithAFailingRowKeepsNoRowButItsAuditRecord() throws Exception {
		String body = json("loafPayeeBatchSave", "userId", "U007", "payeeList.accNo", "7101", "payeeList.payeeName", "甲", "payeeList.bankName", "交通银行", "payeeList.accNo", "7102",
				"payeeList.payeeName", "乙", "payeeList.bankName", new String(new char[129]).replace('\0', 'x'), "format", "JSON");
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN0000\""));
		List rows = rows("U007");
		// The whole batch records a single audit row, carrying the database error.
		assertEquals(1, rows.size());
		assertTrue(rows.toString(), ((String) ((List) rows.get(0)).get(3)).contains("Data too long"));
		body = json("loafPayeeList", "userId", "U007", "format", "JSON");
		// The first row, though valid, was not kept either.
		assertTrue(body, body.contains("\"payeeList\":[]"));
	}
}
