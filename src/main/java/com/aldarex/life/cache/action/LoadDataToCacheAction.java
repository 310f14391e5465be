/*
 * Copies one value from the transaction context into a named cache, stored under a key equal to
 * the data name. cacheName and dataName come in through the setters and must be set before execute
 * runs.
 */
package com.aldarex.life.cache.action;

import com.aldarex.gene.core.Context;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;

public class LoadDataToCacheAction extends LifeAction {

    /**
     * 缓存名称
     */
    private String cacheName;
    /**
     * 数据名称
     */
    private String dataName;

    public String execute(Context context) throws TranFailException {

        try {
            Cache cache = LifeStandard.getCache(cacheName);

            Object value = context.getDataValue(dataName);

            cache.put(dataName, value);
        } catch (Exception e) {
            Trace.logError("LifeAction", "向缓存加载数据异常");
            // Any failure, including a null cache, ends up as this fixed-code exception, and the
            // original cause is not attached to it.
            throw new TranFailException("EBLN0000", "向缓存加载数据异常");
        }

        return "0";
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
    
    public void setDataName(String dataName) {
        this.dataName = dataName;
    }
}
