/*
 * Merges agreement records that share an account. Rows from payApplyMessageTemp are folded into a
 * new list, matched on the account field that opFlag selects ("0" picks payAccount, "1" picks
 * payeeAcctNo). The result replaces the contents of payApplyMessage. Each row's agreeType code
 * becomes a label: "200" gives 支付 and any other code gives 查询. The rows in the result are the
 * input row objects themselves, changed in place.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

/**
 * 按账户合并协议记录：同一账户的多条协议合并为一条，协议号、生效日期、失效日期以"|"拼接。
 */
public class FinalProtorMessage extends LifeAction{

	public String execute(Context context) throws GENEException {
		String opFlag = (String)context.getDataValue("opFlag");
		String accountNo=null;
		if(opFlag.equals("0")){
			accountNo = "payAccount";
		}else if(opFlag.equals("1")){
			accountNo = "payeeAcctNo";
		}
		IndexedCollection iColl = (IndexedCollection) context.getDataElement("payApplyMessage");
		IndexedCollection tempIColl = (IndexedCollection) context.getDataElement("payApplyMessageTemp");//原始集合
		IndexedCollection newIColl = new IndexedCollection();
		if(tempIColl!=null && tempIColl.size()>0){
			
			KeyedCollection newKColl;
			KeyedCollection nkColl ;
			newKColl = (KeyedCollection)tempIColl.get(0);
			if(newKColl.getDataValue("agreeType").equals("200")){
				newKColl.setDataValue("agreeType","支付");
			}else{
				newKColl.setDataValue("agreeType","查询");
			}
			newIColl.add(newKColl);
			// Index 0 is already seeded, so matching starts at 1. Each later row is checked
			// against every merged row by a linear search, so the work grows with the square of
			// the row count.
			for(int i=1;i<tempIColl.size();i++){//循环遍历保存到集合
				KeyedCollection kColl = (KeyedCollection)tempIColl.get(i);//获取第i个元素
				int size = newIColl.size();
				boolean flag = true;
				for(int j=0;j<size;j++){
					nkColl = (KeyedCollection)newIColl.get(j);
					if(nkColl.getDataValue(accountNo).equals(kColl.getDataValue(accountNo))){//若账户一致
						// The merged row's current label sets the order of the joined values.
						// Under 查询 the new row's values go after the old ones and its
						// operationType is taken over; otherwise they go in front. For example, 支付
						// with agreeNo P1, then a row with agreeNo Q1, gives Q1|P1.
						if(nkColl.getDataValue("agreeType").equals("查询")){
							nkColl.setDataValue("agreeNo", nkColl.getDataValue("agreeNo")+"|"+kColl.getDataValue("agreeNo"));
							nkColl.setDataValue("effectDate", nkColl.getDataValue("effectDate")+"|"+kColl.getDataValue("effectDate"));
							nkColl.setDataValue("invDate", nkColl.getDataValue("invDate")+"|"+kColl.getDataValue("invDate"));
							nkColl.setDataValue("operationType", kColl.getDataValue("operationType"));
						}else{
							nkColl.setDataValue("agreeNo", kColl.getDataValue("agreeNo")+"|"+nkColl.getDataValue("agreeNo"));
							nkColl.setDataValue("effectDate", kColl.getDataValue("effectDate")+"|"+nkColl.getDataValue("effectDate"));
							nkColl.setDataValue("invDate", kColl.getDataValue("invDate")+"|"+nkColl.getDataValue("invDate"));
						}						
						// When the merged types differ the type becomes "查询    支付", which is not 查询.
						// A third record for the same account is then prepended.
						String kType = kColl.getDataValue("agreeType").equals("200") ? "支付" : "查询";
						if(!nkColl.getDataValue("agreeType").equals(kType)){
							nkColl.setDataValue("agreeType", "查询    支付");
						}
						flag = false;
						break;
					}
				}
				if(flag){//若无相同账户，作为新记录加入
					if(kColl.getDataValue("agreeType").equals("200")){
						kColl.setDataValue("agreeType","支付");
					}else{
						kColl.setDataValue("agreeType","查询");
					}
					newIColl.add(kColl);								
				}				
			}
		}
		// The merged list is built in full before payApplyMessage is emptied and refilled, so that
		// collection object keeps its identity. An absent or empty temp list leaves it empty.
		while(0<iColl.size()){//清空iColl集合
			iColl.remove(0);
		}
		for(int i=0;i<newIColl.size();i++){//返回修改后的集合
			iColl.add(newIColl.get(i));
		}
		return "0";
	}

}
