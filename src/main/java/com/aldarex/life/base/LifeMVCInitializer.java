/*
 * Sets up a smaller startup for the MVC side. It registers the factory and root context with
 * LifeStandard, then loads only the error-message table and calls LifeStandard.initialize with
 * null system and application parameter maps. No database type, resource center or bank maps are
 * set up on this path. The error loader and its "code-language" key format follow the same steps
 * as LifeInitializer.
 */
package com.aldarex.life.base;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.servlet.Initializer;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeMVCInitializer implements Initializer
{
        /*
         * config data
         */
        private static final String XML_CONF_LOCATION = "/WEB-INF/commons/resource.xml";

        /**
         * Columns are read by position: code, language, message text, level and return page.
         */
        protected static final String SQL_SELECT_ERRORINFO = "SELECT ERC_ERRCODE, " + 
        	"ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE " + 
        	"FROM  PUB_ERRCODE";
        
        /**
         * Setting the factory and root context comes first, and then the single error-table load,
         * so any query failure propagates out after those setters have run.
         */
        public void initialize(GENEFlowComponentFactory factory) throws Exception
        {
                LifeStandard.setFactory(factory);
                Context context = factory.getContextNamed(factory.getRootContextName());
                LifeStandard.setRootContext(context);
                
                Connection conn = null;
                try
                {
                        conn = LifeDBAccess.getConnection();
                        Map errorMessageTable = initErrorMessage(conn);
                        List sysParamMap = new ArrayList();
                        LifeStandard.initialize(null, null, errorMessageTable, sysParamMap, null);
                }
                finally
                {
                        // conn stays null if getConnection throws, so release is attempted only
                        // for a connection that was actually obtained.
                        if (conn != null)
                        {
                        	LifeDBAccess.releaseConnection(conn);
                        }
                }
        }
        
        /**
         * Each row becomes a LifeErrorInfo. A level that is not numeric throws
         * NumberFormatException and stops the load.
         */
        protected static Map initErrorMessage(Connection conn) throws TranFailException
        {
                Map errorMessageTable = new HashMap();
                List resultList = LifeDBAccess.queryMultipleResult(conn, SQL_SELECT_ERRORINFO, null, 5);
                int resultSize = resultList.size();
                for (int i = 0; i < resultSize; i++)
                {
                        List row = (List) resultList.get(i);
                        String errorCode = (String) row.get(0);
                        String language = (String) row.get(1);
                        String errorMessage = (String) row.get(2);
                        int level = Integer.parseInt((String) row.get(3));
                        String redirectUrl = (String) row.get(4); 
                        addErrInfo(errorMessageTable, new LifeErrorInfo(errorCode, language, errorMessage, level, redirectUrl));
                }
                return errorMessageTable;
        }
        
        /**
         * @param errorMessageTable
         * @param errInfo
         */
        public static void addErrInfo(Map errorMessageTable, LifeErrorInfo errInfo)
        {
                // Error code E001 in language en is stored under "E001-en"; a later row with the
                // same code and language replaces the earlier one.
                String key = new StringBuilder(String.valueOf(errInfo.getErrorCode())).append('-').append(errInfo.getLanguage()).toString();
                errorMessageTable.put(key, errInfo);
        }
}
