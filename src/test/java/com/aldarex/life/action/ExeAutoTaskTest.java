package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.standin.action.AutoTaskServer;

import java.util.Map;

import org.junit.Test;

/** actionExeAutoTask.do (ExeAutoTask, flow actionTask) posting to the auto-task stand-in at localhost:18111. */
public class ExeAutoTaskTest {

	private static String post(String... params) throws Exception {
		return new String(WebTestSupport.post("actionExeAutoTask", params).getContentAsByteArray(), "UTF-8");
	}

	@Test
	public void postsTheTransactionAndItsPayeesAsATask() throws Exception {
		AutoTaskServer server = AutoTaskServer.start(18111);
		try {
			// The repeated payeeList.payee values reach the task joined by a comma, as "p1,p2".
			String body = post("accountNo", "6222001", "amt", "10.00", "payeeList.payee", "p1", "payeeList.payee", "p2", "format", "JSON");
			assertTrue(body, body.startsWith("{\"ec\":\"0\""));
			Map task = server.tasks.get(0);
			assertEquals("actionTransfer", task.get("bsn"));
			assertEquals("6222001", task.get("accountNo"));
			assertEquals("10.00", task.get("amt"));
			assertEquals("p1,p2", task.get("payeeList.payee"));

			body = post("accountNo", "6222001", "payeeList.payee", "p1", "format", "JSON");
			assertTrue(body, body.startsWith("{\"ec\":\"EBLN5009\",\"em\":\"自动任务提交失败\""));
			assertEquals(1, server.tasks.size());
		} finally {
			server.stop();
		}
	}
}
