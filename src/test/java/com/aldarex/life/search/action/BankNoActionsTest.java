/*
 * The three indexes are built once for the whole class, and each test then posts search actions.
 * Each reply carries an ec code and a cd object. search() decodes the body as UTF-8, fails the
 * test on any ec other than 0 and hands back cd. Queries take the form field:term on fullContents.
 */
package com.aldarex.life.search.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * bankNoBuild.do builds the three bank-number indexes from the PUB_* rows of seed.sql;
 * pmsBankNoSearch.do, extBankNoSearch.do and rcuBankNoSearch.do search one each.
 */
public class BankNoActionsTest {

	/**
	 * This runs before any test; if the build fails, JUnit runs none of the search tests.
	 */
	@BeforeClass
	public static void build() throws Exception {
		String body = WebTestSupport.post("bankNoBuild").getContentAsString();
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
	}

	private static JSONObject search(String actionId, String... params) throws Exception {
		// The body is read as bytes and decoded as UTF-8, because the mock response's
		// getContentAsString uses the response's character encoding and the replies hold Chinese
		// text.
		String body = new String(WebTestSupport.post(actionId, params).getContentAsByteArray(), StandardCharsets.UTF_8);
		JSONObject reply = new JSONObject(body);
		assertEquals(body, "0", reply.getString("ec"));
		return reply.getJSONObject("cd");
	}

	@Test
	public void searchesEachIndexBuilt() throws Exception {
		JSONObject pms = search("pmsBankNoSearch", "queryString", "fullContents:北京");
		JSONObject ext = search("extBankNoSearch", "queryString", "fullContents:北京");
		JSONObject rcu = search("rcuBankNoSearch", "queryString", "fullContents:农村");

		// totalNum is compared through toString, so it passes whether the reply holds it as a
		// number or as a string.
		assertEquals("2", pms.get("totalNum").toString());
		assertTrue(pms.toString(), pms.toString().contains("102100099996") && pms.toString().contains("105100000017"));
		assertEquals(1, ext.getJSONArray("iBankInfo").length());
		assertEquals("313100000013", ext.getJSONArray("iBankInfo").getJSONObject(0).getString("unionBankNo"));
		assertEquals("北京市", rcu.getJSONArray("iBankInfo").getJSONObject(0).getString("cityName"));
	}

	@Test
	public void closedBanksAreLeftOutAndRowsPaged() throws Exception {
		JSONObject all = search("pmsBankNoSearch", "queryString", "fullContents:工商");
		// beginPos 2 with showNum 1 asks for one row starting at the second match. The last assert
		// expects that row to be the second row of the unpaged search, so beginPos counts from 1.
		JSONArray second = search("pmsBankNoSearch", "queryString", "fullContents:工商", "beginPos", "2", "showNum", "1")
				.getJSONArray("iBankInfo");

		assertEquals("2", all.get("totalNum").toString());
		assertEquals(1, second.length());
		assertEquals(all.getJSONArray("iBankInfo").getJSONObject(1).getString("unionBankNo"), second.getJSONObject(0).getString("unionBankNo"));
	}
}
