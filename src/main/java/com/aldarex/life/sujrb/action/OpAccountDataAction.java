/*
 * Works on the cached account list in two modes chosen by operType. With "0" it reads the
 * iAccountInfo list from the business-data map in the context and copies the rows whose
 * perAccountType matches the requested types into the named result collection. With any other
 * value it classifies every row of the named collection by account type code and number length,
 * adds a localized type name, and stores the rows as a new iAccountInfo list in that map. It then
 * marks the cache or session as modified. The language comes from the context and falls back to
 * ZH_CN when reading it fails.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.TEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * <pre>
 * 功能：针对关联账户进行操作,种子账户和被动关注账户符合条件的放到某个指定iCollection中
 * </pre>
 */
public class OpAccountDataAction extends LifeAction {

	/**
	 * 操作类型
	 */
	private String operType;
	
	/**
	 * 指定的结果集
	 */
	private String icollName;

	/**
	 * Name of a context field whose value is a comma-separated list of wanted perAccountType
	 * codes, such as "0,2".
	 */
	private String perAccountType;
	
	public String execute(Context context) throws GENEException {
		IndexedCollection icoll = (IndexedCollection)context.getDataElement(this.icollName);
		String language;
		try {
		    language = (String)context.getDataValue(TEntity.language);
		} catch (Exception e) {
		    // Any failure while reading the language, not only a missing field, selects Chinese.
		    language = "ZH_CN";
		}
		if("0".equals(operType)){//操作类型：0.查询，其他.整理账户类型并缓存
		    //种子账户
		    Map data = (Map)context.get(TEntity.BSN_DATA_MAP);
		    if(data != null){
		        IndexedCollection accountIcoll = (IndexedCollection)data.get("iAccountInfo");
		        if(accountIcoll != null){
		            // accType is looked up through the configured field name; the field name
		            // itself is not used as the type list.
		            String accType = (String)context.getDataValue(perAccountType);
		            List accTypeList = new ArrayList();
		            if(accType!= null){
		                accTypeList = Arrays.asList(accType.split(","));
		            }
		            for(int i = 0;i<accountIcoll.size();i++){
		                KeyedCollection kColl=(KeyedCollection)accountIcoll.get(i);
		                if(accTypeList.size()>0){//取调用者指定的类型
		                    if(accTypeList.contains(kColl.get("perAccountType"))){
		                        icoll.add(accountIcoll.get(i));
		                    }
		                }else{//如果调用者没有指定，取活期存折和借记卡
		                    // With no requested types, the default keeps codes "0" and "1" only.
		                    if("0".equals(kColl.get("perAccountType")) || "1".equals(kColl.get("perAccountType"))){
		                        icoll.add(accountIcoll.get(i));
		                    }
		                }
		            }
		        }
		        // When the business-data map is missing, execution falls through to the final
		        // return, also "0", with nothing added.
		        return "0";
		    }
		}else if(icoll !=null){ //被关注账户
		    IndexedCollection accountIcoll = new IndexedCollection("iAccountInfo");
		    for(int i = 0;i < icoll.size();i++){
		        KeyedCollection kColl = (KeyedCollection)icoll.get(i);
		        String cardNo = (String) kColl.getDataValue("accountNo");
		        String accountType = (String)kColl.getDataValue("accountType");
		        String perAccountType = "";
		        String perAccountTypeName = "";
		        // The order of the rules matters: code 101 with 22 characters gives "0"; code 101
		        // or 141 with 19 characters gives "1"; any code with 16 characters gives "2";
		        // everything else gives "3". For example, code 141 with 22 characters fails all
		        // three tests and gets "3".
		        if (StringUtils.equals("101", accountType) && cardNo.length() == 22) {
		            perAccountType = "0";
		            // A language other than the three handled here leaves the type name empty.
		            if ("ZH_CN".equals(language)) {
		                perAccountTypeName = "活期储蓄存折";
		            }
		            else if ("EN_US".equals(language)) {
		                perAccountTypeName = "Current savings passbook";
		            }
		            else if ("ZH_TW".equals(language)) {
		                perAccountTypeName = "活期儲蓄存折";
		            }
		        }
		        else if ((StringUtils.equals("101", accountType) || StringUtils.equals("141", accountType)) && cardNo.length() == 19) {
		            perAccountType = "1";
		            if ("ZH_CN".equals(language)) {
		                perAccountTypeName = "借记卡";
		            }
		            else if ("EN_US".equals(language)) {
		                perAccountTypeName = "Debit card";
		            }
		            else if ("ZH_TW".equals(language)) {
		                perAccountTypeName = "借記卡";
		            }
		        }
		        else if(cardNo.length() == 16){
		            perAccountType = "2";
		            if ("ZH_CN".equals(language)) {
		                perAccountTypeName = "信用卡";
		            }
		            else if ("EN_US".equals(language)) {
		                perAccountTypeName = "Credit card";
		            }
		            else if ("ZH_TW".equals(language)) {
		                perAccountTypeName = "信用卡";
		            }
		        }
		        else {
	                perAccountType = "3";
	                if ("ZH_CN".equals(language)) {
	                    perAccountTypeName = "定期一本通/存单";
	                }
	                else if ("EN_US".equals(language)) {
	                    perAccountTypeName = "Passbook of time deposits/Certificates of deposit";
	                }
	                else if ("ZH_TW".equals(language)) {
	                    perAccountTypeName = "定期一本通/存單";
	                }
	            }
		        
		        kColl.addDataField("perAccountType",perAccountType);
		        kColl.addDataField("perAccountTypeName",perAccountTypeName);
		        accountIcoll.add(kColl);
		    }
		    // The map is created and registered when absent, so the new list always has a place to
		    // go; the flag set below signals that the cache or session must be written.
		    Map data = (Map)context.get(TEntity.BSN_DATA_MAP);
		    if(data == null){
		        data = new HashMap();
		        context.put(TEntity.BSN_DATA_MAP,data);
		    }
		    data.put("iAccountInfo", accountIcoll);
		    context.put(TEntity.MODIFY_CACHE_OR_SESSION_FALG, "true");
		    return "0";
		}
		return "0";
		
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public void setIcollName(String icollName) {
		this.icollName = icollName;
	}

	public void setPerAccountType(String perAccountType) {
		this.perAccountType = perAccountType;
	}

	
}
