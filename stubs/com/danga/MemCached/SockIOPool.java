// Stand-in for com.danga.MemCached.SockIOPool, the memcached client's connection pool (not
// served by any registry); delegates to com.whalin.MemCached.SockIOPool, its successor.
package com.danga.MemCached;

public class SockIOPool {

    private final com.whalin.MemCached.SockIOPool pool;

    private SockIOPool(com.whalin.MemCached.SockIOPool pool) {
        this.pool = pool;
    }

    /** The pool named "default", the one a MemCachedClient made with no name uses. */
    public static SockIOPool getInstance() {
        // Each call makes a new wrapper, so two calls for the same name give different objects,
        // whereas the danga client returns one pool object per name; the settings still reach the
        // pool that the whalin class's getInstance returns.
        return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance());
    }

    public static SockIOPool getInstance(String poolName) {
        return new SockIOPool(com.whalin.MemCached.SockIOPool.getInstance(poolName));
    }

    public void setServers(String[] servers) {
        pool.setServers(servers);
    }

    public void setWeights(Integer[] weights) {
        pool.setWeights(weights);
    }

    public void setFailover(boolean failover) {
        pool.setFailover(failover);
    }

    public void setInitConn(int initConn) {
        pool.setInitConn(initConn);
    }

    public void setMinConn(int minConn) {
        pool.setMinConn(minConn);
    }

    public void setMaxConn(int maxConn) {
        pool.setMaxConn(maxConn);
    }

    public void setMaxIdle(int maxIdle) {
        pool.setMaxIdle(maxIdle);
    }

    public void setMaintSleep(long maintSleep) {
        pool.setMaintSleep(maintSleep);
    }

    public void setNagle(boolean nagle) {
        pool.setNagle(nagle);
    }

    public void setSocketTO(int socketTO) {
        pool.setSocketTO(socketTO);
    }

    public void setSocketConnectTO(int socketConnectTO) {
        pool.setSocketConnectTO(socketConnectTO);
    }

    public int getSocketConnectTO() {
        return pool.getSocketConnectTO();
    }

    public void setAliveCheck(boolean aliveCheck) {
        pool.setAliveCheck(aliveCheck);
    }

    public void initialize() {
        pool.initialize();
    }

    public boolean isInitialized() {
        return pool.isInitialized();
    }

    public void shutDown() {
        pool.shutDown();
    }
}
