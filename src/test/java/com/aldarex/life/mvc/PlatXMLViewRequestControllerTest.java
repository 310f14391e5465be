/*
 * Posts requests without any session and compares the whole JSON or XML text XMLView writes. Moves
 * reorder a posted list of three accounts, and a missing action id gets HTTP 404.
 */
package com.aldarex.life.mvc;

import static org.junit.Assert.assertEquals;

import com.aldarex.life.WebTestSupport;

import org.junit.Test;

/** JSON/XML requests without a session, answered by XMLView. */
public class PlatXMLViewRequestControllerTest {

	/**
	 * The same field repeated gives a three-row list, in order A1, A2, A3.
	 */
	private static final String[] ACCOUNTS = { "myAccountList.accountNo", "A1", "myAccountList.accountNo", "A2",
			"myAccountList.accountNo", "A3" };

	private static String order(String actionId, String accountNo) throws Exception {
		// Adds accountNo after the list, naming the account to move.
		String[] params = new String[ACCOUNTS.length + 2];
		System.arraycopy(ACCOUNTS, 0, params, 0, ACCOUNTS.length);
		params[ACCOUNTS.length] = "accountNo";
		params[ACCOUNTS.length + 1] = accountNo;
		return WebTestSupport.post(actionId, params).getContentAsString();
	}

	@Test
	public void accountMovesUpAndDown() throws Exception {
		// Moving A3 up swaps it with A2: A3 takes seq 2 and A2 takes seq 3, while the list keeps
		// its posted order.
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"myAccountList\":[{\"accountNo\":\"A1\",\"showSeq\":\"1\"},"
				+ "{\"accountNo\":\"A2\",\"showSeq\":\"3\"},{\"accountNo\":\"A3\",\"showSeq\":\"2\"}]}}", order("webAccountUp", "A3"));
		// Each call starts from the posted order, so moving A1 down swaps it with A2.
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"myAccountList\":[{\"accountNo\":\"A1\",\"showSeq\":\"2\"},"
				+ "{\"accountNo\":\"A2\",\"showSeq\":\"1\"},{\"accountNo\":\"A3\",\"showSeq\":\"3\"}]}}", order("webAccountDown", "A1"));
	}

	@Test
	public void xmlFormatAndUnknownAction() throws Exception {
		// A timerCount of -1 gives an empty timerList, shown as an XML element.
		String body = WebTestSupport.post("webPlatTimeList", "timerCount", "-1", "format", "XML").getContentAsString();
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><root><ec>0</ec><em></em><cd><timerList></timerList></cd></root>", body);
		// An unknown action id gets status 404.
		assertEquals(404, WebTestSupport.post("webNoSuchAction").getStatus());
	}
}
