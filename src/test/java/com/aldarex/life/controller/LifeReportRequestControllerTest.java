/*
 * Requests webReport through report, which logs on in one of two ways before serving the request.
 * The tests check the HTML page, the PDF attachment, the GBK encoding of the page and the
 * refusals. The allowed flag picks the logon whose session passes the privilege check.
 */
package com.aldarex.life.controller;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.webLogon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** A BIRT report of the flow's data, as an HTML page with its export toolbar or as a PDF attachment. */
public class LifeReportRequestControllerTest {

	private static MockHttpServletResponse report(boolean allowed, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request("webReport", params);
		// The HTTP session shares the request's servlet context, so both belong to the same mock
		// application.
		MockHttpSession http = new MockHttpSession(request.getServletContext());
		// webLogon's session has a business table, jrbSignIn's has none
		Session session = allowed ? webLogon(http) : logon("jrbuser", "111111", http);
		request.addParameter("appKey", session.getId());
		request.setSession(http);
		return WebTestSupport.serve(request);
	}

	@Test
	public void reportIsRenderedAsHtmlOrPdf() throws Exception {
		String page = report(true, "title", "Balances").getContentAsString();
		// The title is shown in bold next to today's date in italics, and is echoed as a hidden
		// field for the export toolbar.
		assertTrue(page, page.contains("<b>Balances</b> <i>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "</i>"));
		assertTrue(page, page.contains("<input type='hidden' name='title' value='Balances'>"));
		MockHttpServletResponse pdf = report(true, "title", "Balances", "format", "pdf");
		assertEquals("application/pdf", pdf.getContentType());
		// The file name is 17 digits, then 5 word characters, then _time.pdf.
		assertTrue(pdf.getHeader("Content-Disposition").matches("attachment; filename=\\d{17}\\w{5}_time\\.pdf"));
		// A PDF body starts with %PDF.
		assertTrue(pdf.getContentAsString().startsWith("%PDF"));
	}

	@Test
	public void toolbarAndParametersAreInTheCharsetThePageDeclares() throws Exception {
		// The bytes are decoded as GBK, the charset the page declares, so the Chinese title and
		// toolbar texts compare correctly.
		String page = new String(report(true, "title", "余额").getContentAsByteArray(), "GBK");
		assertTrue(page, page.contains("charset=GBK") && page.contains("title='生成pdf'") && page.contains("title='打印报表'"));
		assertTrue(page, page.contains("<input type='hidden' name='title' value='余额'>"));
	}

	@Test
	public void reportNeedsTheUsersPrivilegesAndItsInput() throws Exception {
		// The jrbuser session is refused with EBLN0005 and its text.
		assertEquals("{\"ec\":\"EBLN0005\",\"em\":\"交易权限不足\",\"cd\":\"\"}", text(report(false, "title", "Balances")));
		// With no title the flow lacks its input, and an EBLN error comes back.
		assertTrue(text(report(true)).startsWith("{\"ec\":\"EBLN"));
	}
}
