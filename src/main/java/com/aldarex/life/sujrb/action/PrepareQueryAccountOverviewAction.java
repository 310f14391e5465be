/*
 * Fills the named send collection with accountNo, accountType and accountAlias for the accounts to
 * query, reading the account list iAccountInfo from the parent context. Without an iCareAcc name,
 * prepareAll copies every account; with one, prepareCare copies only the accounts whose number
 * appears in the care collection. Each copied row is written into the send collection's
 * getDataElement() and appended as a clone.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * <pre>
 * 功能：往各信息查询填充账户iColl中填充查询所需要accountNo和accountAlias等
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
public class PrepareQueryAccountOverviewAction extends LifeAction {
	/** 指定的结果集iColl名称 */
	private String iCollName;

	/** 指定关注的帐号iColl名称 */
	private String iCareAcc;
	
	/**
	 * Returned by prepareCare when the send collection ends up empty.
	 */
	public static final String NULL_RETURN_VALUE = "-1";
	
	public String execute(Context context) throws GENEException {
		Context parent = context.getParent();
		IndexedCollection accountIcoll = (IndexedCollection)parent.getDataElement("iAccountInfo");
		IndexedCollection sendIcoll = (IndexedCollection)context.getDataElement(this.iCollName);
		
		String returnValue;
		
		// A null iCareAcc means the full overview, which returns "0".
		if(iCareAcc == null){//是全部账号概览
			returnValue = prepareAll(accountIcoll,sendIcoll);
		}
		else{
			//关注帐号
			IndexedCollection careIcoll = (IndexedCollection)context.getDataElement(this.iCareAcc);
			returnValue = prepareCare(accountIcoll,sendIcoll,careIcoll);
		}

		return returnValue;
	}
	
	public String prepareAll(IndexedCollection accountIcoll,IndexedCollection sendIcoll)throws GENEException{
		for(int i=0;i < accountIcoll.size();i++){
			KeyedCollection kColl = (KeyedCollection)accountIcoll.getElementAt(i);
			KeyedCollection sendKcoll = (KeyedCollection)sendIcoll.getDataElement();
			sendKcoll.setDataValue("accountNo",kColl.getDataValue("accountNo"));
			sendKcoll.setDataValue("accountType",kColl.getDataValue("accountType"));
			sendKcoll.setDataValue("accountAlias",kColl.getDataValue("accountAlias"));
			sendIcoll.addDataElement((KeyedCollection)sendKcoll.clone());
		}
		return "0";
	}

	public String prepareCare(IndexedCollection accountIcoll,IndexedCollection sendIcoll,IndexedCollection careIcoll)throws GENEException{
		for(int i=0;i < accountIcoll.size();i++){
			KeyedCollection kColl = (KeyedCollection)accountIcoll.getElementAt(i);
			KeyedCollection sendKcoll = (KeyedCollection)sendIcoll.getDataElement();

			// Each matching care row adds one copy, so an account listed twice in the care
			// collection is added twice, and accounts not listed are skipped.
			for(int j=0;j < careIcoll.size();j++){
				KeyedCollection careKColl = (KeyedCollection)careIcoll.getElementAt(j);
				// Numbers are compared as strings from toString, so a null accountNo on either
				// side throws.
				String account = kColl.getDataValue("accountNo").toString();
				String careAccount = careKColl.getDataValue("accountNo").toString();
				if(account.equals(careAccount)){
					sendKcoll.setDataValue("accountNo",kColl.getDataValue("accountNo"));
					sendKcoll.setDataValue("accountType",kColl.getDataValue("accountType"));
					sendKcoll.setDataValue("accountAlias",kColl.getDataValue("accountAlias"));
					sendIcoll.addDataElement((KeyedCollection)sendKcoll.clone());
				}
			}
		}
		// The size test also counts rows that were in the send collection before this call, so
		// "-1" means none were there and none matched.
		if(sendIcoll.size() == 0){
			return NULL_RETURN_VALUE;
		}
		return "0";
	}


	/**
	 * 获取 iCollName
	 * 
	 * @return 返回 iCollName
	 */
	public String getICollName() {
		return iCollName;
	}

	/**
	 * 设置 iCollName
	 * 
	 * @param collName
	 *            设置 iCollName 参数
	 */
	public void setICollName(String collName) {
		iCollName = collName;
	}

	/**
	 * 获取 iCareAcc
	 * 
	 * @return 返回 iCareAcc
	 */
	public String getICareAcc() {
		return iCareAcc;
	}

	/**
	 * 设置 iCareAcc
	 * 
	 * @param careAcc
	 *            设置 iCareAcc 参数
	 */
	public void setICareAcc(String careAcc) {
		iCareAcc = careAcc;
	}

	
	
}
