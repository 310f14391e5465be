/*
 * SetCharacterEncodingFilter, initialised with encoding GBK, sets that encoding on a request and
 * passes it on unchanged. When a parameter holds a script tag, it instead answers with JSON error
 * EBLN1111 and never calls the chain.
 */
package com.aldarex.life.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class SetCharacterEncodingFilterTest {

	/**
	 * Rebuilt by setUp before each test.
	 */
	private SetCharacterEncodingFilter filter;

	@Before
	public void setUp() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("encoding", "GBK");
		filter = new SetCharacterEncodingFilter();
		filter.init(config);
	}

	@Test
	public void plainInputPassesWithEncodingSet() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/transfer.do");
		request.setParameter("remark", "rent for May");
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, new MockHttpServletResponse(), chain);
		// The same request object reaches the chain, not a wrapper.
		assertSame(request, chain.getRequest());
		assertEquals("GBK", request.getCharacterEncoding());
	}

	@Test
	public void scriptInputIsRefusedWithErrorCode() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/transfer.do");
		request.setParameter("remark", "<script>alert(1)</script>");
		MockHttpServletResponse response = new MockHttpServletResponse();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(request, response, chain);
		// The chain was never called.
		assertNull(chain.getRequest());
		assertEquals("{\"ec\":\"EBLN1111\",\"em\":\"提交数据中存在非法数据!\"}", response.getContentAsString());
	}
}
