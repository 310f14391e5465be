/*
 * Logs on through jrbPayLogon, which takes no picture code, and reuses what the logon left behind:
 * the appKey taken from the reply, and the HTTP session the mock request created while serving it.
 * jrbUserInfo and getFlowTime each need both of these to succeed. A wrong password is refused with
 * EBLN1003.
 */
package com.aldarex.life.sujrb.controller;

import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/** Logon through jrbPayLogon: its session serves the session-bound requests; a wrong password is refused. */
public class PBPAYEstablishSessionControllerTest {

	@Test
	public void userLogsOnAndHisSessionServesRequests() throws Exception {
		MockHttpServletRequest logon = WebTestSupport.request("jrbPayLogon", "logonId", "jrbuser", "password", "111111");
		String body = new String(WebTestSupport.serve(logon).getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		// The regex takes the appKey value out of the reply body, and relies on that value being
		// made of word characters.
		MockHttpServletRequest info = WebTestSupport.request("jrbUserInfo", "appKey", body.replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1"));
		info.setSession(logon.getSession());
		body = new String(WebTestSupport.serve(info).getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.startsWith("{\"ec\":\"0\"") && body.contains("\"userId\":\"U1001\"")
				&& body.contains("\"logonId\":\"jrbuser\"") && body.contains("\"userName\":\"金融用户\"") && body.contains("\"roleType\":\"01\""));
		MockHttpServletRequest next = WebTestSupport.request("getFlowTime", "appKey", info.getParameter("appKey"), "serialNo", "SN1");
		next.setSession(logon.getSession());
		body = new String(WebTestSupport.serve(next).getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.startsWith("{\"ec\":\"0\""));
		body = new String(WebTestSupport.post("jrbPayLogon", "logonId", "jrbuser", "password", "x").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN1003\""));
	}
}
