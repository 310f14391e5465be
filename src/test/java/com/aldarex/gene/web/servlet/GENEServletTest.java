package com.aldarex.gene.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * A request through the request servlet to PlatXMLViewRequestController, which runs the flow
 * serverTime.getTime and answers JSON through XMLView.
 */
public class GENEServletTest {

	@Test
	public void actionRunsItsFlowAndAnswersJson() throws Exception {
		MockHttpServletResponse response = WebTestSupport.post("getServerTime", "format", "JSON");
		assertEquals(200, response.getStatus());
		String body = response.getContentAsString();
		assertTrue(body, body.matches("\\{\"ec\":\"0\",.*\"cd\":\\{\"serverTime\":\"\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\"\\}\\}"));
	}
}
