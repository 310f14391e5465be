/*
 * Builds one memcached connection pool from a properties file under the web root's WEB-INF
 * directory and hands out a MemCachedClient for it. getInstance runs the private constructor,
 * which reads the server list, configures and initializes the pool, and sets initialized only when
 * every step succeeded. Only such a successful service is kept as the singleton.
 * getMemCachedClient lazily creates the client, held in a static field, and finalize shuts the
 * pool down.
 */
package com.aldarex.life.memcached;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * memcached缓存设置
 * 
 * 
 */
public class LifeMemcachedSessionService {
	private String logName = "LifeMemcachedSessionService";
	/**
	 * 单例
	 */
	private static LifeMemcachedSessionService instance = null;
	
	private SockIOPool pool = null;

	private boolean initialized = false;

	/**
	 * 服务器列表
	 */
	private String serverlists = "serverlist";
	
	/**
	 * 服务器池名
	 */
	private String poolName = "poolname";

	/**
	 * 定义了实现Memcached 的 Client
	 */
	private static MemCachedClient mc = null;
	

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static synchronized LifeMemcachedSessionService getInstance() {
		// The method is synchronized, so two first calls cannot both build and store a singleton
		// at the same time.
		if (instance == null) {
			LifeMemcachedSessionService service = new LifeMemcachedSessionService();
			if (!service.initialized) {
				return service;
			}
			instance = service;
		}
		return instance;
	}

	/**
	 * 读取memcached配置文件的内容，并初始化 Memcached
	 */
	private LifeMemcachedSessionService() {
		String memcachedPath = TEntity.memcachedPath;
		String rootPath = LifeStandard.getRootPath();
		FileInputStream in = null;
		try {
			// Parts are joined with no separator added, so memcachedPath must begin with one: root
			// "/app/" plus "/mc.properties" gives "/app/WEB-INF/mc.properties".
			String path = rootPath + "WEB-INF" + memcachedPath ;
			in = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			
			Trace.logError(logName,e.getMessage(),e);
		}
		Properties props = new Properties();
		try {
			// If the file was not found, in is still null here and load throws, which the catch
			// below logs, leaving initialized false.
			props.load(in);
			
			String serverList = props.getProperty(serverlists);
			String poolNames = props.getProperty(poolName);
			
			// A missing serverlist property makes this split throw; the catch handles it like any
			// other setup failure.
			String[] servers = serverList.split(",");

			// 各服务器的权重（未使用）
			Integer[] weights = {3,3,2};		
			
				// 配置并开始连接池
			pool = com.danga.MemCached.SockIOPool.getInstance(poolNames);
			// The no-argument getInstance returns the library's default pool, which is the pool
			// the no-argument MemCachedClient created in getMemCachedClient uses.
			pool = SockIOPool.getInstance();
			pool.setServers(servers);
			pool.setFailover(true);
			pool.setInitConn(10);
			pool.setMinConn(5);
			pool.setMaxConn(250);
			// Idle connections are kept for up to 1000 * 60 * 60 * 6 = 21,600,000 ms, which is six
			// hours.
			pool.setMaxIdle(1000 * 60 * 60 * 6);
			pool.setMaintSleep(30);
			pool.setNagle(false);
			pool.setSocketTO(3000);
			pool.setSocketConnectTO(0);
			pool.setAliveCheck(true);

			// 初始化，使连接池中每个可用的连接建立到它的SockIO
			pool.initialize();
			initialized = true;
			Trace.log(logName,"memcached服务器初始化成功!");
		} catch (Exception e) {
			// Load or configuration failures are logged; getInstance keeps no such instance, so a
			// later call tries again.
			Trace.log(logName,"memcached服务器初始化失败!");
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not setup succeeded, and it is null only when
			// opening the file failed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Trace.logError(logName,e.getMessage(),e);
				}
			}
		}
	}

	/**
	 * 获取并得到Memcached 的 Client.
	 * 
	 * @return MemCacheClient MemCache Client object
	 */
	public synchronized MemCachedClient getMemCachedClient() {
		if (mc == null) {
			mc = new MemCachedClient();
		}
		return mc;
	}

	/**
	 * 销毁
	 */
	@Override
	protected void finalize() {
		// The shutdown runs only on an instance that finished initialization.
		if (pool != null && initialized) {
			pool.shutDown();
		}
	}
	
	public static void main(String[] args) {
		LifeMemcachedSessionService.getInstance();
	}
}
