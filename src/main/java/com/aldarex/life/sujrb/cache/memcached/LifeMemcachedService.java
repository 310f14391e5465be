/*
 * Sets up a memcached socket pool from WEB-INF/properties/memcached.properties under the
 * application root and hands out a client bound to that pool. getInstance builds the service,
 * whose constructor reads the properties and initializes the pool, and keeps only an instance
 * whose pool initialized as the singleton. getMemCachedClient then creates one static client named
 * after the pool, and finalize shuts the pool down when it was initialized.
 */
package com.aldarex.life.sujrb.cache.memcached;

import com.danga.MemCached.MemCachedClient;
import com.danga.MemCached.SockIOPool;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * memcached缓存管理(单例)
 */

public class LifeMemcachedService {

    private static LifeMemcachedService instance = null;

    private SockIOPool pool = null;

    private String poolName = null;

    private boolean initialized = false;

    /**
     * Static and created on the first getMemCachedClient call with that instance's poolName; later
     * calls reuse it.
     */
    private static MemCachedClient mc = null;

    private LifeMemcachedService() {
        String memCachedPath = "/properties/memcached.properties";
        String rootPath = LifeStandard.getRootPath();
        FileInputStream in = null;
        try {
            String path = rootPath + "WEB-INF" + memCachedPath;
            in = new FileInputStream(path);
        } catch (FileNotFoundException e1) {
            // A missing file leaves in null, so props.load below throws and the failure lands in
            // the catch, reporting initialization as failed.
            Trace.logError("CacheServiceLog", e1.getMessage(), e1);
        }
        Properties props = new Properties();
        try {
            props.load(in);

            String serverList = props.getProperty("serverList");
            poolName = props.getProperty("poolName");

            String[] servers = serverList.split(",");
            // Weights pair with servers by position; they are set only for a list of three servers.
            Integer[] weights = {3, 3, 2};

            // Each numeric property must be present and an integer; a missing or malformed value
            // makes parseInt throw, which ends initialization as a failure.
            int initConn = Integer.parseInt(props.getProperty("initConn"));
            int minConn = Integer.parseInt(props.getProperty("minConn"));
            int maxConn = Integer.parseInt(props.getProperty("maxConn"));
            int maintSleep = Integer.parseInt(props.getProperty("maintSleep"));
            int socketTO = Integer.parseInt(props.getProperty("socketTO"));
            int socketConnectTO = Integer.parseInt(props.getProperty("sockConnectTO"));
            int maxIdle = Integer.parseInt(props.getProperty("maxIdle"));

            // Boolean.parseBoolean yields false for a missing property, so these three default to
            // off rather than failing.
            boolean nagle = Boolean.parseBoolean(props.getProperty("nagle"));
            boolean aliveCheck = Boolean.parseBoolean(props.getProperty("aliveCheck"));
            boolean failover = Boolean.parseBoolean(props.getProperty("failover"));

            // SockIOPool.getInstance returns the pool registered under this name, and
            // getMemCachedClient later binds the client to the same poolName.
            pool = SockIOPool.getInstance(poolName);
            pool.setServers(servers);
            if (weights.length == servers.length) {
                pool.setWeights(weights);
            }
            pool.setFailover(failover);
            pool.setInitConn(initConn);
            pool.setMinConn(minConn);
            pool.setMaxConn(maxConn);
            pool.setMaxIdle(maxIdle);
            pool.setMaintSleep(maintSleep);
            pool.setNagle(nagle);
            pool.setSocketTO(socketTO);
            pool.setSocketConnectTO(socketConnectTO);
            pool.setAliveCheck(aliveCheck);

            // initialized is set only after initialize returns; any exception above leaves it
            // false.
            pool.initialize();
            initialized = true;

            Trace.log("CacheServiceLog", "memcached服务器初始化成功!");
        } catch (Exception e) {
            // Failure is only logged. The constructor still completes; getInstance returns the
            // instance without keeping it, so the next call tries again.
            Trace.log("CacheServiceLog", "memcached服务器初始化失败!");
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }


    }

    /**
     * 获取LifeMemcachedService实例
     * 
     * @return
     */
    public static synchronized LifeMemcachedService getInstance() {
        if (instance == null) {
            LifeMemcachedService service = new LifeMemcachedService();
            if (!service.initialized) {
                return service;
            }
            instance = service;
        }
        return instance;
    }

    /**
     * 获取MemCachedClient
     * 
     * @return
     */
    public synchronized MemCachedClient getMemCachedClient() {
        if (mc == null) {
            mc = new MemCachedClient(poolName);
        }
        return mc;
    }

    @Override
    protected void finalize() {
        // Only a pool that completed initialize is shut down, so an instance returned after a
        // failed setup leaves the pool it registered alone.
        if (pool != null && initialized) {
            pool.shutDown();
        }
    }
}
