/*
 * Serves webTimeLabel through the request servlet, then runs the page's helper and its resource
 * tag by hand on the same forwarded request, so both read what the flow left there. A session from
 * a real logon gives the helper its language and appKey. A request served by authGateWay stands
 * for one without the flow's context: the tag still prints there, but the helper refuses to start.
 */
package com.aldarex.life.html;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.i18n.ResourceDisplayTag;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockPageContext;

/**
 * The page web/label.jsp of webTimeLabel: its helper LifeJspContextServices and its tag life:resource
 * (ResourceDisplayTag) run as the page runs them, on the request the controller forwarded.
 */
public class LabelPageTest {

	/** What the page's tag prints for the resource. */
	private static String tag(MockHttpServletRequest request, String name) throws Exception {
		MockHttpServletResponse out = new MockHttpServletResponse();
		// UTF-8 so the Chinese text the tag prints reads back whole through getContentAsString.
		out.setCharacterEncoding("UTF-8");
		MockPageContext page = new MockPageContext(request.getServletContext(), request, out);
		ResourceDisplayTag tag = new ResourceDisplayTag();
		tag.setPageContext(page);
		tag.setName(name);
		// doEndTag is where the tag looks up the resource and writes it to the page.
		tag.doEndTag();
		// The tag writes through the page's writer; flushing it moves the text into the response
		// before the response is read.
		page.getOut().flush();
		return out.getContentAsString();
	}

	private static MockHttpServletRequest page(Session session) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("webTimeLabel", "appKey", session.getId(), "remark", "<b>x</b>");
		// The forward to the JSP shows the flow ran, so the request now carries the attributes the
		// page reads.
		assertEquals("/web/label.jsp", WebTestSupport.serve(request).getForwardedUrl());
		return request;
	}

	@Test
	public void pageShowsTheTimeWithTextsOfTheSessionsLanguage() throws Exception {
		Session session = logon("jrbuser", "111111", new MockHttpSession());
		MockHttpServletRequest request = page(session);
		LifeJspContextServices jsp = new LifeJspContextServices();
		jsp.initialize(request, new MockHttpServletResponse());
		assertEquals("ZH_CN", jsp.getLanguage());
		// responseText holds the server time in the form yyyy-MM-dd HH:mm:ss.
		assertTrue(jsp.nvl(jsp.getContext().get("responseText")).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		// getURL appends the session's appKey as the query.
		assertEquals("webTimeLabel.do?appKey=" + session.getId(), jsp.getURL("webTimeLabel.do"));
		// The posted remark "<b>x</b>" comes back HTML-escaped.
		assertEquals("&lt;b&gt;x&lt;/b&gt;", jsp.get("remark"));
		assertEquals("服务器时间", tag(request, "web.serverTime"));
	}

	@Test
	public void unknownTextsShowTheirIdAndThePageNeedsTheFlowsContext() throws Exception {
		MockHttpServletRequest request = page(logon("jrbuser", "111111", new MockHttpSession()));
		// A resource with no text prints its own name.
		assertEquals("web.unknown", tag(request, "web.unknown"));
		MockHttpServletRequest gateway = WebTestSupport.request("authGateWay");
		WebTestSupport.serve(gateway);
		assertEquals("web.refresh", tag(gateway, "web.refresh"));
		try {
			// The helper rejects the gateway request and reports EBLN0000 with its Chinese show
			// message.
			new LifeJspContextServices().initialize(gateway, new MockHttpServletResponse());
			fail();
		} catch (TranFailException e) {
			assertEquals("EBLN0000", e.getErrorCode());
			assertEquals("无法获得Context", e.getShowMessage());
		}
	}
}
