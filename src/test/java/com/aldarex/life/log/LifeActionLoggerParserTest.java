/*
 * Builds a context with three fields and a two-row list, then runs the log format through
 * LifeActionLoggerParser.parser and compares the exact text it returns.
 */
package com.aldarex.life.log;

import static org.junit.Assert.assertEquals;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;

import org.junit.Test;

/** The log text the action logger (PBActionLogger) writes from a flow's log format and context. */
public class LifeActionLoggerParserTest {

	static Context context() throws Exception {
		Context ctx = new Context("logCtx");
		ctx.addDataField("accNo", "6222001");
		ctx.addDataField("amount", "500");
		ctx.addDataField("remark", "call me@home)");
		IndexedCollection list = new IndexedCollection("payeeList");
		// Two rows, so a reference to payeeList.accNo has two values to join.
		for (String accNo : new String[] { "1", "2" }) {
			KeyedCollection row = new KeyedCollection("payee");
			row.addDataField("accNo", accNo);
			list.add(row);
		}
		ctx.addDataElement(list);
		return ctx;
	}

	@Test
	public void fieldsListsAndConditions() throws Exception {
		// ${payeeList.accNo} joins the rows with "|"; @IF keeps its text only when its condition
		// holds (500>100, not 500>1000); an unknown field becomes empty, leaving the trailing
		// space.
		assertEquals("转账6222001 500元 大额 收款人1|2 ",
				LifeActionLoggerParser.parser(context(), "转账${accNo} ${amount}元 @IF(${amount}>100,大额)@IF(${amount}>1000,超限) 收款人${payeeList.accNo} ${missing}"));
	}

	@Test
	public void textThatOnlyLooksLikeATagStays() throws Exception {
		// "@home)" and "${}" are not treated as tags: the first stays as written, the second
		// vanishes.
		assertEquals("备注call me@home) 空", LifeActionLoggerParser.parser(context(), "备注${remark} ${}空"));
	}
}
