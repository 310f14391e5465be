/*
 * Each SujrbLogon is its own logged-on session, and its posts share that session. A save followed
 * by a load in the same logon therefore shows what the session keeps. The memcached test logs the
 * same user on twice to show that entries are kept per session, and loads twice to show that an
 * entry can be read only once.
 */
package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.sujrb.SujrbLogon;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Operation data kept as text in the session's session_dynamicData (flow actionOpData, format
 * actOpDataFmt) from one request of a sujrb logon to the next, and in memcached under the
 * session's key (flow actionOpCache; memcached from scripts/memcached.sh).
 */
public class OpDataActionsTest {

	@Test
	public void aSaveIsFoundByTheNextLoadOfTheSession() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		// Saves three fields in this logon's session.
		assertTrue(logon.post("actionSaveOpData", "payAccount", "6222000011112222", "recvAccount", "6222000033334444", "amount", "88.00",
				"format", "JSON").startsWith("{\"ec\":\"0\""));
		JSONObject cd = new JSONObject(logon.post("actionLoadOpData", "format", "JSON")).getJSONObject("cd");
		assertEquals("6222000033334444", cd.get("recvAccount"));
		assertEquals("88.00", cd.get("amount"));
		// The same saved data comes back grouped under opData.
		cd = new JSONObject(logon.post("actionLoadOpDataToKColl", "format", "JSON")).getJSONObject("cd");
		assertEquals("6222000011112222", cd.getJSONObject("opData").get("payAccount"));
	}

	@Test
	public void aSessionWithoutSavedDataIsTheCodesError() throws Exception {
		// A fresh logon that never saved anything gets EBLN0006.
		String body = new SujrbLogon("jrbuser", "111111").post("actionLoadOpData", "format", "JSON");
		assertTrue(body, body.contains("EBLN0006"));
	}

	@Test
	public void inputFieldsGoThroughMemcachedOnceForTheirSessionAlone() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		SujrbLogon other = new SujrbLogon("jrbuser", "111111");
		assertTrue(logon.post("actionSaveOpDataToMemcache", "payAccount", "6222000011112222", "amount", "66.60", "format", "JSON")
				.startsWith("{\"ec\":\"0\""));
		// The second session saves a different payAccount under its own key.
		assertTrue(other.post("actionSaveOpDataToMemcache", "payAccount", "6222000055556666", "format", "JSON").startsWith("{\"ec\":\"0\""));
		JSONObject cd = new JSONObject(logon.post("actionLoadOpDataFromMemcache", "format", "JSON")).getJSONObject("cd");
		assertEquals("6222000011112222", cd.get("payAccount"));
		assertEquals("66.60", cd.get("amount"));
		// A second load finds nothing: payAccount comes back as "".
		cd = new JSONObject(logon.post("actionLoadOpDataFromMemcache", "format", "JSON")).getJSONObject("cd");
		assertEquals("", cd.get("payAccount"));
		// The other session's entry is still there after the first session's entry is gone.
		cd = new JSONObject(other.post("actionLoadOpDataFromMemcache", "format", "JSON")).getJSONObject("cd");
		assertEquals("6222000055556666", cd.get("payAccount"));
	}
}
