package com.aldarex.life.cache;

/**
 * 集群刷新Provider接口
 */
public interface CacheClusterSynProvider
{
    /**   
     * 发送需要删除的对象
     *    
     * @param key
     * @param region   
     */
    public void sendSync(Object key, String region);

    /**   
     * 收到远端发送来的删除该对象信息后，进行的操作   
     *   
     * @param key
     * @param region    
     */
    public void recieveSync(Object key, String region);
}
