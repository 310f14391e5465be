/*
 * Masks names inside a JSON array held in the first record of an indexed collection. It parses the
 * strJson field of that record and checks the desensitization field of each JSON object. A value
 * equal to the context value named by bankName, or equal to "合计", is kept. Any other value is
 * replaced with "******": only when it appears as a key of the targetName collection's element if
 * targetName is set, or in all cases if it is not. The rewritten array then replaces the strJson
 * field.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DesensitizeBankNameAction extends LifeAction {
	private String inputField;
	private String strJson;
	private String desensitization;
	private String targetName;
	private String bankName;


	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getInputField() {
		return inputField;
	}

	public void setInputField(String inputField) {
		this.inputField = inputField;
	}

	public String getStrJson() {
		return strJson;
	}

	public void setStrJson(String strJson) {
		this.strJson = strJson;
	}

	public String getDesensitization() {
		return desensitization;
	}

	public void setDesensitization(String desensitization) {
		this.desensitization = desensitization;
	}

	@Override
	public String execute(Context context) throws GENEException {
		try {
			IndexedCollection list;
			// An empty input collection ends the action with "0" and leaves the context unchanged.
			if ((list = (IndexedCollection) context.getDataElement(inputField)).isEmpty()) {
				return "0";
			}
			// bankName holds a context key; the value it points to is the name that is never
			// masked.
			String bankNameNew = (String)context.get(bankName);
			KeyedCollection keyed = (KeyedCollection) list.getElementAt(0);
			// Only the first record is read and rewritten; any other records in the collection are
			// left as they are.
			String jsonText = keyed.get(strJson) + "";
			JSONArray jsonArray = JSONArray.fromObject(jsonText);
			for(int i=0; i<jsonArray.size();i++) {
				JSONObject jsonObject =jsonArray.getJSONObject(i);
				//支付方式
				String target = (String)jsonObject.get(desensitization);
				// Rows for the own bank and the total row "合计" keep their names.
				if(target.equals(bankNameNew) || "合计".equals(target)){
					continue;
				}
				if(targetName != null && !"".equals(targetName)){
					IndexedCollection targetList = (IndexedCollection) context.getDataElement(targetName);
					// Only the key names of this element are compared with the row's value; the
					// values stored under those keys play no part.
					KeyedCollection targetKey = (KeyedCollection) targetList.getDataElement();
					Set set=targetKey.keySet();
					for (Iterator it=set.iterator();it.hasNext();) {
						String s=(String)it.next();
						if(target.equals(s)){
							//对名称脱敏
							target = "******";
							// The field is removed and then put again, so the object holds the
							// masked value under the same key.
							jsonObject.remove(desensitization);
							jsonObject.put(desensitization, target);
							break;
						}
					}
				}else{
					// With no targetName configured, every row that is not skipped above is
					// masked.
					target = "******";
					jsonObject.remove(desensitization);
					jsonObject.put(desensitization, target);
				}
			}
			// The field is removed before it is added again so that addDataField stores the new
			// JSON text in place of the old value.
			keyed.remove(strJson);
			keyed.addDataField(strJson,jsonArray.toString());
			String maskedJson = keyed.get(strJson) + "";
			System.out.println(maskedJson);
			return "0";
		} catch (GENEException e) {
			// Only GENEException is logged here before being rethrown; other runtime exceptions
			// pass up unlogged.
			Trace.logError("LifeAction", e.getMessage(), e);
			throw e;
		}
	}
}
