/*
 * Copies a map of fields cached for the current session into the context and then deletes the
 * cache entry, so the data is consumed by a single read.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.memcached.ICache;
import com.aldarex.life.memcached.MemCacheManager;

import java.util.Iterator;
import java.util.Map;

/**
 * 从memcache中读数据并由此填充到context中
 */
public class LoadOpDataFromMemcacheAction extends LifeAction {
	public static final TranFailException EXCEPTION_INVALID_DYNOPDATA = new TranFailException(
			"EBLN0006", "载入动态数据失败");

	public static final TranFailException EXCEPTION_INVALID_UNFORMATDATA = new TranFailException(
			"EBLN0004", "动态数据解包失败");

	/**
	 * 载入操作数据。
	 */
	public String execute(Context context) throws GENEException {

		// 读取mementcache中的数据
		ICache cache = new MemCacheManager();
		// The key is the fixed prefix joined to the session id. A missing session id becomes the
		// text "null" through string concatenation.
		String key = "flowOpKcollId" + context.get(TEntity.sessionIdFieldName);
		try {
			// The finally block removes the key whether the read found data, found nothing or
			// threw.
			Map cacheFields = (Map) cache
					.get(key);
			if (cacheFields != null) {
				// Each map key must be a String, and each entry is put into the context under its
				// own key.
				for (Iterator it = cacheFields.keySet().iterator(); it
						.hasNext();) {
					String fieldName = (String) it.next();
					Object obj = cacheFields.get(fieldName);
					context.put(fieldName, obj);
				}
				return "0";
			} else {
				// Finding nothing only logs a warning, and both outcomes return "0".
				Trace
						.logWarning("LifeAction",
								"got no any element in LoadOpDataFromMemcacheAction");
			}
		} finally {
			// 移除cache
			cache.remove(key);
		}

		return "0";
	}

}
