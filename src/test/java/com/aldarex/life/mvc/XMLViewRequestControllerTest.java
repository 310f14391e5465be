/*
 * Logs on for real through jrbSignIn or webLogon, then finds the Session that was made in the
 * servlet's session manager by the appKey of the reply. The other tests in the package reuse these
 * helpers. Each test then calls flows with that appKey and HTTP session, checking that the
 * session, the HTTP session, the role and the kick-out flag are all checked before the flow runs.
 */
package com.aldarex.life.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.MVCEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Session-bound JSON requests: session, HttpSession, role and kick-out checks before the flow. */
public class XMLViewRequestControllerTest {

	/** A seed user logged on for real through jrbSignIn in the HTTP session, the picture code fetched first; the session it made. */
	public static Session logon(String logonId, String password, MockHttpSession http) throws Exception {
		// The picture code must be fetched into the same HTTP session the logon then uses.
		MockHttpServletRequest request = WebTestSupport.request("jrbSignIn", "logonId", logonId, "password", password,
				"checkCode", WebTestSupport.pictureCode(http));
		request.setSession(http);
		// Takes the appKey out of the reply's JSON; \w+ matches a key of letters, digits and
		// underscores.
		String appKey = text(WebTestSupport.serve(request)).replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1");
		return (Session) manager().getSessions().get(appKey);
	}

	/** A logon through webLogon in the HTTP session; the session it made. */
	public static Session webLogon(MockHttpSession http) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("webLogon");
		request.setSession(http);
		// webLogon needs no parameters; its reply carries the appKey the same way.
		String appKey = text(WebTestSupport.serve(request)).replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1");
		return (Session) manager().getSessions().get(appKey);
	}

	/** The body of a reply, which XMLView writes in UTF-8. */
	public static String text(MockHttpServletResponse response) throws Exception {
		// Decoded as UTF-8 explicitly, so Chinese messages compare correctly.
		return new String(response.getContentAsByteArray(), "UTF-8");
	}

	/** The session manager of the started request servlet (the factory named perbank may be a later one). */
	public static SessionManager manager() throws Exception {
		// Any served request carries the manager as an attribute, so a call to webHasSession is
		// enough to fetch it.
		MockHttpServletRequest request = WebTestSupport.request("webHasSession");
		WebTestSupport.serve(request);
		return (SessionManager) request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
	}

	private static MockHttpServletResponse call(String actionId, Session session, MockHttpSession http, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		// The HTTP session must be the one used at logon; see the timeout test.
		request.setSession(http);
		request.addParameter("appKey", session.getId());
		return WebTestSupport.serve(request);
	}

	@Test
	public void sessionOfAllowedRoleTypeRunsTheFlow() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("jrbuser", "111111", http);
		// timerCount 1 asks for the entries of this month and the last.
		String body = text(call("webTimeList", session, http, "timerCount", "1", "language", "EN_US"));
		Calendar month = Calendar.getInstance();
		// Day 1 is set before the month is subtracted, so the add lands in the previous month for
		// any day it runs.
		month.set(Calendar.DAY_OF_MONTH, 1);
		String thisMonth = new SimpleDateFormat("yyMM").format(month.getTime());
		month.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy/MM").format(month.getTime());
		// The first key is this month in yyMM form; the last value is last month in yyyy/MM form.
		assertTrue(body, body.startsWith("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"timerList\":[{\"key\":\"" + thisMonth + "\""));
		assertTrue(body, body.endsWith("\"value\":\"" + lastMonth + "\"}]}}"));
		// The run stores the appKey in the HTTP session.
		assertEquals(session.getId(), http.getAttribute("appKey"));
	}

	@Test
	public void missingSessionOtherRoleTypeOrOtherHttpSessionTimeOut() throws Exception {
		// Every refused case gives this same EBLN1000 reply.
		String timeout = "{\"ec\":\"EBLN1000\",\"em\":\"长时间无操作，系统自动退出登录\",\"cd\":\"\"}";
		MockHttpServletResponse response = WebTestSupport.post("webTimeList", "appKey", "none", "timerCount", "1");
		assertEquals(timeout, text(response));
		MockHttpSession http = new MockHttpSession();
		// jrbbranch logs on, but its role type may not call webTimeList.
		assertEquals(timeout, text(call("webTimeList", logon("jrbbranch", "222222", http), http, "timerCount", "1")));
		Session session = logon("jrbuser", "111111", http);
		// A valid session used with a different HTTP session is refused.
		assertEquals(timeout, text(call("webTimeList", session, new MockHttpSession(), "timerCount", "1")));
		((MVCEntity) session.getAttribute(session.getId())).setRoleType("1");
		// With the role type of the session's MVCEntity set to "1", the same session is refused.
		assertEquals(timeout, text(call("webTimeList", session, http, "timerCount", "1")));
	}

	@Test
	public void roleMayCallInterfacesOfItsPagesAndTheirPopUps() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// jrbuser and jrbpop may call the interface; jrbbranch may not.
		assertTrue(text(call("webTimeListByRole", logon("jrbuser", "111111", http), http, "timerCount", "0")).startsWith("{\"ec\":\"0\""));
		http = new MockHttpSession();
		assertTrue(text(call("webTimeListByRole", logon("jrbpop", "333333", http), http, "timerCount", "0")).startsWith("{\"ec\":\"0\""));
		http = new MockHttpSession();
		assertTrue(text(call("webTimeListByRole", logon("jrbbranch", "222222", http), http, "timerCount", "0")).startsWith("{\"ec\":\"EBLN1000\""));
	}

	@Test
	public void kickedOutSessionIsEndedAndSignOutClearsCookies() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("jrbuser", "111111", http);
		MockHttpServletRequest request = WebTestSupport.request("webTimeListSignOut", "appKey", session.getId(), "timerCount", "0");
		request.setSession(http);
		// A JSESSIONID cookie is sent so the sign-out has one to clear.
		request.setCookies(new Cookie("JSESSIONID", "abc"));
		MockHttpServletResponse response = WebTestSupport.serve(request);
		assertTrue(text(response).startsWith("{\"ec\":\"0\""));
		// Max age 0 tells the browser to drop the cookie.
		assertEquals(0, response.getCookie("JSESSIONID").getMaxAge());

		WebTestSupport.post("webKickOut", "sessionId", session.getId());
		// After a kick-out, the next call gives EBLN1001 and ends the session.
		assertEquals("{\"ec\":\"EBLN1001\",\"em\":\"Session无效，请重新登录\",\"cd\":\"\"}",
				text(call("webTimeList", session, http, "timerCount", "0")));
		// The ended session is gone from the manager.
		assertEquals(null, manager().getSessions().get(session.getId()));
	}
}
