/*
 * Each test first writes a limit-info string into the PB_TRANFLOW_EXTRA row of a seeded flow, then
 * posts limitSwitchRollback for that flow and reads the day-sum columns back. The limit-info
 * string joins entries of the form handler class|date with #, and the date half is in the same
 * yyyyMMdd shape the tests build for today. Every helper opens its own connection from the
 * ebank_ds data source and closes it through try-with-resources, so no connection or statement is
 * shared between steps.
 */
package com.aldarex.life.platform.tranSwitch.action;

import static com.aldarex.life.WebTestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.life.WebTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

import org.junit.Test;

/**
 * The transaction switch's rollback through the request servlet: each handler that an order flow
 * recorded today takes the paid amount off its day sum (30000 in the seed); an entry of another
 * day is left.
 */
public class PbLimitSwitchRollbackActionTest {

	@Test
	public void todaysCbDaySumsAreRolledBackOnce() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String p = "com.aldarex.life.platform.tranSwitch.limit.";
		// Six entries go in: five stamped today and one CBLimitCstTranDaySum entry stamped with an
		// old date. The asserts expect each today handler's day sum to fall only once, from 30000
		// to 29000, so the old-dated duplicate must not take off a second 1000.
		update("UPDATE PB_TRANFLOW_EXTRA SET PTE_LIMIT_INFO = ? WHERE PTE_BANKID = '444444' AND PTE_FLOWNO = 'CF0001'",
				p + "CBLimitCstTranDaySum|" + today + "#" + p + "CBLimitCstTranDaySum|20000101#" + p + "CBLimitCstHvpsDaySum|"
						+ today + "#" + p + "CBLimitUserTranDaySum|" + today + "#" + p + "CBLimitAccTranDaySum|" + today + "#" + p
						+ "CBLimitBsnTranDaySum|" + today);
		// The rollback helper always posts a payAmount of 1000, which is the amount each handler
		// is expected to take off.
		String body = rollback("CF0001", "C001", "6200001");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		// The customer table is read for two types, 00 and 30, and both rows are expected at 29000
		// after the one rollback.
		assertEquals("29000.00", one("SELECT LIC_DAYSUM FROM CB_LIMIT_CST WHERE LIC_TYPE = '00' AND LIC_CSTNO = 'C001'"));
		assertEquals("29000.00", one("SELECT LIC_DAYSUM FROM CB_LIMIT_CST WHERE LIC_TYPE = '30' AND LIC_CSTNO = 'C001'"));
		assertEquals("29000.00", one("SELECT LIU_DAYSUM FROM CB_LIMIT_USER WHERE LIU_USERID = 'U01'"));
		assertEquals("29000.00", one("SELECT LIA_DAYSUM FROM CB_LIMIT_ACC WHERE LIA_ACCNO = '6200001'"));
		assertEquals("29000.00", one("SELECT LIB_DAYSUM FROM CB_LIMIT_BSN WHERE LIB_CSTNO = 'C001'"));
	}

	@Test
	public void todaysPbDaySumsAreRolledBackAndAFlowWithoutEntriesChangesNothing() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String p = "com.aldarex.life.platform.tranSwitch.limit.";
		update("UPDATE PB_TRANFLOW_EXTRA SET PTE_LIMIT_INFO = ? WHERE PTE_BANKID = '444444' AND PTE_FLOWNO = 'PF0001'",
				p + "PBLimitAccTranDaySum|" + today + "#" + p + "PBLimitCstHvpsDaySum|" + today);
		// This flow's entries cover only the PB account handler and the PB customer handler for
		// type 30.
		assertTrue(rollback("PF0001", "P001", "6222001").startsWith("{\"ec\":\"0\""));
		assertEquals("29000.00", one("SELECT PLA_DAYSUM FROM PB_LIMIT_ACC WHERE PLA_ACCNO = '6222001'"));
		assertEquals("29000.00", one("SELECT PLC_DAYSUM FROM PB_LIMIT_CST WHERE PLC_TYPE = '30' AND PLC_CSTNO = 'P001'"));
		// PF0002 gets no limit info from this test, so its rollback must leave the account day sum
		// at the 29000 the first rollback left, while still answering ec 0.
		assertTrue(rollback("PF0002", "P001", "6222001").startsWith("{\"ec\":\"0\""));
		assertEquals("29000.00", one("SELECT PLA_DAYSUM FROM PB_LIMIT_ACC WHERE PLA_ACCNO = '6222001'"));
	}

	/**
	 * Bank, amount, channel, currency, user and business code are fixed; only the flow number, the
	 * customer and the pay account vary, and these pick the seed rows the asserts read.
	 */
	private static String rollback(String flowNo, String customerId, String payAccount) throws Exception {
		return post("limitSwitchRollback", "bankId", "444444", "orderFlowNo", flowNo, "payAmount", "1000", "channel", "WEB",
				"currencyType", "01", "customerId", customerId, "userId", "U01", "payAccount", payAccount, "bsnCode", "TRF01")
				.getContentAsString();
	}

	private static Connection connection() throws Exception {
		// The web setup is started before Context.rootContext is asked for the ebank_ds service.
		WebTestSupport.servlet();
		return ((DataSource) Context.rootContext.getService("ebank_ds")).getConnection();
	}

	private static void update(String sql, String value) throws Exception {
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql)) {
			ps.setString(1, value);
			ps.executeUpdate();
		}
	}

	private static String one(String sql) throws Exception {
		try (Connection c = connection(); PreparedStatement ps = c.prepareStatement(sql); ResultSet rs = ps.executeQuery()) {
			// Only the first column of the first row is returned, as text; a query that finds no
			// row gives null.
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
