package com.aldarex.life.sujrb.cache;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.sujrb.action.PersonalLogonJobsTest;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The customers' data cache of the sujrb jobs (root service sujrbCacheService; the program runs with cacheServiceFlag true):
 * loadCacheToContext fills it from the database, dirtyCacheData empties the customer's entry; both posted in
 * the session of a personal-banking logon, whose customerId and bankId key the entry.
 */
public class SujrbCacheTest {

	private static void mobile(String value) throws Exception {
		Connection connection = LifeDBAccess.getConnection();
		try {
			PreparedStatement ps = connection.prepareStatement("UPDATE PB_CSTINF_PRO SET CIP_MOBILE = ? WHERE CIP_CSTNO = 'S9001'");
			ps.setString(1, value);
			ps.executeUpdate();
			connection.commit();
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}
	}

	/** The customer's data loadCacheToContext answers in the session of a personal-banking logon of S9001. */
	private static JSONObject load(String appKey) throws Exception {
		return PersonalLogonJobsTest.post("loadCacheToContext", "appKey", appKey).getJSONObject("cd");
	}

	private static void dirty(String appKey) throws Exception {
		assertEquals("0", PersonalLogonJobsTest.post("dirtyCacheData", "appKey", appKey).getString("ec"));
	}

	/** accountNo|accountAlias of the second of the session's accounts loaded. */
	private static String secondAccount(JSONObject loaded) throws Exception {
		JSONObject account = loaded.getJSONArray("session_iAccountInfo").getJSONObject(1);
		return account.getString("accountNo") + "|" + account.getString("accountAlias");
	}

	@Test
	public void dirtyCacheDataEmptiesWhatLoadCacheToContextLoaded() throws Exception {
		try {
			String appKey = PersonalLogonJobsTest.logon("2", "S9001");
			JSONObject loaded = load(appKey);
			assertEquals("钱七", loaded.getString("customerNameCN"));
			assertEquals("6222951|定期", secondAccount(loaded));
			mobile("13900000002");
			assertEquals("13900000001", load(appKey).getString("mobileNo"));
			dirty(appKey);
			assertEquals("13900000002", load(appKey).getString("mobileNo"));
		} finally {
			mobile("13900000001");
		}
	}
}
