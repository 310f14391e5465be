package com.aldarex.life.log;

import static org.junit.Assert.assertTrue;

import com.aldarex.gene.core.GENEConstance;
import com.aldarex.life.WebTestSupport;

import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

/** The log interceptor a flow names as access controller: the run's log lines carry who and what. */
public class LifeLogInterceptorTest {

	@Test
	public void logLinesOfTheRunCarryHostUserMaskedFieldsAndFlow() throws Exception {
		WebTestSupport.servlet();
		StringWriter lines = new StringWriter();
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), lines);
		Logger logger = Logger.getLogger(GENEConstance.GENE_FLOW);
		Level level = logger.getLevel();
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		try {
			WebTestSupport.post("webTimeZone", "userId", "u9", "password", "secret", "cardNo", "6222000011112222", "tradeTime", "1");
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
		assertTrue(lines.toString(), lines.toString().matches("(?s).*web-\\[HST:[^,]+,USR:u9,PWD:\\*{6},CARD:6222\\*{8}2222,BIZ:webTimeZone\\] "
				+ "Flow \\[webTimeZone.convert\\] action \\[copy\\] returns \\[0\\].*"));
	}
}
