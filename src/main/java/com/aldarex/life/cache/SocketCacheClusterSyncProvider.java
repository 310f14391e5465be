/*
 * Connects CacheModel removals to the socket threads: sendSync starts one SenderThread per removed
 * key. recieveSync looks the region up in CacheFactory and calls update, which deletes locally
 * without sending again. Creating the provider starts its listener thread, and the constructor's
 * String argument is not read.
 */
package com.aldarex.life.cache;

/**
 * 使用socket方式实现的集群刷新Provider
 */
public class SocketCacheClusterSyncProvider implements CacheClusterSynProvider
{
    private CacheModel cacheModel;

    private ListenThread listenThread = new ListenThread(this);

    // 集群服务器列表
    private String clusterMember;

    public String getClusterMember()
    {
        return clusterMember;
    }

    public void setClusterMember(String clusterMember)
    {
        this.clusterMember = clusterMember;
    }
    
    public void sendSync(Object key, String region)
    {
        SenderThread st = new SenderThread(clusterMember, region, key.toString());
        st.start();
    }

    public void recieveSync(Object key, String region)
    {
        CacheModel cacheModel = CacheFactory.getInstance().getCache(region);
        cacheModel.update(key.toString());
    }

    public SocketCacheClusterSyncProvider(String prop)
    {
        listenThread.start();
    }
}
