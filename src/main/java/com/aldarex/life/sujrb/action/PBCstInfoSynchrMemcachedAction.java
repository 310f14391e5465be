/*
 * Copies named fields between the context and a per-customer map held in memcached through
 * PBMemCacheManager. The cache key joins bank id, channel id and customer number with underscores;
 * for example, bank B1, channel C2 and customer 42 give "B1_C2_42". opType "0" loads the fields
 * from the map into the context, and "1" writes the context fields into the map and saves it. Any
 * other value passes the whole field string to the manager's two-way call, followed by update.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.memcached.PBMemCacheManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 功能：同步context中的数据与memcached中的，支持from memcached to context ,from context to memcached and two way sync 
 * </pre>
 * 
 * <p>
 * <b>继承:</b>
 * </p>
 * com.aldarex.life.base.LifeAction
 * 
 * 
 * @see com.aldarex.life.base.LifeAction
 */
public class PBCstInfoSynchrMemcachedAction extends LifeAction {

	private String dataField;
	private String opType;
	
	private static final String ERROR_CODE_POOL = "EBLN0011";

	public String execute(Context context) throws GENEException {
		
		// An empty or missing field list fails the transaction with EBLN0011.
		if(null == dataField || "".equals(dataField)){
			throw new TranFailException(ERROR_CODE_POOL, "数据域不能为空");
		}
		// split takes a regular expression, so the bar is escaped; "a|b" yields a and b, while
		// "a||b" yields an empty name between them.
		String datafields[] = dataField.split("\\|");
		
		PBMemCacheManager memCacheManager = new PBMemCacheManager();
		
		String customerNo = (String) context.getDataValue(TEntity.customerIdFieldname);
		String bankId = (String) context.getDataValue(TEntity.bankIdFieldName);
		String channelId = (String) context.getDataValue(TEntity.channelFieldname);
		
		String keyStr = bankId + "_" + channelId + "_" + customerNo ;
		Map<String ,Object> resultMap = memCacheManager.get(keyStr);
		// 缓存中尚无该客户时从空表开始
		if (resultMap == null) {
			resultMap = new HashMap<String, Object>();
		}
		// opType must be set, since equals is called on it.
		if(opType.equals("0")){
			for(int i = 0 ; i< datafields.length ; i++) {
				context.put(datafields[i], resultMap.get(datafields[i]));
			}
			return "0";
		}else if(opType.equals("1")){
			for(int i = 0 ; i< datafields.length ; i++) {
				resultMap.put(datafields[i] , context.get(datafields[i]));
			}
			memCacheManager.saveOrupdate(keyStr , resultMap);
			return "0";
		}
		memCacheManager.setMemcachedValue(context, dataField ,resultMap );
		memCacheManager.update(keyStr, resultMap);

		return "0";
	}

	public void setDataField(String dataField) {
		this.dataField = dataField;
	}
	
	public void setOpType(String opType) {
		this.opType = opType;
	}

}
