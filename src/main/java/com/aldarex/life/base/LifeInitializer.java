/*
 * Loads the application's startup configuration into LifeStandard when the web framework calls
 * initialize. It registers the factory and root context, sets up the database type and resource
 * center, and fills the bank data-source and gateway property maps. It then reads application
 * parameters, error messages and system parameters over one pooled connection and hands the three
 * maps to LifeStandard.initialize. The static synchronized sync methods reuse the same loaders:
 * each opens its own connection, rebuilds one table and passes it to the matching LifeStandard
 * sync call while the application runs. Application parameters are nested by language, then code,
 * then value; error messages are keyed as "code-language".
 */
package com.aldarex.life.base;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.servlet.Initializer;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LifeInitializer implements Initializer
{
        /*
         * sql 
         */
        protected static final String SQL_SELECT_ERRORINFO = "SELECT ERC_ERRCODE, " + 
                        "ERC_LANGUAGE, ERC_SHOWMSG, ERC_LEVEL, ERC_RETURNPAGE " + 
                        "FROM  PUB_ERRCODE";
        /**
         * The single placeholder is bound to the parameter type that initSysParam supplies.
         */
        protected static final String SQL_SELECT_SYSPARAM = "SELECT SPR_CODE, SPR_VALUE FROM PUB_SYSPAR WHERE SPR_TYPE=?";
        protected static final String SQL_SELECT_APPPARAM = "SELECT APR_CODE, APR_VALUE, APR_LANGUAGE, APR_SHOWMSG FROM PUB_APPPAR";
        /**
         * Any exception from these steps propagates out of initialize, so a failed database read
         * stops startup after the earlier LifeStandard setters have already run.
         */
        public void initialize(GENEFlowComponentFactory factory) throws Exception
        {
                LifeStandard.setFactory(factory);
                Context context = factory.getContextNamed(factory.getRootContextName());
                LifeStandard.setRootContext(context);
                LifeStandard.initDBType();
                // the resource center that the pages and labels read
                LifeStandard.initResourceCenter(factory.getRootPath() + "commons/resource.xml");
                // LifePlatManager's per-organisation lookups read the static maps these two calls
                // fill, so they are loaded here before any request can ask for them.
                LifePlatManager.initBankDBSource();
                LifePlatManager.initBankGateway();
                
                Connection conn = null;
                try
                {
                        // One connection serves all three queries and is released once in the
                        // finally block.
                        conn = LifeDBAccess.getConnection();
                        Map appParamTable = initAppParam(conn);
                        Map errorMessageTable = initErrorMessage(conn);
                        Map sysParamTable = initSysParam(conn);
                        // An empty list goes in as the parameter-mapping argument, and the last
                        // argument is null.
                        List sysParamMap = new ArrayList();
                        LifeStandard.initialize(sysParamTable, appParamTable, errorMessageTable, sysParamMap, null);
                }
                finally
                {
                        // getConnection may throw before conn is assigned, which leaves it null;
                        // the check avoids releasing a connection that was never obtained.
                        if (conn != null)
                        {
                                LifeDBAccess.releaseConnection(conn);
                        }
                }
        }
        
        /**
         * Returns a code-to-value map; if two rows share a code, the later row's value replaces
         * the earlier one.
         */
        protected static Map initSysParam(Connection conn) throws TranFailException
        {
        	// The system-wide parameters (type 0) by code; bank parameters (type 1) are read when asked.
        	HashMap sysParamTable = new HashMap();
                List param = new ArrayList();
                param.add("0");
                // The last argument, 2, matches the two selected columns, and each result row is a
                // List in select order.
                List resultList = LifeDBAccess.queryMultipleResult(conn, SQL_SELECT_SYSPARAM, param, 2);
                for (int i = 0; i < resultList.size(); i++)
                {
                        List row = (List) resultList.get(i);
                        sysParamTable.put(row.get(0), row.get(1));
                }
                return sysParamTable;
        }
        
        /**
         * Always returns a new empty map and never touches the connection.
         */
        protected static Map initFrontSysParam(Connection conn) throws TranFailException
        {
		HashMap frontSysParamTable = new HashMap();
                return frontSysParamTable;
        }

        /**
         * Builds the language, code and value nested table from every PUB_APPPAR row, passing
         * columns 0 to 3 to LifeAppParam in select order.
         */
        protected static Map initAppParam(Connection conn) throws TranFailException
        {
                HashMap appParamTable = new HashMap();
                List resultList = LifeDBAccess.queryMultipleResult(conn, SQL_SELECT_APPPARAM, null, 4);
                for (int i = 0; i < resultList.size(); i++)
                {
                        List row = (List) resultList.get(i);
                        addAppParam(appParamTable, new LifeAppParam((String) row.get(0), (String) row.get(1), (String) row.get(2), (String) row.get(3)));
                }
                return appParamTable;
        }
        
        /**
         * @param appParamTable
         * @param param
         */
        public static void addAppParam(Map appParamTable, LifeAppParam param)
        {
                String language = param.getLanguage();
                Map languageHash;
                if (appParamTable.containsKey(language))
                {
                        languageHash = (Map) appParamTable.get(language);
                }
                else
                {
                        languageHash = new LinkedHashMap();
                        appParamTable.put(language, languageHash);
                }
                Map valueHash;
                String appParamId = param.getCode();
                if (languageHash.containsKey(appParamId))
                {
                        valueHash = (Map) languageHash.get(appParamId);
                }
                else
                {
                        valueHash = new LinkedHashMap();
                        languageHash.put(appParamId, valueHash);
                }
                valueHash.put(param.getValue(), param);
        }
        /**
         * A level column that does not parse as an int throws an unchecked NumberFormatException,
         * which aborts the whole load even though only TranFailException is declared.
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
                // Code E001 with language zh gives the key "E001-zh"; String.valueOf turns a null
                // code into "null". A repeated key replaces the earlier entry.
                String key = new StringBuilder(String.valueOf(errInfo.getErrorCode())).append('-').append(errInfo.getLanguage()).toString();
                errorMessageTable.put(key, errInfo);
        }
        
        /**
         * @throws TranFailException
         */
        public static synchronized void syncApppar() throws TranFailException
        {
                Connection conn = null;
                try
                {
                        conn = LifeDBAccess.getConnection();
                        Map appParamTable = initAppParam(conn);
                        LifeStandard.syncApppar(appParamTable);
                }
                finally
                {
                        // Unlike initialize, there is no null check here, so a failed
                        // getConnection still passes a null conn to releaseConnection.
                        LifeDBAccess.releaseConnection(conn);
                }
        }
        
        /**
         * @throws TranFailException
         */
        public static synchronized void syncErrorInfo() throws TranFailException
        {
                Connection conn = null;
                try
                {
                        conn = LifeDBAccess.getConnection();
                        Map errorMessageTable = initErrorMessage(conn);
                        LifeStandard.syncError(errorMessageTable);
                }
                finally
                {
                        LifeDBAccess.releaseConnection(conn);
                }
        }

        /**
         * Returns a new empty Vector without querying the connection.
         */
        protected static List initSysParamMap(Connection conn) throws TranFailException 
        {
        	List sysParamList = new Vector();
            return sysParamList;
        }
        
        /**
         * reload sysparam from database and apply to core engine
         * @throws TranFailException
         */
        public static synchronized void syncSycApppar() throws TranFailException
        {
            Connection conn = null;
            try
            {
                    conn = LifeDBAccess.getConnection();
                    Map sysParamTable = initSysParam(conn);
                    LifeStandard.syncSysAppparMap(sysParamTable);
            }
            finally
            {
                    LifeDBAccess.releaseConnection(conn);
            }
        }

        /**
         * Returns a new empty Hashtable without querying the connection.
         */
        protected static Map initPlatFormDomain(Connection conn) throws TranFailException
        {
        	Hashtable platDomainTable = new Hashtable();
                return platDomainTable;
        }
}
