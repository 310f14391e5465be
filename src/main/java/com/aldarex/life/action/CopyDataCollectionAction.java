/*
 * Copies the contents of one context data collection into another, chosen by type. Type 1 merges a
 * KeyedCollection entry by entry, and type 2 appends the rows of an IndexedCollection. Any other
 * type does nothing and still returns "0". Framework errors are logged and rethrown.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

import java.util.Iterator;

public class CopyDataCollectionAction extends LifeAction {

    /**
     * Defaults to 0, which matches no case, so it must be set to 1 or 2 for anything to be copied.
     */
    private int type;
    
    private String sourceName;
    
    private String targetName;
    /**
     * <p>功 能 名：复制数据集合.</p>
     * <p>功能说明：将sourceName对应的数据集合内容复制到targetName对应的数据集合；type为1时复制KeyedCollection，为2时复制IndexedCollection</p>
     * @param context Context对象
     * @throws GENEException GENEException
     * @return String
     */
    public String execute(Context context) throws GENEException {
        try {
            
            switch(type){
            case 1: // data Collection
                KeyedCollection source1 = (KeyedCollection)context.get(sourceName);
                // A null targetName copies into the context's root data element.
                KeyedCollection target1 = (KeyedCollection)(targetName == null? context.getDataElement() : context.getDataElement(targetName));
                Iterator iterator1 = source1.keySet().iterator();
                while(iterator1.hasNext()){
                    String key = (String)iterator1.next();
                    // Each source key is put into the target; keys present only in the target are
                    // not removed.
                    target1.put(key, source1.get(key));
                }
                break;
            case 2: // array collection;
                // Here targetName must be set; unlike case 1, there is no fallback to the root
                // element.
                IndexedCollection source2 = (IndexedCollection)context.get(sourceName);
                IndexedCollection target2 = (IndexedCollection)context.getDataElement(targetName);
                // The source's data element is set on the target before its rows are appended;
                // rows already in the target are not cleared here.
                target2.setDataElement(source2.getDataElement());
                Iterator iterator2 = source2.iterator();
                while(iterator2.hasNext()){
                    KeyedCollection kColl = (KeyedCollection)iterator2.next();
                    target2.add(kColl);
                }
                break;
            }
            
            return "0";
        } catch (GENEException empe) {
            Trace.logError("LifeAction", empe.getMessage(), empe);
            throw empe;
        }
    }
    /**
     * @param type The type to set.
     */
    public void setType(int type) {
        this.type = type;
    }
    /**
     * @param sourceName The sourceName to set.
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }
    /**
     * @param targetName The targetName to set.
     */
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
    
}
