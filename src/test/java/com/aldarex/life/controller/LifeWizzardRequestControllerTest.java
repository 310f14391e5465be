/*
 * Drives webWizard through its pages with one platform session. On entry it shows the first page
 * and sets curPageId 0 in the operation context kept in the session; next and prev move between
 * pages, and submit runs the flow with the fields gathered on all pages. Each call on a session
 * builds on the ones before it, so their order matters.
 */
package com.aldarex.life.controller;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.logon;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static com.aldarex.life.mvc.XMLViewRequestControllerTest.webLogon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.life.WebTestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** The wizard: first page on entry, pages by command on an operation context in the session, then the flow. */
public class LifeWizzardRequestControllerTest {

	/** A session of webLogon, which has a business table, or of jrbSignIn, which has none. */
	private static Session session(boolean allowed) throws Exception {
		return allowed ? webLogon(new MockHttpSession()) : logon("jrbuser", "111111", new MockHttpSession());
	}

	private static MockHttpServletResponse step(Session session, String... params) throws Exception {
		// appKey and the session id go first, followed by the caller's name/value pairs; with no
		// params, only appKey is posted.
		String[] all = new String[params.length + 2];
		all[0] = "appKey";
		all[1] = session.getId();
		System.arraycopy(params, 0, all, 2, params.length);
		return WebTestSupport.post("webWizard", all);
	}

	@Test
	public void wizardLeadsThroughItsPagesThenRunsTheFlow() throws Exception {
		Session session = session(true);
		assertEquals("/web/wizard1.jsp", step(session).getForwardedUrl());
		assertEquals(0, ((Context) session.getAttribute(GENEConstance.ATTR_OPCONTEXT)).get("curPageId"));
		// The payee posted here is kept across pages and comes back in the final reply.
		assertEquals("/web/wizard2.jsp", step(session, "command", "next", "payee", "Li").getForwardedUrl());
		assertEquals("/web/wizard1.jsp", step(session, "command", "prev").getForwardedUrl());
		// submit answers the fields from both pages plus submitTime set to today's date.
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"payee\":\"Li\",\"amount\":\"10\",\"submitTime\":\""
				+ new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"}}", text(step(session, "command", "submit", "amount", "10")));
		// After submit, another next is answered with an EBLN error instead of a page.
		assertTrue(text(step(session, "command", "next")).startsWith("{\"ec\":\"EBLN"));
	}

	@Test
	public void wizardChecksPrivilegeAndResubmission() throws Exception {
		// A jrbuser session lacks the privilege and is answered EBLN0005.
		assertEquals("{\"ec\":\"EBLN0005\",\"em\":\"交易权限不足\",\"cd\":\"\"}", text(step(session(false))));
		Session session = session(true);
		step(session);
		assertEquals("/web/wizard2.jsp", step(session, "command", "next", "submitTimestamp", "1").getForwardedUrl());
		// Using submitTimestamp 1 a second time counts as a resubmission and is refused with
		// EBLN8000.
		assertTrue(text(step(session, "command", "submit", "submitTimestamp", "1")).startsWith("{\"ec\":\"EBLN8000\""));
	}
}
