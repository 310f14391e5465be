/*
 * Provides two context helpers. execute prints the indexed collection named by iCollName to
 * standard output and returns null. contextToInBaseVo copies each entry of the context's keyed
 * collection into a new CreditDetailVo by key name through ReflectUtil.setMethod.
 */
package com.aldarex.life.credit.business;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.credit.util.ReflectUtil;
import com.aldarex.life.credit.vo.input.CreditDetailVo;

import java.util.Iterator;

public class EntityToJson extends LifeAction{
	private String iCollName;
	@Override
	public String execute(Context context) throws GENEException {
		IndexedCollection icoll = (IndexedCollection) context.getDataElement(iCollName);
		System.out.print(icoll);
		return null;
	}
	
	public String getICollName() {
		return iCollName;
	}
	public void setICollName(String iCollName) {
		this.iCollName = iCollName;
	}

	/**
	 * 数据实体转对象
	 * @param context 上下文
	 * @return 填充后的对象
	 */
	public CreditDetailVo contextToInBaseVo(Context context){
		CreditDetailVo vo;
		KeyedCollection coll = (KeyedCollection) context.getDataElement();
		System.out.print("=============>>>" + coll);
		vo = new CreditDetailVo();
		try{
			Iterator<String> itor = coll.keySet().iterator();
			while(itor.hasNext()){
				String key = itor.next();
				String value = "";
				try{
					// A non-string entry leaves value as the empty string, so its property is
					// still set, to "".
					value = (String)coll.get(key);					
				}catch(ClassCastException e){
					
				}
				ReflectUtil.setMethod(vo, key, value);
			}
		} catch (Exception e1) {  
            // A failure stops copying, and the partly filled vo is still returned.
            e1.printStackTrace();  
        }
		return vo;
		
	}
}
