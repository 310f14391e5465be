/*
 * Copies selected entries of a per-customer data map into the Context. The map comes from
 * CacheService.load by customer and bank id when the self-defined setting cacheServiceFlag is
 * "true", and otherwise from the context key "bsnDataMap". Names given to setDataName are put as
 * plain values. Names given to setIcollName are added as data elements, but only when the stored
 * object is an IndexedCollection or KeyedCollection. Both lists start empty, so the setters must
 * run before execute for anything to be copied.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.sujrb.cache.CacheService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * <p>Description:</p>
 * <p>业务操作Action,该Action实现将缓存中的数据加载到Context中</p>
 */
public class LoadCacheToContext extends LifeAction {
	/**
	 * Used by both setters; StringTokenizer skips empty tokens, so "a||b" yields a and b.
	 */
	private String delimCharField = "|";

	/* 要从缓存中读取的数据的在缓存中的的名字 */
	private String dataName;
	/* 缓存中的 IndexedCollection 的 name */
	private String icollName;

	/* 要加载到Context中的key */
	private ArrayList<String> dataNameList = new ArrayList<String>();
	/* 要加载到Context中的IndexedCollection的key */
	private ArrayList<String> icollList = new ArrayList<String>();


	/**
	 * 业务处理方法
	 */
	public String execute(Context context) throws GENEException {
		// 获取客户代码
		String customerId = (String) context.getDataValue(TEntity.customerIdFieldname);
		// 获取银行代码
		String bankId = (String) context.getDataValue(TEntity.bankIdFieldName);

		/** 从缓存中获取数据 */
		Map<String, Object> data = new HashMap<String, Object>();
		String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
		// Only the exact string "true" selects the cache service; a missing setting falls back to
		// bsnDataMap.
		if("true".equals(cacheServiceFlag)){
			CacheService cacheService = (CacheService) context.getService("CacheService");
			data = cacheService.load(customerId, bankId);
		}else{
			data = (Map<String, Object>) context.get("bsnDataMap");
		}

		// With no map, nothing is copied and the result is still "0".
		if (data != null) {
			/** 将缓存中的数据分别从 Map 中取出放入到 Context 对应的 Key(dataNameList中的)中*/
			int len = dataNameList.size();
			for (int i = 0; i < len; i++) {
				String key = dataNameList.get(i);
				// A name absent from the map is put into the context as null.
				context.put(key, data.get(key));
			}
			// 将 Map 中的集合数据加入到 Context 中(Key值由 icollList 给出)
			int len1 = icollList.size();
			for (int i = 0; i < len1; i++) {
				String key = icollList.get(i);
				Object obj = data.get(key);
				// Objects of any other type are skipped without error.
				if (obj instanceof IndexedCollection)
					context.addDataElement((IndexedCollection) data
							.get(key));
				if (obj instanceof KeyedCollection)
					context.addDataElement((KeyedCollection) data.get(key));
			}
			return "0";
		} else {
			return "0";
		}
	}



	//*********************************参数设置相关函数****************************************//
	/**
	 * 将字符串的ContextName形式转转为ArrayList
	 */
	public void setDataName(String dataName) {
		// Each call replaces the list rather than appending to it, and tokens are trimmed, e.g. "
		// a | b" gives a and b.
		dataNameList = new ArrayList<String>();
		StringTokenizer toke = new StringTokenizer(dataName,delimCharField);
		while(toke.hasMoreElements()){
			dataNameList.add(((String)toke.nextElement()).trim());
		}
	}

	/**
	 * 将字符串的icollName形式转转为ArrayList
	 */
	public void setIcollName(String icollName) {
		// Same parsing as setDataName: each call replaces the list and tokens are trimmed.
		icollList = new ArrayList<String>();
		StringTokenizer toke = new StringTokenizer(icollName,delimCharField);
		while(toke.hasMoreElements()){
			icollList.add(((String)toke.nextElement()).trim());
		}
	}
}
