/*
 * Checks that the account number in the context field named by accountFieldName appears in the
 * user's account list, and returns "0" when it does. The list comes from the session_iAccountInfo
 * element when the cacheServiceFlag setting is exactly "true", and from the iAccountInfo entry of
 * bsnDataMap otherwise. When no entry matches, a warning is logged and the shared
 * EXCEPTION_INVALID_ACCOUNT is thrown. Any GENEException raised on the way is logged as an error
 * and rethrown unchanged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

import java.util.Map;

/**
 * 检查操作账户是否已加挂到网银
 */
public class CheckAccountAction extends LifeAction {

	/**
	 * One static instance is shared, so every failed check throws the same exception object.
	 */
	public static TranFailException EXCEPTION_INVALID_ACCOUNT = new TranFailException(
		"EBLN9001", "查询账户信息有误，操作账户未加挂到网银，不能做此交易", false);
	
	private String accountFieldName;

	public String execute(Context context) throws GENEException {
		try {
			String account = (String)context.getDataValue(accountFieldName);
			
			String tempAccountNo;
			
			boolean validAccount = false;
			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
			//判断缓存服务是否启用：启用时从session对象中取账户列表，否则从bsnDataMap中取
			IndexedCollection accountIcoll = new IndexedCollection();
			if("true".equals(cacheServiceFlag)){
				accountIcoll = (IndexedCollection)context.getDataElement("session_iAccountInfo");
			}else{
				Map map = (Map)context.get("bsnDataMap");
				accountIcoll = (IndexedCollection)map.get("iAccountInfo");
			}
			KeyedCollection element;
			for (int i = 0; i < accountIcoll.size(); i++) {
				element = (KeyedCollection)accountIcoll.getElementAt(i);
				tempAccountNo = (String) element.getDataValue("accountNo");
				// A null account returns "2" only when the list has at least one entry. With an
				// empty list the loop never runs, and the check fails with the exception instead.
				if(account==null) return "2";
				if (account.equals(tempAccountNo)) {
					validAccount = true;
					break;
				}
			}
			if (!validAccount) {
				Trace.logWarning("LifeAction", "EBLN9001::查询账户信息有误，操作账户未加挂到网银，不能做此交易");
				throw EXCEPTION_INVALID_ACCOUNT;
			}
			return "0";
		} catch (GENEException e) {
			Trace.logError("LifeAction", "查询账户信息有误，操作账户未加挂到网银，不能做此交易", e);
			throw e;
		}
	}

	public String getAccountFieldName() {
		return accountFieldName;
	}

	public void setAccountFieldName(String accountFieldName) {
		this.accountFieldName = accountFieldName;
	}
}
