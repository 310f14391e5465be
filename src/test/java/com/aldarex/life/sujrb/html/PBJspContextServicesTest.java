/*
 * A GET of jrbUserCenter with a logged-on session must forward to /sujrb/userCenter.jsp.
 * PBJspContextServices is then initialised on that same request and response, as the page would
 * be. getBusinessTag must draw one span per menu id, and getLanguage must give ZH_CN. Without a
 * session there is no forward, and the body is JSON with ec EBLN1000.
 */
package com.aldarex.life.sujrb.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The user centre page (sujrb/userCenter.jsp) reached by a GET of jrbUserCenter, its services called as the page calls them. */
public class PBJspContextServicesTest {

	private static MockHttpServletRequest get(String appKey) throws Exception {
		MockHttpServletRequest get = WebTestSupport.request("jrbUserCenter", "appKey", appKey, "tab", "2");
		// The page is reached by GET, so the method is switched after the request is built.
		get.setMethod("GET");
		return get;
	}

	@Test
	public void userCenterPageDrawsTheTabsOfTheSessionsMenu() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		MockHttpServletRequest get = get(logon.appKey);
		get.setSession(logon.http);
		MockHttpServletResponse page = WebTestSupport.serve(get);
		assertEquals("/sujrb/userCenter.jsp", page.getForwardedUrl());
		PBJspContextServices pb = new PBJspContextServices();
		pb.initialize(get, page);
		// The template's placeholders are the on/off class suffix, the action id, and the label.
		// The session's appKey is already fixed into the link.
		String tab = "<span class=\"top_link_%s\" ><a href=\"%s.do?appKey=" + logon.appKey + "\"/>%s</a></span>";
		// The tab "2" picks the second id in the pipe list, so jrbSignOut is "on" and jrbUserInfo
		// is "off".
		assertEquals(String.format(tab, "off", "jrbUserInfo", "用户信息") + String.format(tab, "on", "jrbSignOut", "安全退出"),
				pb.getBusinessTag("jrbUserInfo|jrbSignOut", get.getParameter("tab")));
		assertEquals("ZH_CN", pb.getLanguage());
	}

	@Test
	public void pageWithoutASessionIsRefused() throws Exception {
		// The appKey "none" is sent without any session attached.
		MockHttpServletResponse reply = WebTestSupport.serve(get("none"));
		assertEquals(null, reply.getForwardedUrl());
		assertTrue(new String(reply.getContentAsByteArray(), "UTF-8").startsWith("{\"ec\":\"EBLN1000\""));
	}
}
