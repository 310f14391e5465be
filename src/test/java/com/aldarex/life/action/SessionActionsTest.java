package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.flow.GENEFlow;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;

import org.junit.Test;

/**
 * The session-bound actions: the one-time-password check (flow actionOtp, the customer in
 * session_customerId) and the error actions (flow actionError), whose flow context is chained to a
 * session context as the controller chains it.
 */
public class SessionActionsTest {

	private static Context inSession(String flowId) throws Exception {
		Context session = new Context("actionTestSession");
		session.put("session_language", "ZH_CN");
		Context ctx = (Context) WebTestSupport.factory().getGENEFlow(flowId).getContext().clone();
		ctx.chainedTo(session);
		return ctx;
	}

	@Test
	public void smsCodeIsSentAndChecked() throws Exception {
		String customer = "ACT" + System.nanoTime();
		WebTestSupport.runFlow("actionOtp", "bindSms", "session_customerId", customer);
		String code = (String) WebTestSupport.runFlow("actionOtp", "getSmsCode", "session_customerId", customer,
				"mobileNo", "13800000000").get("passCode");
		assertTrue(code, code.matches("\\d{6}"));
		WebTestSupport.runFlow("actionOtp", "verify", "session_customerId", customer, "dynamicPass", code);
		try {
			WebTestSupport.runFlow("actionOtp", "verify", "session_customerId", customer, "dynamicPass", code);
			fail("a code is good once");
		} catch (GENEException e) {
			assertTrue(e.getErrorCode(), !"0".equals(e.getErrorCode()));
		}
	}

	@Test
	public void missingOperationFieldIsTheCodesError() throws Exception {
		try {
			WebTestSupport.runFlow("actionOtp", "getSmsCode", "session_customerId", "ACTX");
			fail();
		} catch (GENEException e) {
			assertTrue(e.getErrorCode(), e.getErrorCode().length() > 0);
		}
	}

	@Test
	public void throwsTheConfiguredErrorInTheSessionsLanguage() throws Exception {
		GENEFlow flow = WebTestSupport.factory().getGENEFlow("actionError");
		Context ctx = inSession("actionError");
		try {
			flow.execute(ctx, "throwNewException");
			fail();
		} catch (TranFailException e) {
			assertEquals("EBLN5001", e.getErrorCode());
			assertEquals("要查询的记录不存在", e.getShowMessage());
			assertEquals(e, ctx.get("GENEException"));
		}
	}

	@Test
	public void errorCodeAndMessageFromTheException() throws Exception {
		GENEFlow flow = WebTestSupport.factory().getGENEFlow("actionError");
		Context ctx = inSession("actionError");
		ctx.put("GENEException", new TranFailException("EBLN5001", "x"));
		flow.execute(ctx, "setErrorMessage");
		assertEquals("EBLN5001", ctx.get("errCode"));
		assertEquals("要查询的记录不存在", ctx.get("errMsg"));
		ctx.put("GENEException", new TranFailException("ACT9999", "own message"));
		flow.execute(ctx, "setErrorMessage");
		assertEquals("own message", ctx.get("errMsg"));
	}
}
