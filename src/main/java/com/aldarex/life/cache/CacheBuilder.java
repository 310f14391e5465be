/*
 * Reads a properties resource from the classpath and turns it into a map from region name to a
 * configured CacheModel. buildCache loads the properties and reads the default strategy, size and
 * time. It creates a cluster sync provider by reflection when sync is on. It then scans numbered
 * region keys into CacheConfig beans, where any missing per-region value falls back to its
 * default, and buildCacheModel turns each bean into a CacheModel.
 */
package com.aldarex.life.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 创建Cache对象，通过buildCache()方法获取生成的CacheModel对象。<br>
 * 缓存配置文件名：com/ecc/Life/cache/cache.properties
 */
public class CacheBuilder
{
    /**
     * 缓存配置文件名
     */
    private String resource = "com/ecc/Life/cache/cache.properties";

    /**
     * When null, getClassLoader uses the thread context class loader instead.
     */
    private ClassLoader defaultClassLoader;

    /**
     * Every region gets the same provider instance, or null, so one listener serves all regions.
     */
    public Map<String, CacheModel> buildCache() throws Exception
    {
        Properties prop = getResourceAsProperties(resource);
        // 是否需要进行集群同步
        String cacheNeedSyn;
            // The keys cacheNeedSyn and cacheClusterSynProvider and the three .default keys must
            // all exist, even with sync off: toString on a missing key throws
            // NullPointerException.
            cacheNeedSyn = prop.get("cacheNeedSyn").toString();
        // 集群同步的实现类
        String synProvider =  prop.get("cacheClusterSynProvider").toString();
        CacheClusterSynProvider cacheClusterSynProvider = null;

        
        // The strategy value is a Cache implementation class name that CacheModel instantiates.
        String caheStrategy = prop.get("caheStrategy.default").toString();
        String cacheSize = prop.get("cacheSize.default").toString();
        String cacheTime = prop.get("cacheTime.default").toString();
        

        // Sync is on only for y in either case; yes or n leave the provider null.
        if(cacheNeedSyn != null && cacheNeedSyn.toLowerCase().equals("y"))
        {
            cacheClusterSynProvider = buildCacheSyn(synProvider);
        }
        else
        {
            cacheClusterSynProvider = null;
        }

        // instanceof is false for null, so clusterMember is read only when the socket provider is
        // in use.
        if(cacheClusterSynProvider instanceof SocketCacheClusterSyncProvider)
        {
            String clusterMember = prop.get("clusterMember").toString();
            ((SocketCacheClusterSyncProvider) cacheClusterSynProvider).setClusterMember(clusterMember);
        }

        // Regions must be numbered from 1 with no gaps: with cacheName.1, cacheName.2 and
        // cacheName.4, the loop stops at 3 and builds only the first two.
        int count = 1;
        Map<String, CacheConfig> tmpMap = new HashMap<String, CacheConfig>();
        while(true)
        {
            
            String cacheNameKey = "cacheName.".concat(String.valueOf(count));
            Object cacheName = prop.get(cacheNameKey);
            if(cacheName == null){
                break;
            }
            
            Object regionStrategy = prop.get("caheStrategy.".concat(String.valueOf(count)));
            Object regionSize = prop.get("cacheSize.".concat(String.valueOf(count)));
            Object regionTime =prop.get("cacheTime.".concat(String.valueOf(count)));
            CacheConfig cc = new CacheConfig();
            cc.setCacheName(cacheName.toString());
            cc.setCaheStrategy((regionStrategy == null) ? caheStrategy :  regionStrategy.toString());
            cc.setCacheSize((regionSize == null) ? cacheSize : regionSize.toString());
            cc.setCacheTime((regionTime == null) ? cacheTime : regionTime.toString());
            cc.setSyProvider(cacheClusterSynProvider);
            // A name repeated under two numbers keeps only the later config.
            tmpMap.put(cacheName.toString(), cc);
            count++;
        }
        return buildCacheModel(tmpMap);
    }

    /**
     * The class needs a public constructor taking one String, which receives null; for the socket
     * provider this constructor starts the listener thread.
     */
    private CacheClusterSynProvider buildCacheSyn(String cacheClusterSynProvider) throws Exception
    {
        Class providerClass = Class.forName(cacheClusterSynProvider);
        Object cacheSync = providerClass.getConstructor(String.class).newInstance((String) null);
        return (CacheClusterSynProvider) cacheSync;
    }

    private Map<String, CacheModel> buildCacheModel(Map<String, CacheConfig> configMap) throws IllegalAccessException,
            InstantiationException, ClassNotFoundException
    {
        Map<String, CacheModel> cacheMap = new HashMap<String, CacheModel>();
        for(Iterator<String> it = configMap.keySet().iterator(); it.hasNext();)
        {
            String region = it.next();
            CacheConfig cc = configMap.get(region);

            CacheModel cm = new CacheModel();
            // A bad class name or a non-numeric size or time throws here and aborts the whole
            // build.
            cm.configure(cc);
            cacheMap.put(region, cm);
        }
        return cacheMap;
    }

    private Properties getResourceAsProperties(String resource) throws IOException
    {
        Properties props = new Properties();
        InputStream in = getResourceAsStream(resource);
        props.load(in);
        in.close();
        return props;
    }

    private BufferedReader getResourceAsReader(String resource) throws IOException
    {
        return new BufferedReader(new InputStreamReader(getResourceAsStream(resource)));
    }

    private InputStream getResourceAsStream(String resource) throws IOException
    {
        return getResourceAsStream(getClassLoader(), resource);
    }

    private InputStream getResourceAsStream(ClassLoader loader, String resource) throws IOException
    {
        InputStream in = null;
        if(loader != null)
        {
            in = loader.getResourceAsStream(resource);
        }

        if(in == null)
        {
            in = ClassLoader.getSystemResourceAsStream(resource);
        }

        if(in == null)
        {
            throw new IOException("Could not find resource ".concat(String.valueOf(resource)));
        }
        else
        {
            return in;
        }
    }

    private ClassLoader getClassLoader()
    {
        if(defaultClassLoader != null)
        {
            return defaultClassLoader;
        }
        else
        {
            return Thread.currentThread().getContextClassLoader();
        }
    }
}
