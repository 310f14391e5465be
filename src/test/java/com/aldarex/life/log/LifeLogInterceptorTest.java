/*
 * Posts one webTimeZone request while a writer appender is attached to the flow logger and the
 * TIMEZONE logger. The lines it catches must carry the run's prefix of host, user, masked password
 * and card, and business id.
 */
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
		// "%m%n" writes only the message, so the patterns below can match the prefix exactly.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), lines);
		Logger logger = Logger.getLogger(GENEConstance.GENE_FLOW);
		Logger timeZone = Logger.getLogger("TIMEZONE");
		// The current levels are saved so the finally block can put both loggers back as they
		// were.
		Level level = logger.getLevel();
		Level timeZoneLevel = timeZone.getLevel();
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		timeZone.setLevel(Level.INFO);
		timeZone.addAppender(appender);
		try {
			WebTestSupport.post("webTimeZone", "userId", "u9", "password", "secret", "cardNo", "6222000011112222", "timezone", "GMT+8",
					"tradeTime", "20240105080000");
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
			timeZone.removeAppender(appender);
			timeZone.setLevel(timeZoneLevel);
		}
		// The password "secret" has six characters, giving six stars; the 16-digit card keeps its
		// first and last four digits around eight stars.
		String prefix = "web-\\[HST:[^,]+,USR:u9,PWD:\\*{6},CARD:6222\\*{8}2222,BIZ:webTimeZone\\] ";
		// (?s) lets ".*" cross line breaks, so the line can sit anywhere in the output.
		assertTrue(lines.toString(), lines.toString().matches("(?s).*" + prefix + "Flow \\[webTimeZone.convert\\] action \\[copy\\] returns \\[0\\].*"));
		// the time-zone controller, listed after the interceptor, logs with the run's prefix too
		assertTrue(lines.toString(), lines.toString().matches("(?s).*" + prefix + "Client timezone is: .*"));
	}
}
