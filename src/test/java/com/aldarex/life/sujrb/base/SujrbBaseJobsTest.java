/*
 * Checks the task tree that jrbTaskXml serves as XML, and the daily serial numbers of jrbSerialNo.
 * The serial test prepares the tables directly through LifeDBAccess and commits before each post,
 * so the job reads the prepared rows. With no OBJECT_MAXSN row for FSP_LOG, the next serial
 * follows the largest of today's LOG_SID values. After that it follows the value kept in
 * OBJECT_MAXSN, and a kept value without its date fails the job.
 */
package com.aldarex.life.sujrb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeDBAccess;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;

/** The whole task tree as XML, and the daily serials of GetSerialNOForPrimaryKey. */
public class SujrbBaseJobsTest {

	@Test
	public void taskTreeHoldsEveryDefinedEntry() throws Exception {
		String body = new String(WebTestSupport.post("jrbTaskXml").getContentAsByteArray(), "UTF-8");
		assertTrue(body, body.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<TaskModel>"));
		assertTrue(body, body.contains("id=\"accountQuery\"") && body.contains("id=\"jrbUserInfo\"") && body.contains("id=\"jrbSignOut\""));
	}

	@Test
	public void serialFollowsTheLargestOfTodayThenTheKeptOne() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Connection conn = LifeDBAccess.getConnection();
		try {
			// Removing the kept value and inserting SN plus today plus 000000041 makes the next
			// serial end in 42; the one after ends in 43, taken from the kept value.
			conn.createStatement().executeUpdate("DELETE FROM OBJECT_MAXSN WHERE TableName = 'FSP_LOG'");
			conn.createStatement().executeUpdate("INSERT INTO FSP_LOG (LOG_SID) VALUES ('SN" + today + "000000041')");
			conn.commit();
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
		assertEquals("SN" + today + "000000042", serial());
		assertEquals("SN" + today + "000000043", serial());
		// a kept serial without its date fails the job
		conn = LifeDBAccess.getConnection();
		try {
			conn.createStatement().executeUpdate("UPDATE OBJECT_MAXSN SET MaxSerialNo = '1' WHERE TableName = 'FSP_LOG'");
			conn.commit();
			assertEquals("EBLN0000", new JSONObject(new String(WebTestSupport.post("jrbSerialNo").getContentAsByteArray(), "UTF-8")).getString("ec"));
			// The row is deleted again, so the next run starts from FSP_LOG.
			conn.createStatement().executeUpdate("DELETE FROM OBJECT_MAXSN WHERE TableName = 'FSP_LOG'");
			conn.commit();
		} finally {
			LifeDBAccess.releaseConnection(conn);
		}
	}

	private static String serial() throws Exception {
		String body = new String(WebTestSupport.post("jrbSerialNo").getContentAsByteArray(), "UTF-8");
		return new JSONObject(body).getJSONObject("cd").getString("serialNo");
	}
}
