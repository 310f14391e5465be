package com.aldarex.life.mvc;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/**
 * Checks the picture check code a flow demands: a right code lets the run through once, and any
 * reuse or wrong code is refused. Also checks that webKickOut flags the session whose id it is
 * given.
 */
public class CheckCodeAndKickOutTest {

	@Test
	public void checkCodeIsRequiredAndUsedUp() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// The picture code is fetched into the same HTTP session the request then uses.
		MockHttpServletRequest request = WebTestSupport.request("webCheckedTimeList", "checkCode", WebTestSupport.pictureCode(http), "timerCount", "0");
		request.setSession(http);
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"timerList\":[{"));
		// A passed check removes verifyObj from the HTTP session, so the code is used up.
		assertNull(http.getAttribute("verifyObj"));
		// The same request again finds no stored code and fails with EBLN5007.
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN5007\",\"em\":\"验证码超时"));
		// A fresh code with an extra character fails with EBLN5006.
		request.setParameter("checkCode", WebTestSupport.pictureCode(http) + "x");
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN5006\",\"em\":\"验证码输入有误"));
	}

	@Test
	public void kickOutFlagsTheNamedSession() throws Exception {
		Session session = logon("jrbuser", "111111", new MockHttpSession());
		assertEquals("kickout success!", WebTestSupport.post("webKickOut", "sessionId", session.getId()).getContentAsString());
		// The kicked session is marked with flag "0".
		assertEquals("0", session.getAttribute("sessionKickoutFlag"));
		// An unknown session id gets the same reply.
		assertEquals("kickout success!", WebTestSupport.post("webKickOut", "sessionId", "none").getContentAsString());
	}
}
