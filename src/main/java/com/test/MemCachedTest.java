/*
 * Stores one map in a local memcached server and reads it back, printing the value before and
 * after. The pool is configured and initialized first, because the client created afterwards draws
 * its sockets from that shared pool.
 */
package com.test;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;

import java.util.HashMap;
import java.util.Map;

public class MemCachedTest {

	public static void main(String[] args) {

		String[] serverlist = { "127.0.0.1:11211"};
		// 初始化SockIOPool，管理server的连接池
		SockIOPool pool = SockIOPool.getInstance();
		pool.setServers(serverlist);
		pool.setFailover(true);
		pool.setInitConn(10);
		pool.setMinConn(5); 
		pool.setMaxConn(250); 
		pool.setMaintSleep(30); 
		pool.setNagle(false); 
		pool.setSocketTO(3000); 
		pool.setAliveCheck(true); 
		System.out.println(pool.getSocketConnectTO());    //连接的时间  
		pool.initialize();
		pool.isInitialized();
		MemCachedClient mem = new MemCachedClient();
		System.out.println("----------" + mem.isUseBinaryProtocol());

		// Bounds 0 to 0 mean the body runs exactly once.
		for (int ii = 0; ii <= 0; ii++) {
			Map<String, String> inf = new HashMap<String, String>();
			Map<String, String> up = new HashMap<String, String>();

			inf.put("060000_WEB_1000000088", "++++++++++++");
			System.out.println(inf.get("060000_WEB_1000000088"));

			// add writes only when the key is absent, so a later run gets the earlier stored map
			// back.
			mem.add("060000_WEB_1000000088", inf);

			up = (Map<String, String>) mem.get("060000_WEB_1000000088");
			System.out.println(up.get("060000_WEB_1000000088"));
		}
		

	}

}
