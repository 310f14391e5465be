/*
 * Finds the opening branch of a card by matching the card number against a list of account
 * records, and writes that branch into the context. The setting cacheServiceFlag chooses whether
 * the list comes from the session element or from the iAccountInfo entry of bsnDataMap. When no
 * record matches, the fixed default branch is written instead.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.action.LifeJDBCAction;
import com.aldarex.life.base.LifeStandard;

import java.util.Map;

/**
 * 
 *本行账户交易
 * 根据卡号在账户信息列表中查找卡所属开户网点号，未找到时按固定行号返回：706660200
 *
 */
public class GetCardBranchNoAction extends LifeJDBCAction{
    /**
     * 账户信息段缓存中卡号字段ID
     */
    private String fieldCardNo ;
    
    /**
     * 更新卡所属网点号字段ID
     */
    private String fieldBranchNo ;
    
	@Override
    @SuppressWarnings("unchecked")
	public String execute(Context context) throws GENEException {
	    // The key is read from fieldCardNo. The value must be non-null, because equals is called
	    // on it for every record.
	    String cardNo = (String) context.get(fieldCardNo) ;
	    //默认网点号
	    String branchNo = "706660200" ;
	    
	    //缓存服务标志位
		String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
		//账户信息列表
		IndexedCollection accountIcoll = new IndexedCollection() ;
		// Only the exact string "true" selects the session list. Any other value, including a
		// missing setting, reads from bsnDataMap, which then must be present. In both branches the
		// empty collection built above is replaced.
		if("true".equals(cacheServiceFlag)){
			//从session中取值
			accountIcoll = (IndexedCollection) context.getDataElement("session_iAccountInfo");
		} else {
			//从上下文中取值核心账户信息
			Map bsnDataMap = (Map) context.get("bsnDataMap");
			accountIcoll = (IndexedCollection) bsnDataMap.get("iAccountInfo");
		}
		KeyedCollection kcoll;
		// Linear scan in list order. The first record whose accountNo matches wins and the break
		// stops the scan, so later duplicates are ignored. With no match, branchNo keeps the
		// default.
		for(int i = 0; i < accountIcoll.size(); i++){
			kcoll = (KeyedCollection) accountIcoll.get(i);
			//卡号相同时取该账户的开户网点号
			String accountNo = (String) kcoll.get("accountNo");
			if(cardNo.equals(accountNo)){
				branchNo = (String) kcoll.get("accountOpenNode") ;
			    break ;
			}
		}
		
		// 更新卡所属网点号
		context.put(fieldBranchNo, branchNo) ;
		// Returns "1" whether or not a matching account was found.
		return "1";
	}

    public String getFieldCardNo() {
        return fieldCardNo;
    }

    public void setFieldCardNo(String fieldCardNo) {
        this.fieldCardNo = fieldCardNo;
    }

    public String getFieldBranchNo() {
        return fieldBranchNo;
    }

    public void setFieldBranchNo(String fieldBranchNo) {
        this.fieldBranchNo = fieldBranchNo;
    }
	
}
