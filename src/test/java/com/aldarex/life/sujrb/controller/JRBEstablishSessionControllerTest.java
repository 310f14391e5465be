/*
 * Drives logon, requests and logoff through the request servlet. SujrbLogon logs on and then posts
 * with its appKey in its own HTTP session. signIn builds the same logon by hand: it fetches the
 * picture code into a fresh MockHttpSession and sends that code as checkCode in the same session,
 * because jrbSignIn compares the two. A session-bound request needs both the logon's appKey and
 * its HTTP session, and after jrbSignOut the appKey no longer serves. The Authorization cookie set
 * by a logon lets jrbSignInToken log on without a password.
 */
package com.aldarex.life.sujrb.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Logon (jrbSignIn, jrbSignInToken), session-bound requests (jrbUserInfo) and logoff (jrbSignOut). */
public class JRBEstablishSessionControllerTest {

	private static String body(MockHttpServletResponse response) throws Exception {
		return new String(response.getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void userLogsOnMakesRequestsAndLogsOff() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		String body = logon.post("jrbUserInfo");
		// The whole reply is compared as a string, so the field order and every user field matter.
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"logonId\":\"jrbuser\",\"userName\":\"金融用户\",\"userBranchId\":\"B001\","
				+ "\"roleId\":\"R01\",\"roleType\":\"01\",\"userId\":\"U1001\"}}", body);
		assertTrue(logon.post("jrbSignOut").startsWith("{\"ec\":\"0\""));
		// After jrbSignOut, the same appKey and session get EBLN1000.
		assertTrue(logon.post("jrbUserInfo").startsWith("{\"ec\":\"EBLN1000\""));
	}

	/** jrbSignIn with the parameters given, after the picture code of a new HTTP session was fetched. */
	private static MockHttpServletResponse signIn(String... params) throws Exception {
		MockHttpSession http = new MockHttpSession();
		MockHttpServletRequest request = WebTestSupport.request("jrbSignIn", params);
		request.addParameter("checkCode", WebTestSupport.pictureCode(http));
		request.setSession(http);
		return WebTestSupport.serve(request);
	}

	@Test
	public void wrongPasswordOrDisabledUserIsRefused() throws Exception {
		// A wrong password, the user jrbstop, and a pwdFlag sent without any password all get the
		// same code, EBLN1003.
		assertTrue(body(signIn("logonId", "jrbuser", "password", "111112")).startsWith("{\"ec\":\"EBLN1003\""));
		assertTrue(body(signIn("logonId", "jrbstop", "password", "111111")).startsWith("{\"ec\":\"EBLN1003\""));
		assertTrue(body(signIn("logonId", "jrbuser", "pwdFlag", "1")).startsWith("{\"ec\":\"EBLN1003\""));
	}

	@Test
	public void tokenOfALogonLogsTheUserOnAgainWithoutPassword() throws Exception {
		MockHttpServletResponse first = signIn("logonId", "jrbuser", "password", "111111");
		Cookie token = first.getCookie("Authorization");
		MockHttpServletRequest again = WebTestSupport.request("jrbSignInToken");
		again.setCookies(token);
		String body = body(WebTestSupport.serve(again));
		assertTrue(body, body.startsWith("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"logonId\":\"jrbuser\",\"userName\":\"金融用户\",\"roleId\":\"R01\""));
		again = WebTestSupport.request("jrbSignInToken");
		// The token's last four characters are replaced, which must make jrbSignInToken answer
		// with a non-zero ec.
		again.setCookies(new Cookie("Authorization", token.getValue().substring(0, token.getValue().length() - 4) + "AAAA"));
		assertTrue(body(WebTestSupport.serve(again)).indexOf("\"ec\":\"0\"") < 0);
	}

	@Test
	public void requestOutsideTheLogonsHttpSessionOrGrantsIsRefused() throws Exception {
		SujrbLogon logon = new SujrbLogon("jrbuser", "111111");
		MockHttpServletRequest other = WebTestSupport.request("jrbUserInfo", "appKey", logon.appKey);
		// The right appKey in another HTTP session is refused, and so is a role that has no grant
		// for jrbUserInfo.
		other.setSession(new MockHttpSession());
		assertTrue(body(WebTestSupport.serve(other)).startsWith("{\"ec\":\"EBLN1000\""));
		assertTrue(new SujrbLogon("jrbbranch", "222222").post("jrbUserInfo").startsWith("{\"ec\":\"EBLN1000\""));
	}

	@Test
	public void logonWithoutTheCodeOfAPictureOrWithAnotherCodeIsRefused() throws Exception {
		// No picture code was fetched in this request's session, which gives EBLN5007; a code that
		// differs from the fetched one gives EBLN5006.
		assertTrue(body(WebTestSupport.post("jrbSignIn", "logonId", "jrbuser", "password", "111111", "checkCode", "ab12")).startsWith("{\"ec\":\"EBLN5007\""));
		MockHttpSession http = new MockHttpSession();
		String code = WebTestSupport.pictureCode(http);
		MockHttpServletRequest request = WebTestSupport.request("jrbSignIn", "logonId", "jrbuser", "password", "111111", "checkCode", code + "x");
		request.setSession(http);
		assertTrue(body(WebTestSupport.serve(request)).startsWith("{\"ec\":\"EBLN5006\""));
	}
}
