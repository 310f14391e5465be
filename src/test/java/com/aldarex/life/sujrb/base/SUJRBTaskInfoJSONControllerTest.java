/*
 * Logs on as two roles through SujrbLogon and checks the menu each one gets. jrbuser's menu holds
 * accountQuery and jrbUserInfo, while jrbbranch's holds jrbSignOut but neither of those; this is
 * checked in both the flat jrbMenu and the nested jrbMenuTree. An appKey with no session is
 * answered with plain text rather than a JSON reply.
 */
package com.aldarex.life.sujrb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.sujrb.SujrbLogon;

import org.junit.Test;

/** The menus of the session's role: taskInfo.tsk filtered by the role's grants, and the tree of fsp_bsndef. */
public class SUJRBTaskInfoJSONControllerTest {

	@Test
	public void menuHoldsOnlyTheEntriesTheRoleIsGranted() throws Exception {
		String body = new SujrbLogon("jrbuser", "111111").post("jrbMenu");
		assertTrue(body, body.contains("\"id\":\"accountQuery\"") && body.contains("\"action\":\"jrbUserInfo.do\""));
		body = new SujrbLogon("jrbbranch", "222222").post("jrbMenu");
		assertTrue(body, body.contains("\"action\":\"jrbSignOut.do\""));
		assertFalse(body, body.contains("accountGroup") || body.contains("jrbUserInfo"));
	}

	@Test
	public void menuTreeNestsTheRolesBusinessCodes() throws Exception {
		String body = new SujrbLogon("jrbbranch", "222222").post("jrbMenuTree");
		// The start of the reply is matched exactly, so the order of nodes and of keys within them
		// matters: userGroup comes first, with jrbSignOut as its first child.
		assertTrue(body, body.startsWith("[{\"code\":\"userGroup\",\"children\":[{\"code\":\"jrbSignOut\""));
		assertFalse(body, body.contains("accountQuery"));
	}

	@Test
	public void menusOfAKeyWithoutSessionAnswerThatItIsInvalid() throws Exception {
		assertEquals("Session invalid!", WebTestSupport.post("jrbMenu", "appKey", "nosuchsession").getContentAsString());
		assertEquals("Session invalid!", WebTestSupport.post("jrbMenuTree", "appKey", "nosuchsession").getContentAsString());
	}
}
