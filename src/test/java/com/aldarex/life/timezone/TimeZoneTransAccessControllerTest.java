/*
 * Posts to the webTimeZone flow and compares the reply's tradeTime (client time) with its
 * serverTradeTime (what the flow saw). With a timezone field, the incoming time is shifted into
 * the server's zone and the reply shifted back. The expected server value is computed in the JVM's
 * default zone.
 */
package com.aldarex.life.timezone;

import static com.aldarex.life.mvc.XMLViewRequestControllerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Test;

/** A flow's access controller that turns "timezone" fields between the client's zone and the server's. */
public class TimeZoneTransAccessControllerTest {

	@Test
	public void flowSeesServerTimeAndTheReplyClientTime() throws Exception {
		SimpleDateFormat client = new SimpleDateFormat("yyyyMMddHHmmss");
		client.setTimeZone(TimeZone.getTimeZone("GMT+09:30"));
		// For example, in a JVM at GMT+08:00, 08:00 at +09:30 is 22:30 UTC the day before. That
		// gives "20240101063000".
		String server = new SimpleDateFormat("yyyyMMddHHmmss").format(client.parse("20240101080000"));
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"tradeTime\":\"20240101080000\",\"serverTradeTime\":\"" + server + "\"}}",
				text(WebTestSupport.post("webTimeZone", "timezone", "GMT+09:30", "tradeTime", "20240101080000")));
		// Without a timezone field, both times stay the same.
		assertEquals("{\"ec\":\"0\",\"em\":\"\",\"cd\":{\"tradeTime\":\"20240101080000\",\"serverTradeTime\":\"20240101080000\"}}",
				text(WebTestSupport.post("webTimeZone", "tradeTime", "20240101080000")));
		// A value that cannot be parsed, such as "eight", passes through unchanged instead of
		// failing.
		assertTrue(text(WebTestSupport.post("webTimeZone", "timezone", "GMT", "tradeTime", "eight")).contains("\"serverTradeTime\":\"eight\""));
	}
}
