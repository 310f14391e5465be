/*
 * Starts the servlet through WebTestSupport and checks that LifeStandard then answers error
 * messages loaded from the database: a known code gives its show message, and an unknown code
 * gives null.
 */
package com.aldarex.life.sujrb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;

import org.junit.Test;

public class JRBInitializerTest {

	@Test
	public void programStartsAndLoadsErrorMessagesFromTheDatabase() throws Exception {
		WebTestSupport.servlet();
		assertEquals("提交数据中存在非法数据", LifeStandard.getErrorInfo("EBLN1111").getShowMsg());
		assertNull(LifeStandard.getErrorInfo("NO0000"));
	}
}
