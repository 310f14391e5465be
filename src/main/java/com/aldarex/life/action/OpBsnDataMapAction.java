/*
 * Keeps a per-customer map of business fields and moves values between it and the context. When
 * the cacheServiceFlag setting is "true", the map lives in the "bsnData_cache" cache under a key
 * built from bank, channel and customer, plus the user for scope 2. Otherwise it lives in the
 * context under BSN_DATA_MAP. opType chooses between adding, removing, overwriting and reading
 * back fields. The map is written back only when it changed, and a "true" or "false" modification
 * flag is put into the context on each successful run.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.DataField;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 根据需要对从form中获取的PB_SESSION_LIST或CB_SESSION_LIST或其他项 放入Session
 * 如果scope为1，放入个人银行的session
 * 如果scope为2，放入企业银行的session
 * 
 * 请使用action表达式 将此Action配置在 登录交易之后和得到会话域里的其他值之前
 */
public class OpBsnDataMapAction extends LifeAction {
	
	//操作类型 1为添加  2为删除 3为覆盖  其他为从map取值放入context
	private int opType;
	
	//操作的值
	private String fieldName;
	
	//scope为1 个人session scope为2 企业session
	private int scope;
	
	//为1时 fieldName 无效
	private int useSessionList;
	
	/**
	 * Built by setFieldName from the "|"-separated list. opTypes 2 and 3 and the read-back case
	 * need it, and so does opType 1 unless useSessionList is 1.
	 */
	private String[] fieldNameArray;
	
	/**
	 * bsnDataMap and modifyFlag are instance fields that each execution reassigns before use.
	 */
	private Map bsnDataMap;
	
	private boolean modifyFlag = false;
	
	public String execute(Context context) throws GENEException {
		try{
			String key=null;
			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
			if ("true".equals(cacheServiceFlag)){
				//获得cache key
				String bankId = (String) context.getDataValue(TEntity.bankIdFieldName);
				String channel = (String) context.getDataValue(TEntity.channelFieldname);
				String customerId = (String) context.getDataValue(TEntity.customerIdFieldname);
				// For example, bank "B", channel "C" and customer "U" give the key "B_C_U". Scope
				// 2 with user "X" gives "B_C_U_X". Any other scope leaves the key null.
				if(scope == 1){
					key = bankId + "_"+ channel + "_" +customerId;
				}
				if(scope == 2){
					String userId = (String) context.getDataValue(TEntity.userIdFieldname);
					key = bankId + "_" + channel + "_" + customerId + "_" + userId;
				}
				Cache cache = LifeStandard.getCache("bsnData_cache");
				bsnDataMap = (Map) cache.get(key);	
				// With no cached map yet, the call starts from an empty one, which is stored under
				// the key only if this call modifies it.
				if(bsnDataMap==null){
					bsnDataMap=new HashMap();
				}
			}
			else{
				//获得session中的Map
				try{
					bsnDataMap = (Map) context.getDataValue(TEntity.BSN_DATA_MAP);			
				}
				catch(Exception e){
					bsnDataMap=new HashMap();
				}
			}
							
			//判断操作类型
			if(opType == 1){
				//添加
				modifyFlag = true;
				List fieldNameList = null;
				int nameLen = 0;
				//判断是否要使用预先定义的session
				if(useSessionList == 1){	//获得预先定义的session中的域名
					// With useSessionList 1, the predefined list is chosen by scope. Scope must be
					// 1 or 2 here, or the list stays null.
					if(scope==1)
						fieldNameList = TEntity.PB_SESSION_LIST; 
					if(scope==2)
						fieldNameList = TEntity.CB_SESSION_LIST;
					nameLen = fieldNameList.size();
				}else{
					nameLen = this.fieldNameArray.length;
				}
				
				//根据域名到context中取数并存到session中
				for(int i = 0; i < nameLen; i++){
					String name = null;
					if(useSessionList == 1){
						name = (String)fieldNameList.get(i); 
					}else{
						name = fieldNameArray[i];
					}
					// Names missing from the context are skipped. An IndexedCollection is stored
					// as the collection object, a DataField as its value, and any other element
					// type as null.
					DataElement obj = null;
					try{
						obj = context.getDataElement(name);
					}catch(Exception e){
						//如果根据域名未拿到值则忽略此域
						continue;
					}
					Object value = null;
					if(obj instanceof IndexedCollection){
						value = context.get(name);
					}
					if(obj instanceof DataField){
						value = context.getDataValue(name);
					}
					bsnDataMap.put(name, value);
				}
			}else if(opType == 2){
				//删除
				int nameLen = this.fieldNameArray.length;
				// Removing a name absent from the map has no effect, but the map is still written
				// back as modified.
				modifyFlag = true;
				for(int i = 0; i < nameLen; i++){
					String name = fieldNameArray[i];
					bsnDataMap.remove(name);
				}
			}else if(opType == 3){
				//将程序取得的map值覆盖map中对应的值
				int nameLen = this.fieldNameArray.length;
				modifyFlag = true;
				for(int i = 0; i < nameLen; i++){
					String name = null;
					name = fieldNameArray[i];
					DataElement obj = null;
					try{
						obj = context.getDataElement(name);
					}catch(Exception e){
						//如果根据域名未拿到值则忽略此域
						continue;
					}
					Object value = null;
					if(obj instanceof IndexedCollection){
						value = context.get(name);
					}
					if(obj instanceof DataField){
						value = context.getDataValue(name);
					}
					bsnDataMap.put(name, value);
				}
			}else{
				//内容放入context中
				int nameLen = this.fieldNameArray.length;
				// Reading back puts every listed name into the context, including null for names
				// missing from the map, and leaves the stored map unchanged.
				modifyFlag=false;
				for(int i = 0; i < nameLen; i++){
					String name = fieldNameArray[i];
					Object value = bsnDataMap.get(name);
					context.put(name,value);
				}
			}
			// The map is saved to the same store it was read from, using the key built above when
			// the cache is in use.
			if(modifyFlag){
				if ("true".equals(cacheServiceFlag)){
					Cache cache = LifeStandard.getCache("bsnData_cache");
					cache.put(key, bsnDataMap);
				}
				else
					context.put(TEntity.BSN_DATA_MAP,bsnDataMap);
			}
			//将session修改标志放入context中
			context.put(TEntity.MODIFY_CACHE_OR_SESSION_FALG, String.valueOf(modifyFlag));
			return "0";
		}catch(GENEException empe){
			Trace.logError("LifeAction", empe.getMessage(), empe);
			throw empe;
		}
	}
	/**
	 * 设置对属性操作的名字，以"|"分隔，如果此时useSessionList为1，则fieldName无效
	 * @param fieldName
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
		// For example, "a|b" yields the array {"a","b"}. A null argument throws here.
		fieldNameArray = this.fieldName.split("\\|");
	}
	
	/**
	 * 对属性操作类型 1为添加  2为删除 3为覆盖  其他为从map取值放入context
	 * @param opType
	 */
	public void setOpType(int opType){
		this.opType = opType;
	}
	
	/**
	 * 设置对属性操作的动作范围，对个人session状态还是企业session状态
	 * @param scope
	 */
	public void setScope(int scope){
		this.scope = scope;
	}
	
	/**
	 * 设置是否使用预先定义的session，如果为1则忽略fieldName
	 * @param useSessionList
	 */
	public void setUseSessionList(int useSessionList){
		this.useSessionList = useSessionList;
	}
}
