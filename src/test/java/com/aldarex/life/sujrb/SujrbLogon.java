package com.aldarex.life.sujrb;

import com.aldarex.life.WebTestSupport;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** A seed user logged on through jrbSignIn with the picture code of its HTTP session: the session id (appKey) and the HTTP session it is bound to. */
public class SujrbLogon {

	public final String appKey;

	public final MockHttpSession http;

	public SujrbLogon(String logonId, String password) throws Exception {
		http = new MockHttpSession();
		MockHttpServletRequest request = WebTestSupport.request("jrbSignIn", "logonId", logonId, "password", password,
				"checkCode", WebTestSupport.pictureCode(http));
		request.setSession(http);
		String body = WebTestSupport.serve(request).getContentAsString();
		appKey = body.replaceAll(".*\"appKey\":\"(\\w+)\".*", "$1");
	}

	/** A POST of the session-bound action with this logon's appKey and HTTP session; the body. */
	public String post(String actionId, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		request.addParameter("appKey", appKey);
		request.setSession(http);
		return new String(WebTestSupport.serve(request).getContentAsByteArray(), "UTF-8");
	}
}
