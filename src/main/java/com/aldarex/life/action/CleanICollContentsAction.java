/*
 * Empties the indexed collection stored in the context under iCollName, logging and rethrowing any
 * framework error.
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.Trace;

public class CleanICollContentsAction extends LifeAction {
    
    private String iCollName;
    
    /**
     * <p>功 能 名：清空数组内信息</p>
     * @param context Context对象
     * @throws GENEException GENEException
     * @return String
     */
    public String execute(Context context) throws GENEException {
            try{  
                // The named element must be an IndexedCollection; only GENEException is caught
                // below, so a cast failure propagates without the log entry.
                IndexedCollection iColl = (IndexedCollection)context.getDataElement(iCollName);
                
                iColl.clear();
            } catch (GENEException empe) {
                Trace.logError("LifeAction", empe.getMessage(), empe);
                // The exception is rethrown unchanged after logging, so the caller still sees the
                // failure.
                throw empe;
            }
            
            return "0";
    }

    /**
     * @param iCollName The iCollName to set.
     */
    public void setICollName(String iCollName) {
        this.iCollName = iCollName;
    }
}
