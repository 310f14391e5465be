package com.aldarex.life.search.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;

import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * bankNoBuild.do builds the three bank-number indexes from the PUB_* rows of seed.sql;
 * pmsBankNoSearch.do, extBankNoSearch.do and rcuBankNoSearch.do search one each.
 */
public class BankNoActionsTest {

	@BeforeClass
	public static void build() throws Exception {
		String body = WebTestSupport.post("bankNoBuild").getContentAsString();
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
	}

	@Test
	public void searchesEachIndexBuilt() throws Exception {
		byte[] pms = WebTestSupport.post("pmsBankNoSearch", "queryString", "fullContents:北京", "format", "JSON").getContentAsByteArray();
		Context ext = WebTestSupport.runFlow("bankNo", "searchExt", "queryString", "fullContents:北京");
		Context rcu = WebTestSupport.runFlow("bankNo", "searchRcu", "queryString", "fullContents:农村");

		String body = new String(pms, StandardCharsets.UTF_8);
		assertTrue(body, body.contains("\"totalNum\":\"2\""));
		assertTrue(body, body.contains("102100099996") && body.contains("105100000017"));
		assertEquals("313100000013", row(ext, 0).getDataValue("unionBankNo"));
		assertEquals(1, ((IndexedCollection) ext.getDataElement("iBankInfo")).size());
		assertEquals("北京市", row(rcu, 0).getDataValue("cityName"));
	}

	@Test
	public void closedBanksAreLeftOutAndRowsPaged() throws Exception {
		Context all = WebTestSupport.runFlow("bankNo", "searchPms", "queryString", "fullContents:工商");
		Context second = WebTestSupport.runFlow("bankNo", "searchPms", "queryString", "fullContents:工商",
				"beginPos", "2", "showNum", "1");

		assertEquals(2, all.getDataValue("totalNum"));
		assertEquals(1, ((IndexedCollection) second.getDataElement("iBankInfo")).size());
		assertEquals(row(all, 1).getDataValue("unionBankNo"), row(second, 0).getDataValue("unionBankNo"));
	}

	private static KeyedCollection row(Context context, int i) throws Exception {
		return (KeyedCollection) ((IndexedCollection) context.getDataElement("iBankInfo")).getElementAt(i);
	}
}
