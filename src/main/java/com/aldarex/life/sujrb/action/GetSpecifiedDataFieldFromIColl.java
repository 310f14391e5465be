/*
 * Copies selected fields into other context fields from the rows of an indexed collection whose
 * key field matches a condition value. The two field-list setters fill parallel source and target
 * lists by position. execute walks every row of sourceIColl and compares its iCollField with the
 * context value named by conditionField. For each match it copies source field i to target field
 * i.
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
 * 功能：iColl循环获取数据域
 *
 */
public class GetSpecifiedDataFieldFromIColl extends LifeAction {

	private String sourceIColl;

	private String iCollField;

	private List dataFieldList = new LinkedList();

	private List targetDataFieldList = new LinkedList();
	
	private String conditionField;

	public String execute(Context context) throws GENEException {
		
		IndexedCollection iColl = (IndexedCollection) context
				.get(sourceIColl);
		String condition = (String) context.getDataValue(conditionField);
		// All rows are scanned without stopping, so when several rows match, the last one's values
		// remain in the targets; with no match nothing is written.
		for (int i = 0; i < iColl.size(); i++) {
			KeyedCollection kColl = (KeyedCollection) iColl.getElementAt(i);
			if(condition.equals((String) kColl.getDataValue(iCollField))){
				Iterator iterator = dataFieldList.iterator();
				Iterator targetIt = targetDataFieldList.iterator();
				while (iterator.hasNext()) {
					String sourceFieldName = (String) iterator.next();
					// The target list must be at least as long as the source list: a shorter one
					// throws NoSuchElementException here, outside the try, while extra target
					// names are ignored.
					String targetFieldName = (String) targetIt.next();
					try {
						context.setDataValue(targetFieldName, kColl.getDataValue(sourceFieldName));
					} catch (Exception e) {
						// Any failure reading a source field or setting a target becomes this one
						// TranFailException, and the original cause is not kept.
						throw new TranFailException("与集合目标数据不符", false);
					}
				}				
			}
			
		}
		return "0";
	}

	public String getSourceIColl() {
		return sourceIColl;
	}

	public void setSourceIColl(String sourceIColl) {
		this.sourceIColl = sourceIColl;
	}

	public void setDataFieldValues(String dataFieldValues) {
		// StringTokenizer treats || as a set of delimiter characters, so a single | also splits
		// and empty pieces are dropped: a||b and a|b both give a and b. Each call appends to the
		// list without clearing it.
		StringTokenizer toke = new StringTokenizer(dataFieldValues, "||");
		while (toke.hasMoreElements()) {
			String fieldName = ((String) toke.nextElement()).trim();
			dataFieldList.add(fieldName);
		}
	}

	public void setTargetDataFieldValues(String dataFieldValues) {
		StringTokenizer toke = new StringTokenizer(dataFieldValues, "||");
		while (toke.hasMoreElements()) {
			String fieldName = ((String) toke.nextElement()).trim();
			targetDataFieldList.add(fieldName);
		}
	}

	public String getConditionField() {
		return conditionField;
	}

	public void setConditionField(String conditionField) {
		this.conditionField = conditionField;
	}

	public String getICollField() {
		return iCollField;
	}

	public void setICollField(String collField) {
		iCollField = collField;
	}

}
