package com.aldarex.life.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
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

	/** A GENE session with the session context webSessionCtx and the user of that role, as a logon leaves it. */
	public static Session logon(String roleType, String roleId, MockHttpSession http) throws Exception {
		Session session = manager().getSession(new MockHttpServletRequest(), null, true);
		session.setAttribute(GENEConstance.ATTR_CONTEXT, WebTestSupport.factory().getContext(null, "webSessionCtx"));
		MVCEntity user = new MVCEntity();
		user.setUserId("u1");
		user.setRoleType(roleType);
		user.setRoleId(roleId);
		user.setHttpSessionId(http.getId());
		session.setAttribute(session.getId(), user);
		com.aldarex.life.base.LifeStandard.getCache("sessionData_cache").put(session.getId(), user);
		return session;
	}

	/** The body of a reply, which XMLView writes in UTF-8. */
	public static String text(MockHttpServletResponse response) throws Exception {
		return new String(response.getContentAsByteArray(), "UTF-8");
	}

	/** The session manager of the started request servlet (the factory named perbank may be a later one). */
	public static SessionManager manager() throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("webHasSession");
		WebTestSupport.serve(request);
		return (SessionManager) request.getAttribute(GENEConstance.ATTR_SESSION_MGR);
	}

	private static MockHttpServletResponse call(String actionId, Session session, MockHttpSession http, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		request.setSession(http);
		request.addParameter("appKey", session.getId());
		return WebTestSupport.serve(request);
	}

	@Test
	public void sessionOfAllowedRoleTypeRunsTheFlow() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("01", "R09", http);
		String body = text(call("webTimeList", session, http, "timerCount", "1", "language", "EN_US"));
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		String thisMonth = new SimpleDateFormat("yyMM").format(month.getTime());
		month.add(Calendar.MONTH, -1);
		String lastMonth = new SimpleDateFormat("yyyy/MM").format(month.getTime());
		assertTrue(body, body.startsWith("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"timerList\":[{\"key\":\"" + thisMonth + "\""));
		assertTrue(body, body.endsWith("\"value\":\"" + lastMonth + "\"}]}}"));
		assertEquals(session.getId(), http.getAttribute("appKey"));
	}

	@Test
	public void missingSessionOtherRoleTypeOrOtherHttpSessionTimeOut() throws Exception {
		String timeout = "{\"ec\":\"EBLN1000\",\"em\":\"长时间无操作，系统自动退出登录\",\"cd\":\"\"}";
		MockHttpServletResponse response = WebTestSupport.post("webTimeList", "appKey", "none", "timerCount", "1");
		assertEquals(timeout, text(response));
		MockHttpSession http = new MockHttpSession();
		assertEquals(timeout, text(call("webTimeList", logon("02", "R09", http), http, "timerCount", "1")));
		Session session = logon("01", "R09", http);
		assertEquals(timeout, text(call("webTimeList", session, new MockHttpSession(), "timerCount", "1")));
	}

	@Test
	public void roleMayCallInterfacesOfItsPagesAndTheirPopUps() throws Exception {
		MockHttpSession http = new MockHttpSession();
		assertTrue(text(call("webTimeListByRole", logon("01", "R01", http), http, "timerCount", "0")).startsWith("{\"ec\":\"0\""));
		http = new MockHttpSession();
		assertTrue(text(call("webTimeListByRole", logon("01", "R02", http), http, "timerCount", "0")).startsWith("{\"ec\":\"0\""));
		http = new MockHttpSession();
		assertTrue(text(call("webTimeListByRole", logon("01", "R03", http), http, "timerCount", "0")).startsWith("{\"ec\":\"EBLN1000\""));
	}

	@Test
	public void kickedOutSessionIsEndedAndSignOutClearsCookies() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("01", "R09", http);
		MockHttpServletRequest request = WebTestSupport.request("webTimeListSignOut", "appKey", session.getId(), "timerCount", "0");
		request.setSession(http);
		request.setCookies(new Cookie("JSESSIONID", "abc"));
		MockHttpServletResponse response = WebTestSupport.serve(request);
		assertTrue(text(response).startsWith("{\"ec\":\"0\""));
		assertEquals(0, response.getCookie("JSESSIONID").getMaxAge());

		session.setAttribute("sessionKickoutFlag", "0");
		assertEquals("{\"ec\":\"EBLN1001\",\"em\":\"Session无效，请重新登录\",\"cd\":\"\"}",
				text(call("webTimeList", session, http, "timerCount", "0")));
		assertEquals(null, manager().getSessions().get(session.getId()));
	}
}
