package com.aldarex.life.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.WebTestSupport;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.standin.action.AutoTaskServer;

import java.util.Map;

import org.junit.Test;

/** ExeAutoTask (flow actionTask) posting to the auto-task stand-in at localhost:18111. */
public class ExeAutoTaskTest {

	@Test
	public void postsTheTransactionAsATask() throws Exception {
		AutoTaskServer server = AutoTaskServer.start(18111);
		try {
			IndexedCollection payees = new IndexedCollection("payeeList");
			for (String name : new String[] {"p1", "p2"}) {
				KeyedCollection row = new KeyedCollection("row");
				row.put("payee", name);
				payees.add(row);
			}
			WebTestSupport.runFlow("actionTask", "exeAutoTask", "accountNo", "6222001", "amt", "10.00", "payeeList", payees);
			Map task = server.tasks.get(0);
			assertEquals("actionTransfer", task.get("bsn"));
			assertEquals("6222001", task.get("accountNo"));
			assertEquals("p1,p2", task.get("payeeList.payee"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void anUnreachableServerIsTheCodesError() throws Exception {
		try {
			WebTestSupport.runFlow("actionTask", "exeAutoTask", "accountNo", "6222001", "amt", "10.00");
			fail();
		} catch (TranFailException e) {
			assertEquals("EBLN5009", e.getErrorCode());
		}
	}
}
