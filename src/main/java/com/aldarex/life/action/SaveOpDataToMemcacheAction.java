/*
 * Saves selected context data to memcached under a key built from "flowOpKcollId" and the session
 * id. The names to save come from the KeyedCollection held in the flowOpKcollId context attribute.
 * Without that attribute a warning is logged, and both paths return "0".
 */
package com.aldarex.life.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeAction;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.memcached.MemCacheManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SaveOpDataToMemcacheAction extends LifeAction {

    public String execute(Context context) throws GENEException {
        KeyedCollection kColl = (KeyedCollection) context.getAttribute("flowOpKcollId");
        if(kColl != null)
        {   
            Set key = kColl.keySet();
            Map<String,Object> inputMap = new HashMap<String,Object>();
            for(Iterator it = key.iterator(); it.hasNext(); ) 
            {     
                String inputName=((String)it.next());
                // The value stored is the context's own data element of that name, not the entry
                // in kColl, so kColl serves only as the list of names.
                Object obj=context.getDataElement(inputName);
                inputMap.put(inputName,obj);
                
            } 
            MemCacheManager memCacheManager = new MemCacheManager();
            // A new MemCacheManager is created on each call, and saveOrupdate stores the whole map
            // under one key per session.
            memCacheManager.saveOrupdate("flowOpKcollId" + context.get(TEntity.sessionIdFieldName), inputMap);
            return "0";
        }else
        {
            Trace.logWarning("LifeAction","got no any element in SaveOpDataToMemcacheAction");
            return "0";
        }
    }
}
