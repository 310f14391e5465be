/*
 * Builds a new CreditDetailVo from a KeyedCollection by handing each key and its value to
 * ReflectUtil.setMethod. The object the method is called on is left untouched. One overload takes
 * the collection from a Context's data element and the other takes it directly; apart from that,
 * both follow the same steps.
 */
package com.aldarex.life.credit.vo.input;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.credit.util.ReflectUtil;

import java.util.Iterator;

public class CreditDetailVo extends InBaseVo{
	/**
	 * 将context对象里面的数据，转移到 实体类的对象中
	 */
	public CreditDetailVo contextToInBaseVo(Context context){
		// The data element must be a KeyedCollection. This cast sits outside the try, so a
		// ClassCastException reaches the caller unwrapped.
		KeyedCollection keyedCollection=(KeyedCollection) context.getDataElement();
		System.out.print("=============>>>"+keyedCollection);
		CreditDetailVo cdVo=new CreditDetailVo();
		// 获取数据
		try {

			Iterator<String> it = keyedCollection.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = "";
				try {
					// A null value casts without error and is passed on as null, not as the empty
					// string.
					value = (String) keyedCollection.get(key);
				} catch (ClassCastException castExceptioin) {
					// 非字符串的值按空串处理
				}

				// 反射 把对应的值插入到实体类
				ReflectUtil.setMethod(cdVo, key, value);
			}

		} catch (Exception e) {
			// Any other failure stops copying and is passed on to the caller.
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return cdVo;
	}
		
	public CreditDetailVo contextToInBaseVo(KeyedCollection keyedCollection){
		System.out.print("=============>>>"+keyedCollection);
		CreditDetailVo cdVo=new CreditDetailVo();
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
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		return cdVo;
	}
}
