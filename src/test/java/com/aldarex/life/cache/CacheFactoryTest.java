package com.aldarex.life.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The in-JVM region "user" of com/ecc/Life/cache/cache.properties, on node 127.0.0.1:18131 of the
 * cluster 127.0.0.1:18131,127.0.0.1:18132; the test plays the other node.
 */
public class CacheFactoryTest {

	@Test
	public void removalsAreSyncedBothWays() throws Exception {
		System.setProperty("cacheSynListen", "127.0.0.1:18131");
		try (ServerSocket peer = new ServerSocket(18132)) {
			CacheModel user = CacheFactory.getInstance().getCache("user");
			user.put("a", "1");
			user.remove("a");
			try (Socket s = peer.accept()) {
				assertEquals("user||a", new DataInputStream(s.getInputStream()).readUTF());
			}
			assertNull(user.get("a"));

			user.put("b", "2");
			for (int i = 0; user.get("b") != null && i < 50; i++) {
				try (Socket s = new Socket("127.0.0.1", 18131)) {
					new DataOutputStream(s.getOutputStream()).writeUTF("user||b");
				} catch (java.net.ConnectException e) {
					// the node's listener is not up yet
				}
				Thread.sleep(100);
			}
			assertNull(user.get("b"));
		}
	}
}
