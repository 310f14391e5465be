/*
 * Builds one memcached socket pool from a properties file and hands out a client bound to it. The
 * private constructor reads WEB-INF/properties/memcached.properties under the application root,
 * configures the pool named in that file, and sets initialized only when every step succeeds.
 * getInstance keeps the service once initialization succeeds. getMemCachedClient then creates a
 * single static client for the pool name, and finalize shuts the pool down when the service is
 * collected.
 */
package com.aldarex.life.cache.memcached;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.base.CacheConstants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * LifeMemcachedService.
 */
public class LifeMemcachedService {

    /**
     * 静态实例
     */
    private static LifeMemcachedService instance = null;

    private SockIOPool pool = null;// 创建一个Socked连接池实例

    /**
     * Pool name read from the file; the same name links the SockIOPool configured here to the
     * MemCachedClient built later.
     */
    private String poolName = null;

    /**
     * Set only after pool.initialize() returns; getInstance and finalize both check it.
     */
    private boolean initialized = false;

    /**
     * 初始化Memcached客户端
     */
    private static MemCachedClient mc = null;

    /**
     * 初始化socketPool
     */
    private LifeMemcachedService() {

        String configPath = CacheConstants.MEMCACHE_PROPERTIES_PATH;
        String rootPath = LifeStandard.getRootPath();
        FileInputStream in = null;
        try {
            // 获取配置文件路径
            configPath = rootPath + "WEB-INF" + configPath;
            in = new FileInputStream(configPath);
        } catch (FileNotFoundException fnfe) {
            // Only logged: in stays null, so props.load below throws and construction ends
            // uninitialized.
            Trace.logError(CacheConstants.CACHE_LOG, fnfe.getMessage(), fnfe);
        }

        Properties props = new Properties();

        try {
            // 加载配置
            props.load(in);

            // 设置MemCached服务器的地址
            String serverList = props.getProperty(CacheConstants.MEMCACHE_SERVERLIST);
            poolName = props.getProperty(CacheConstants.MEMCACHE_POOLNAME);
            // A missing serverList makes this throw, which lands in the catch below, and entries
            // are used as written, with no trimming. For example "a,b,c" gives three servers,
            // which matches the three fixed weights below; any other count leaves the weights
            // unset.
            String[] servers = serverList.split(",");

            // 设置准备使用的MemCached服务器的权重
            Integer[] weights = { 3, 3, 2 };

            // 设置初始连接数
            int initConn = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_INITCONN));

            // 设置最小连接数
            int minConn = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_MINCONN));

            // 设置最大连接数
            int maxConn = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_MAXCONN));

            // 设置连接池维护线程的睡眠时间
            int maintSleep = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_MAINTSLEEP));

            // 设置socket的读取等待超时值
            int socketTO = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_SOCKETO));

            // 设置socket的连接等待超时值
            int socketConnectTO = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_SOCKCONNECTTO));

            // 设置最大空闲时间
            int maxIdle = Integer.parseInt(props.getProperty(CacheConstants.MEMCACHE_MAXIDLE));

            // 设置是否使用Nagle算法
            boolean nagle = Boolean.parseBoolean(props.getProperty(CacheConstants.MEMCACHE_NAGLE));

            // 设置是否进行socket连接检查
            boolean aliveCheck = Boolean.parseBoolean(props.getProperty(CacheConstants.MEMCACHE_ALIVECHECK));

            // 设置是否启动故障转移
            boolean failover = Boolean.parseBoolean(props.getProperty(CacheConstants.MEMCACHE_FAILOVER));

            // 服务器池的实例
            pool = SockIOPool.getInstance(poolName);

            // 设置服务器信息
            pool.setServers(servers);

            // 设置服务器权重
            if (weights.length == servers.length)
                pool.setWeights(weights);

            // 设置是否启动故障转移
            pool.setFailover(failover);

            // 设置初始连接数
            pool.setInitConn(initConn);

            // 设置最小的连接数
            pool.setMinConn(minConn);

            // 设置最大的连接数
            pool.setMaxConn(maxConn);

            // 设置最大空闲时间
            pool.setMaxIdle(maxIdle);

            // 设置连接池维护线程的睡眠时间
            pool.setMaintSleep(maintSleep);

            // 是否使用Nagle算法
            pool.setNagle(nagle);

            // 设置socket的读取等待超时值
            pool.setSocketTO(socketTO);

            // 设置socket的连接等待超时值
            pool.setSocketConnectTO(socketConnectTO);

            // 设置是否进行socket连接检查
            pool.setAliveCheck(aliveCheck);

            // 参数设置完毕之后使用initialize()方法进行初始化
            pool.initialize();
            // Reached only if every parse and pool call above succeeded; a missing integer key
            // makes Integer.parseInt throw first, while a missing boolean key simply reads as
            // false.
            initialized = true;

            Trace.log(CacheConstants.CACHE_LOG, "memcached服务器初始化成功!");
        } catch (Exception e) {
            Trace.log(CacheConstants.CACHE_LOG, "memcached服务器初始化失败!");
            // The service object is still constructed, but initialized stays false, so getInstance
            // will not keep it.
            e.printStackTrace();
        } finally {
            // Closes the stream even when loading failed; in is null if the file could not be
            // opened.
            try {
                if (in != null)
                    in.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * 单例模式下得到LifeMemcachedService
     */
    public synchronized static LifeMemcachedService getInstance() {

        // Built under the class lock. If initialization failed, the instance is returned but not
        // stored, so the next call tries again.
        if (instance == null) {
            LifeMemcachedService service = new LifeMemcachedService();
            if (!service.initialized)
                return service;
            instance = service;
        }

        return instance;
    }

    /**
     * 获得MemCachedClient实例
     */
    public synchronized MemCachedClient getMemCachedClient() {

        if (mc == null) {
            // mc is static, so the first caller's pool name fixes the client for every later
            // instance and call.
            mc = new MemCachedClient(poolName);
        }

        return mc;
    }

    /**
     * 系统回收时，解除与缓存服务器之间的连接
     */
    protected void finalize() {

        // Skipped when initialization failed, so a pool that was never initialized is not shut
        // down.
        if (pool != null && initialized)
            pool.shutDown();
    }

}
