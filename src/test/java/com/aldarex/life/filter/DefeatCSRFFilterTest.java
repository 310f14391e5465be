/*
 * DefeatCSRFFilter checks the Referer of a POST to the host bank.example. A page on that host
 * passes to the chain untouched. A page on another host is answered with JSON error EBLN2002, and
 * the chain is never called.
 */
package com.aldarex.life.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class DefeatCSRFFilterTest {

	private static MockFilterChain filter(String referer, MockHttpServletResponse response) throws Exception {
		// A new filter for each call, initialised with an empty config.
		DefeatCSRFFilter filter = new DefeatCSRFFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/perbank/transfer.do");
		request.setServerName("bank.example");
		request.setParameter("appKey", "abc");
		request.addHeader("Referer", referer);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void pageOfThisSitePasses() throws Exception {
		// The chain received the request as a plain mock, not a wrapper.
		assertSame(MockHttpServletRequest.class, filter("https://bank.example:443/perbank/main.html", new MockHttpServletResponse()).getRequest().getClass());
	}

	@Test
	public void pageOfAnotherSiteIsRefused() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A null request means the chain was never called.
		assertNull(filter("http://evil.example/x.html", response).getRequest());
		assertEquals("{\"ec\":\"EBLN2002\",\"em\":\"您目前点击的链接非本站链接，可能遭受跨站脚本攻击，请退出网银并联系银行客服!\"}",
				new String(response.getContentAsByteArray(), "UTF-8"));
	}
}
