package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.flow.GENEBusinessLogic;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.memcached.MemCacheManager;

import org.junit.Test;

/**
 * Operation data kept as text in session_dynamicData (flow actionOpData, format actOpDataFmt) and in
 * memcached (flow actionOpCache; memcached from scripts/memcached.sh).
 */
public class OpDataActionsTest {

	private static final String OP_DATA = "<opData><payAccount>6222000011112222</payAccount><recvAccount>6222000033334444</recvAccount>"
			+ "<amount>88.00</amount></opData>";

	@Test
	public void savedDataIsTheFormatsText() throws Exception {
		String body = new String(WebTestSupport.post("actionSaveOpData", "payAccount", "6222000011112222", "recvAccount",
				"6222000033334444", "amount", "88.00", "format", "JSON").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.contains("\"session_dynamicData\":\"" + OP_DATA.replace("<", "&lt;").replace(">", "&gt;") + "\""));
	}

	@Test
	public void loadedDataFillsTheContextOrItsKColl() throws Exception {
		Context ctx = WebTestSupport.runFlow("actionOpData", "loadOpData", "session_dynamicData", OP_DATA);
		assertEquals("6222000033334444", ctx.get("recvAccount"));
		assertEquals("88.00", ctx.get("amount"));
		ctx = WebTestSupport.runFlow("actionOpData", "loadOpDataToKColl", "session_dynamicData", OP_DATA);
		assertEquals("6222000011112222", ((KeyedCollection) ctx.get("opData")).get("payAccount"));
		assertNull(ctx.get("payAccount"));
	}

	@Test
	public void missingOrUnreadableDataIsTheCodesError() throws Exception {
		for (String[] c : new String[][] { { null, "EBLN0006" }, { "payAccount=1", "EBLN0004" } }) {
			try {
				WebTestSupport.runFlow("actionOpData", "loadOpData", "session_dynamicData", c[0]);
				fail();
			} catch (TranFailException e) {
				assertEquals(c[1], e.getErrorCode());
			}
		}
	}

	@Test
	public void inputFieldsGoThroughMemcachedOnce() throws Exception {
		GENEBusinessLogic flow = (GENEBusinessLogic) WebTestSupport.factory().getGENEFlow("actionOpCache");
		Context ctx = (Context) flow.getContext().clone();
		ctx.put("payAccount", "6222000011112222");
		ctx.put("amount", "66.60");
		// the framework offers the operation's input fields as this context attribute
		ctx.setAttribute(LifeConstants.OP_INPUT_KCOLL_ID, flow.getInput("saveToMemcache"));
		assertEquals("0", flow.execute(ctx, "saveToMemcache"));

		Context loaded = WebTestSupport.runFlow("actionOpCache", "loadFromMemcache");
		assertEquals("6222000011112222", loaded.get("payAccount"));
		assertEquals("66.60", loaded.get("amount"));
		assertNull(new MemCacheManager().get(LifeConstants.OP_INPUT_KCOLL_ID));
		assertNull(WebTestSupport.runFlow("actionOpCache", "loadFromMemcache").get("payAccount"));
	}
}
