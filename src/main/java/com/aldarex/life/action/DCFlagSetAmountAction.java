/*
 * Fills each row of a context array with a directional amount. A row's Amount goes to inputAmt
 * when DCFlag is "2", and to outputAmt when it is "1".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import org.apache.commons.lang.StringUtils;

/**
 * 功    能:    设置收付款金额
 *
 */
public class DCFlagSetAmountAction  extends LifeAction {

    private String arrayList;
    
    public String execute(Context context) throws GENEException {
    	try{
	        // 取得数组
	        IndexedCollection icoll = (IndexedCollection)context.getDataElement(arrayList);
	        // An empty array returns "1" instead of the success code "0".
	        if(icoll.size() == 0) return "1";
	        
	        for (int i=0;i<icoll.size();i++) {
	            KeyedCollection kColl = (KeyedCollection)icoll.get(i);
	            String flag = (String)kColl.getDataValue("DCFlag");
	            String amt = (String)kColl.getDataValue("Amount");
	            // Rows with any other flag, or with none, are left as they are, and the field not
	            // chosen keeps its previous value.
	            if(StringUtils.equals(flag,"2")) kColl.setDataValue("inputAmt",amt);
	            else if(StringUtils.equals(flag,"1")) kColl.setDataValue("outputAmt",amt);
	        }
	
	        return "0";
    	}catch(GENEException empe){
    		Trace.logError("LifeAction", empe.getMessage(), empe);
            throw empe;    		
    	}
    }

    /**
     * @return 返回 arrayList。
     */
    public String getArrayList() {
        return arrayList;
    }
    /**
     * @param arrayList 要设置的 arrayList。
     */
    public void setArrayList(String arrayList) {
        this.arrayList = arrayList;
    }
    
}
