package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.session.Session;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.mvc.SimpleRequest;
import com.aldarex.life.mvc.XMLViewRequestController;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 交易窗口关闭请求控制类.
 */
public class WindowCloseRequestController extends XMLViewRequestController {
    
    /**
     * Runs only when simpleRequest is present and a windowId parameter is sent. It then drops that
     * window's entry from the session's "windowsID_map" (the 3-argument hook the parent calls).
     */
    protected void preContextWork(HttpServletRequest request, Context context,
            SimpleRequest simpleRequest) throws TranFailException {
        Context sessionContext = (Context) ((Session) request.getAttribute(GENEConstance.ATTR_SESSION)).getAttribute(GENEConstance.ATTR_CONTEXT);
        if(simpleRequest != null) {
            String windowId = request.getParameter("windowId");
            if(windowId != null) {
                Map<String, String> flowMap = null;
                try {
                    flowMap = (Map<String, String>)sessionContext.getDataValue("windowsID_map");
                } catch (GENEException e) {
                    // A failed map lookup is reported as transaction failure code "EBLN5008".
                    throw new TranFailException("EBLN5008");
                } 
                
                flowMap.remove(windowId);
            }
        }
    }

}
