package com.aldarex.gene.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * A request through the request servlet, configured from the web application's settings.xml and
 * GENEServletContext.xml, to PlatXMLViewRequestController, which runs the flow serverTime.getTime
 * and answers JSON through XMLView. The initializer of web.xml is left out: it needs the database.
 */
public class GENEServletTest {

	@Test
	public void actionRunsItsFlowAndAnswersJson() throws Exception {
		MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		MockServletConfig config = new MockServletConfig(servletContext, "GENEServlet");
		config.addInitParameter("factoryName", "perbank");
		config.addInitParameter("aliasName", "GENESessionManager");
		GENEServlet servlet = new GENEServlet();
		servlet.init(config);

		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/perbank/getServerTime.do");
		request.setContextPath("/perbank");
		request.setParameter("format", "JSON");
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);

		assertEquals(200, response.getStatus());
		String body = response.getContentAsString();
		assertTrue(body, body.matches("\\{\"ec\":\"0\",.*\"cd\":\\{\"serverTime\":\"\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\"\\}\\}"));
	}
}
