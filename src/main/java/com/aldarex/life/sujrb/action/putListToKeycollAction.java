/*
 * Moves matching entries of the context list named by inputKeyIcoll into the list named by
 * outField. Each entry is cloned and matched on its reqNo against the context value named by
 * inputKey, or accepted outright when dirFlag is "0". A matched clone that lacks an element named
 * by inputIcoll is given a clone of the context collection of that name. The clone is then
 * appended to the output list and the original is removed from the source.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;

public class putListToKeycollAction extends LifeAction{
	String inputKeyIcoll;
	String inputIcoll;
	String inputKey;//与条目 reqNo 比较的上下文数据名
	String outField;
	public String execute(Context context) throws GENEException {
		IndexedCollection sourceList = (IndexedCollection) context.getDataElement(inputKeyIcoll);
		IndexedCollection outList = (IndexedCollection)  context.getDataElement(outField);
		IndexedCollection needList = null;
		KeyedCollection keyColl = new KeyedCollection();
		IndexedCollection params = new IndexedCollection();
		IndexedCollection outIcoll = null;

		for(int i = 0;i<sourceList.size();i++){
			keyColl = (KeyedCollection)((KeyedCollection)sourceList.get(i)).clone();
			String reqNo = (String) keyColl.get("reqNo");
			//dirFlag 为空时默认为 1；为 0 时所有条目都视为匹配
			String dirFlag = (String)context.getDataValue("dirFlag");
			if(dirFlag == null || dirFlag.equals("")){
				dirFlag = "1";
			}
			 if(dirFlag.equals("0") || reqNo.equals(context.getDataValue(inputKey))){
				if((needList = (IndexedCollection) keyColl.get(inputIcoll)) == null){
					outIcoll = (IndexedCollection)((IndexedCollection)context.getDataElement(inputIcoll)).clone();
					keyColl.addDataElement(outIcoll);
				}
				outList.addDataElement(keyColl);
				//删除匹配成功的数据条目
				sourceList.remove(i);
				// Removing shifts the next entry into slot i, so i is stepped back; e.g. with
				// matches at indexes 0 and 1, both are moved instead of the second being skipped.
				i--;
			}
		}
		// outList was taken from the context, so this put stores the same list back under
		// outField.
		context.put(outField, outList);
		return "0";
	}
	public String getOutField() {
		return outField;
	}

	public void setOutField(String outField) {
		this.outField = outField;
	}
	public String getInputKey() {
		return inputKey;
	}
	public void setInputKey(String inputKey) {
		this.inputKey = inputKey;
	}
	public String getInputKeyIcoll() {
		return inputKeyIcoll;
	}
	public void setInputKeyIcoll(String inputKeyIcoll) {
		this.inputKeyIcoll = inputKeyIcoll;
	}
	public String getInputIcoll() {
		return inputIcoll;
	}
	public void setInputIcoll(String inputIcoll) {
		this.inputIcoll = inputIcoll;
	}
}
