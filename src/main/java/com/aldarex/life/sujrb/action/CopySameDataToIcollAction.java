/*
 * Copies chosen fields position by position from one indexed collection of keyed collections into
 * another of the same size, and returns "0" when done. setDataFieldValues fills the field list and
 * must be called before execute, since an empty list copies nothing. A size mismatch throws a
 * TranFailException, and so does any failure while reading or writing a field.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.exception.TranFailException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 通用复制数据至另一个集合(不适合异构集合的复制)
 * 相同字段的值须位于两个集合中的同一个节点.
 */
public class CopySameDataToIcollAction extends LifeAction {

	/**
	 * Filled only by setDataFieldValues and read on each execute. Repeated calls append to the
	 * list rather than replacing it.
	 */
	private List dataFieldList = new LinkedList();
	// 源集合
	private String sourceIColl;
	// 目标集合
	private String targetIColl;

	public String execute(Context context) throws GENEException {
		IndexedCollection iColl = (IndexedCollection) context
				.get(sourceIColl);
		IndexedCollection iCollTwo = (IndexedCollection) context
				.get(targetIColl);
		// 如果集合尺寸不等则不复制
		if (iColl.size() != iCollTwo.size()) {
			throw new TranFailException("复制的集合不相符", false);
		}

		// 循环集合
		for (int i = 0; i < iCollTwo.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
			KeyedCollection kCollTwo = (KeyedCollection) iCollTwo.getElementAt(i);

			// 循环所有要复制的值
			Iterator iterator = dataFieldList.iterator();
			while (iterator.hasNext()) {
				String fieldName = (String) iterator.next();
				try{
					kCollTwo.setDataValue(fieldName, kColl.getDataValue(fieldName));
				}catch(Exception e){
					throw new TranFailException("集合相同数据不符", false);
				}
			}

		}
		return "0";
	}

	public void setDataFieldValues(String dataFieldValues) {
		// StringTokenizer treats each character of "||" as a delimiter and skips empty pieces, so
		// a single "|" also splits: "a||b|c" yields a, b and c.
		StringTokenizer toke = new StringTokenizer(dataFieldValues, "||");
		while (toke.hasMoreElements()) {
			String fieldName = (String) toke.nextElement();
			fieldName = fieldName.trim();
			// 将属性值添加至集合
			dataFieldList.add(fieldName);
		}
	}

	public String getSourceIColl() {
		return sourceIColl;
	}

	public void setSourceIColl(String sourceIColl) {
		this.sourceIColl = sourceIColl;
	}

	public String getTargetIColl() {
		return targetIColl;
	}

	public void setTargetIColl(String targetIColl) {
		this.targetIColl = targetIColl;
	}

}
