/*
 * Invalidates the server-side cache entry for the current customer by joining the context values
 * bankId and customerId with "_" (for example "01" and "C9" give "01_C9") and passing the key to
 * the CacheService.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.sujrb.cache.CacheService;

/**
 * 清除服务端缓存
 *
 */
public class DirtyCacheData extends LifeAction {

    @Override
    public String execute(Context context) throws GENEException {
        // The service is looked up by the name "CacheService".
        CacheService cacheService = (CacheService) context.getService("CacheService");
        // 缓存键与CacheService.load一致：bankId_customerId
        cacheService.invalidation(context.getDataValue("bankId") + "_" + context.getDataValue("customerId"));
        return "0";
    }
}
