/*
 * Calls the session controllers through WebTestSupport and checks their replies. The tests cover
 * logon and logoff together with webHasSession, the kickout flag, and a session-bound flow that
 * answers text on POST and forwards to its page on GET. They also cover the access checks on HTTP
 * session, client address and resubmission, and the gateway forwards. TIME is the timestamp format
 * that several replies carry.
 */
package com.aldarex.life.controller;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.manager;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.webLogon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Controllers that make, check, flag and end sessions, and the session-bound ones that run a flow. */
public class SessionControllersTest {

	/**
	 * yyyy-MM-dd HH:mm:ss as a regular expression, e.g. 2024-03-05 14:07:59.
	 */
	private static final String TIME = "\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}";

	@Test
	public void logonMakesSessionThatLogoffEnds() throws Exception {
		String body = text(WebTestSupport.post("webLogon"));
		// logonTime has 14 digits and appKey one or more word characters.
		assertTrue(body, body.matches("\\{\"ec\":\"0\",\"em\":\"\",\"cd\":\\{\"logonTime\":\"\\d{14}\",\"appKey\":\"\\w+\"\\}\\}"));
		// Pulls the appKey value out of the JSON body with a capture group.
		String appKey = body.replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1");
		assertEquals("true", WebTestSupport.post("webHasSession", "appKey", appKey).getContentAsString());
		assertTrue(text(WebTestSupport.post("webLogoff", "appKey", appKey)).matches("\\{\"ec\":\"0\",\"em\":\"\",\"cd\":\\{\"responseText\":\"" + TIME + "\"\\}\\}"));
		assertEquals("false", WebTestSupport.post("webHasSession", "appKey", appKey).getContentAsString());
		// Logging off a session that has already ended gives EBLN1000 with the timeout text.
		assertEquals("{\"ec\":\"EBLN1000\",\"em\":\"长时间无操作，系统自动退出登录\",\"cd\":\"\"}", text(WebTestSupport.post("webLogoff", "appKey", appKey)));
	}

	@Test
	public void kickedOutSessionEndsAtItsNextRequest() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("jrbuser", "111111", http);
		assertTrue(text(WebTestSupport.post("webKickoutEnd", "appKey", session.getId())).startsWith("{\"ec\":\"0\""));
		// webKickoutEnd sets sessionKickoutFlag to 0 in the session's context; the session only
		// ends at its next request.
		assertEquals("0", ((Context) session.getAttribute(GENEConstance.ATTR_CONTEXT)).get("sessionKickoutFlag"));
		MockHttpServletRequest request = WebTestSupport.request("webTimeList", "appKey", session.getId());
		request.setSession(http);
		// The next request on that session, from the same HTTP session, is answered EBLN1001.
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN1001\""));
	}

	@Test
	public void sessionBoundFlowAnswersTextOrShowsItsPage() throws Exception {
		String appKey = webLogon(new MockHttpSession()).getId();
		// POST answers the time as plain text.
		assertTrue(WebTestSupport.post("webTimeText", "appKey", appKey).getContentAsString().matches(TIME));
		MockHttpServletRequest get = WebTestSupport.request("webTimeText", "appKey", appKey);
		get.setMethod("GET");
		MockHttpServletResponse page = WebTestSupport.serve(get);
		assertEquals("/web/time.jsp", page.getForwardedUrl());
		// On GET, the session's context is also set as a request attribute for the page.
		assertEquals(((Session) manager().getSessions().get(appKey)).getAttribute(GENEConstance.ATTR_CONTEXT), get.getAttribute(GENEConstance.ATTR_CONTEXT));
		MockHttpServletResponse reply = WebTestSupport.post("webTimePage", "appKey", appKey);
		assertEquals("/web/time.jsp", reply.getForwardedUrl());
		// An unknown appKey gives EBLN1000.
		assertTrue(text(WebTestSupport.post("webTimeText", "appKey", "none")).startsWith("{\"ec\":\"EBLN1000\""));
	}

	@Test
	public void accessCenterChecksHttpSessionClientAndResubmission() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// One request object is served several times and changed between calls to reach each
		// check.
		MockHttpServletRequest request = WebTestSupport.request("webTimeChecked", "appKey", webLogon(http).getId(), "submitTimestamp", "1");
		request.setSession(http);
		assertTrue(text(WebTestSupport.serve(request)).matches("\\{\"ec\":\"0\",\"em\":\"\",\"cd\":\\{\"responseText\":\"" + TIME + "\"\\}\\}"));
		// The same submitTimestamp again counts as a resubmission and gets EBLN8000.
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN8000\""));
		request.setParameter("submitTimestamp", "2");
		request.setRemoteAddr("10.0.0.9");
		// A new timestamp sent from another client address is refused with EBLN1001.
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN1001\""));
		request.setSession(new MockHttpSession());
		request.setParameter("submitTimestamp", "3");
		// A new HTTP session with a fresh timestamp is refused with EBLN1001 as well; the remote
		// address set before still applies.
		assertTrue(text(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN1001\""));
	}

	@Test
	public void gatewayPagesByActionId() throws Exception {
		// Each action id forwards to its own page without any session.
		assertEquals("/none.jsp", WebTestSupport.post("authGateWay").getForwardedUrl());
		assertEquals("/html/wszf/wszf.jsp", WebTestSupport.post("authGateWay2").getForwardedUrl());
		assertEquals("/onlinePay.jsp", WebTestSupport.post("authGateWay3").getForwardedUrl());
		assertEquals("/superBank.htm", WebTestSupport.post("Gateway").getForwardedUrl());
	}
}
