/*
 * Copies the entries of a Context's KeyedCollection into a new CreditVo through
 * ReflectUtil.setMethod, following the same steps as CreditDetailVo.
 */
package com.aldarex.life.credit.vo.input;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.credit.util.ReflectUtil;

import java.util.Iterator;

public class CreditVo extends InBaseVo {
	public CreditVo contextToInBaseVo(Context context) {
		KeyedCollection keyedCollection = (KeyedCollection) context.getDataElement();
		System.out.print("=============>>>" + keyedCollection);
		CreditVo cdVo = new CreditVo();
		// 获取数据
		try {

			Iterator<String> it = keyedCollection.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = "";
				try {
					value = (String) keyedCollection.get(key);
				} catch (ClassCastException castExceptioin) {
					// 非字符串的值按空串处理
				}

				// 反射 把对应的值插入到实体类
				ReflectUtil.setMethod(cdVo, key, value);
			}

		} catch (Exception e) {
			// A failure is only printed, so the caller gets back the object with whichever entries
			// were set before it.
			e.printStackTrace();
		}

		return cdVo;
	}
}
