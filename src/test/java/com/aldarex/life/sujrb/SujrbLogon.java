package com.aldarex.life.sujrb;

import com.aldarex.life.WebTestSupport;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** A seed user logged on through jrbSignIn: the session id (appKey) and the HTTP session it is bound to. */
public class SujrbLogon {

	public final String appKey;

	public final MockHttpSession http;

	public SujrbLogon(String logonId, String password) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("jrbSignIn", "logonId", logonId, "password", password);
		String body = WebTestSupport.serve(request).getContentAsString();
		appKey = body.replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1");
		http = (MockHttpSession) request.getSession();
	}

	/** A POST of the session-bound action with this logon's appKey and HTTP session; the body. */
	public String post(String actionId, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		request.addParameter("appKey", appKey);
		request.setSession(http);
		return new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8");
	}
}
