/*
 * Checks the confirm image of a transfer and the platform view, sending each request through call,
 * which ties it both to a platform Session by appKey and to a mock HTTP session. webConfirmImage
 * keeps its confirm code and the transfer fields in the platform session. tranVerificationCode
 * keeps them in the HTTP session, under names built from the code itself. assertCodeOfAccount
 * checks that each code is four characters taken in order from ACCOUNT.
 */
package com.aldarex.life.controller;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** The confirm image of a transfer (ImageDisplayController, GenerateConfirmImageAction) and the platform view. */
public class ImageDisplayControllerTest {

	private static final String ACCOUNT = "6222000011112222";

	/**
	 * Adds appKey as the id of the platform session and attaches http, so the controller can reach
	 * both kinds of session.
	 */
	private static MockHttpServletResponse call(String actionId, Session session, MockHttpSession http, String... params) throws Exception {
		MockHttpServletRequest request = WebTestSupport.request(actionId, params);
		request.addParameter("appKey", session.getId());
		request.setSession(http);
		return WebTestSupport.serve(request);
	}

	private static BufferedImage jpeg(MockHttpServletResponse response) throws Exception {
		// Checked before decoding, since ImageIO.read returns null rather than failing on bytes it
		// has no reader for.
		assertEquals("image/jpeg", response.getContentType());
		return ImageIO.read(new ByteArrayInputStream(response.getContentAsByteArray()));
	}

	/** The code is 4 characters of the account, in their order. */
	private static void assertCodeOfAccount(String code) {
		// split("") yields each character, and joining with .* builds a pattern that needs them in
		// order with anything between: code 2201 becomes .*2.*2.*0.*1.*, which matches
		// 6222000011112222. Codes drawn from ACCOUNT are digits, so no character needs escaping.
		assertTrue(code, code.length() == 4 && ACCOUNT.matches(".*" + String.join(".*", code.split("")) + ".*"));
	}

	@Test
	public void confirmImageIsAJpegOfTheAccountAndItsCodeKeptInTheSession() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("jrbuser", "111111", http);
		BufferedImage image = jpeg(call("webConfirmImage", session, http, "trxCode", "T1", "recAccount", ACCOUNT, "recAccountName", "Li", "payAmount", "100"));
		// The expected width is written as 56 plus 16 times 12, which is 248 pixels; 16 is the
		// length of ACCOUNT.
		assertEquals(56 + 16 * 12, image.getWidth());
		assertEquals(40, image.getHeight());
		// The code is kept under transferConfirmCode_ followed by the trxCode T1, next to the
		// account and amount of the transfer.
		assertCodeOfAccount((String) session.getAttribute("transferConfirmCode_T1"));
		assertEquals(ACCOUNT, session.getAttribute("recAccount"));
		assertEquals("100", session.getAttribute("payAmount"));
	}

	@Test
	public void confirmImageNeedsATransactionCode() throws Exception {
		MockHttpSession http = new MockHttpSession();
		// Without trxCode, the reply is error EBLN5018 instead of an image.
		String body = text(call("webConfirmImage", logon("jrbuser", "111111", http), http, "recAccount", ACCOUNT, "recAccountName", "Li"));
		assertTrue(body, body.startsWith("{\"ec\":\"EBLN5018\""));
	}

	@Test
	public void platformViewKeepsTheConfirmDataInTheHttpSessionOrWritesTheReply() throws Exception {
		MockHttpSession http = new MockHttpSession();
		Session session = logon("jrbuser", "111111", http);
		jpeg(call("tranVerificationCode", session, http, "trxCode", "T2", "recAccount", ACCOUNT, "recAccountName", "Li", "payAmount", "9.50", "payAccount", "6222"));
		String name = "";
		// Finds the HTTP session attribute whose name ends with transferConfirmCode; if several
		// match, the last one listed wins, and if none match, name stays empty.
		for (Object key : Collections.list(http.getAttributeNames())) {
			name = ((String) key).endsWith("transferConfirmCode") ? (String) key : name;
		}
		String code = (String) http.getAttribute(name);
		assertCodeOfAccount(code);
		// The transfer fields are kept under names that start with the code, e.g. the code
		// followed by payAmount.
		assertEquals("9.50", http.getAttribute(code + "payAmount"));
		assertEquals(ACCOUNT, http.getAttribute(code + "recAccount"));
		assertEquals("6222", http.getAttribute(code + "payAccount"));
		MockHttpServletResponse reply = call("webPlatReply", session, http);
		assertEquals("application/xml", reply.getHeader("Content-Type"));
		// webPlatReply answers an XML date element with today's date.
		assertEquals("<date>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "</date>", reply.getContentAsString());
	}
}
