/*
 * Runs the filter once per value: init with encoding UTF-8, then a POST of /jrbUserInfo.do with
 * the value as the remark parameter, then doFilter on a new MockFilterChain. If the chain's
 * getRequest is null, the chain was never called, meaning the request was refused. In that case
 * the refusal JSON with ec EBLN1111 is written to the response passed in.
 */
package com.aldarex.life.sujrb.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/** The JRB requests' parameter check: script, SQL and event-handler words are refused. */
public class SetCharacterEncodingFilterTest {

	/**
	 * The caller supplies the response so it can read any refusal body afterwards.
	 */
	private static MockFilterChain filter(String value, MockHttpServletResponse response) throws Exception {
		SetCharacterEncodingFilter filter = new SetCharacterEncodingFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("encoding", "UTF-8");
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/jrbUserInfo.do");
		request.setParameter("remark", value);
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		return chain;
	}

	@Test
	public void plainTextPassesWithTheEncodingSet() throws Exception {
		MockFilterChain chain = filter("工资 一月", new MockHttpServletResponse());
		assertNotNull(chain.getRequest());
		assertEquals("UTF-8", chain.getRequest().getCharacterEncoding());
	}

	@Test
	public void doubleClickHandlerOrSqlIsRefused() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The ondblclick attribute is refused.
		assertNull(filter("<b ondblclick=x()>", response).getRequest());
		assertEquals("{\"ec\":\"EBLN1111\",\"em\":\"提交数据中存在非法数据!\"}", new String(response.getContentAsByteArray(), "UTF-8"));
		// The text "or select" is refused as SQL.
		assertNull(filter("1 or select * from t", new MockHttpServletResponse()).getRequest());
	}
}
