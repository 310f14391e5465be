/*
 * Puts a node number into the field named by fieldBranchNo: the session sign-open node when one is
 * set, otherwise the accountOpenNode of the account whose accountNo matches the card number in the
 * field named by fieldCardNo. Accounts come from the session list when the cacheServiceFlag
 * setting is exactly true, else from iAccountInfo inside the bsnDataMap message map. Both paths
 * return 1.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;

import java.util.Map;

/**
 * 取得所需填入的卡号/签约节点号
 *
 */
public class GetSignOrCardNoAction extends LifeAction{
	
	private String fieldCardNo;
	private String fieldBranchNo;

	@SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
		
		String cardNo = (String)context.get(fieldCardNo);
		String signNo = (String)context.getDataValue(TEntity.session_signOpenNode);
		
		String branchNo = "";
		if(signNo==null||"".equals(signNo)){
			String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
			IndexedCollection accountIcoll = new IndexedCollection();
			if("true".equals(cacheServiceFlag)){
				accountIcoll = (IndexedCollection)context.getDataElement("session_iAccountInfo");
			}else{
				//取得报文上通道传递的参数
				Map bsnData =(Map)context.get("bsnDataMap");
				accountIcoll = (IndexedCollection)bsnData.get("iAccountInfo");
			}
			
			// The first matching account wins; with no match branchNo stays empty and an empty
			// string is stored. A null cardNo throws here as soon as the list has a row.
			for(int i=0;i<accountIcoll.size();i++){
				KeyedCollection kcoll = (KeyedCollection)accountIcoll.get(i);
				String accountNo = (String)kcoll.get("accountNo");
				if(cardNo.equals(accountNo)){					
					branchNo = (String)kcoll.get("accountOpenNode");
					break;
				}
			}
			context.put(fieldBranchNo, branchNo);
			return "1";
		}else{
			context.put(fieldBranchNo, signNo);
			return "1";
		}
		
	}
	
	public String getFieldCardNo() {
		return this.fieldCardNo;
	}
	public void setFieldCardNo(String fieldCardNo) {
		this.fieldCardNo = fieldCardNo;
	}
	
	public String getFieldBranchNo() {
		return this.fieldBranchNo;
	}
	public void setFieldBranchNo(String fieldBranchNo) {
		this.fieldBranchNo = fieldBranchNo;
	}
}
