/*
 * Appends one row to the named result collection holding the configured account number in
 * accountNo. The row is taken from the collection's getDataElement(), given the account and added
 * as a clone. A missing account fails the transaction after a warning is logged.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;

/**
 * <pre>
 * 功能：填充iColl主数据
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
public class PrepareAccountiColl extends LifeAction {
	/** 指定的结果集iColl名称 */
	private String iCollName;

	private String account;
	
	public static final String NULL_RETURN_VALUE = "-1";
	
	public String execute(Context context) throws GENEException {
		
		IndexedCollection sendIcoll = (IndexedCollection)context.getDataElement(this.iCollName);
		
		
		// A null account logs a warning and throws TranFailException before anything is added.
		if(account == null){
			Trace.logWarning(LifeAction.class.getSimpleName(), "关注帐号列表为空");
			throw new TranFailException("关注帐号列表为空", false);
		}
		
		KeyedCollection sendKcoll = (KeyedCollection)sendIcoll.getDataElement();
		sendKcoll.setDataValue("accountNo", account);
		sendIcoll.addDataElement((KeyedCollection)sendKcoll.clone());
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


	public String getAccount() {
		return account;
	}


	public void setAccount(String account) {
		this.account = account;
	}

}
