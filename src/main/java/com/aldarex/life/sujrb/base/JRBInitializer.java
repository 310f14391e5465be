/*
 * Sets up the application at startup: after the parent initializer runs, it prepares the bank data
 * source and gateway, opens one database connection and registers this package's logon entry
 * config, access control and action logger. It then loads the business table, system menu, LOAF
 * form mappings and their MAC columns, private questions, form validation rules, cache content
 * list, white list and message settings, in that order. Each result goes to PBStandard or to its
 * provider. The business table, private questions and white list are built as empty collections
 * here. Any exception is logged and rethrown, and the connection is released in the finally block.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeBusinessInfo;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeInitializer;
import com.aldarex.life.base.LifePlatManager;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.base.logon.LifeLogonManager;
import com.aldarex.life.controller.LifeAccessCenter;
import com.aldarex.life.formValidation.FormValidationProvider;
import com.aldarex.life.loaf.DataMappingProvider;
import com.aldarex.life.log.LifeActionLoggerFactory;
import com.aldarex.life.message.MessageFormatter;
import com.aldarex.life.sujrb.cacheConfig.CacheContentConfigXMLReader;
import com.aldarex.life.sujrb.log.PBActionLogger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class JRBInitializer extends LifeInitializer{
	/**
	 * Joined to the root path from LifeStandard.getRootPath() and handed to
	 * DataMappingProvider.initTableConfig.
	 */
	private static final String LOAF_FILE_LOCATION = "/WEB-INF/LOAFConfig.xml";
	/**
	 * Joined to the root path and read by FormValidationProvider, which
	 * PBAccessControl.checkFormValidation later queries per MVC name.
	 */
	private static final String VALIDATION_FILE_LOCATION = "/WEB-INF/FormValidation.xml";
	private static final String INTERFACE_CONFIG_FILE_LOCATION = "/WEB-INF/InterfaceConfigs.xml";	
	private static final String SENDMSG_FILE_LOCATION = "WEB-INF/messageConfig.xml";
	private static final String SQL_SELECT_BUSSINESSINFO = "SELECT BDF_BSNCODE, BDF_NAME FROM PB_BSNDEF";
	private static final String SQL_SELECT_BSN_LINK = "SELECT BLK_BSNCODE,BLK_LINKBSN FROM PB_BSNLINK";
	private static final String SQL_SELECT_PRIVATE_QUESTION = "SELECT PQT_NO,PQT_QUESTION FROM PB_PRIVATE_QUESTION";	
	private static final String SQL_WHILTE_LIST = "SELECT WHI_LOGONID FROM PB_WHITE_LIST";
	private static final String MVC_CONFIG_FILE_LOCATION = "/mvcs";	
	/**
	 * Joined to the root path and parsed by CacheContentConfigXMLReader into the list given to
	 * PBStandard.initializeCacheContent.
	 */
	private static final String CACHE_CONFIG_LOCATION = "/WEB-INF/CacheContentConfig.xml";
      

    /**
     * 初始化管理器。
     */
    @Override
    public void initialize(GENEFlowComponentFactory factory) throws Exception {
    	
    	// Declared outside the try so the finally block can release it; it is still null if a step
    	// before getConnection throws, and the release call then receives null.
    	Connection connect = null;
    	try {
            // Parent initialization runs before anything here reads the root path or opens a
            // connection.
            super.initialize(factory);
            
            String rootPath = LifeStandard.getRootPath();
            
            //初始化数据源
            String dataSourceLocation = rootPath + TEntity.databasePath;
            
            // The data source is set up before LifeDBAccess.getConnection below is asked for a
            // connection.
            initDataSource(dataSourceLocation);
            
            //初始化网关
            String gateWaylocation = rootPath + TEntity.gateWayPath;
            initGateWay(gateWaylocation);

            //获得数据库连接
            connect = LifeDBAccess.getConnection();

            //初始化日志记录器、会话条目配置、访问控制、访问日志记录
            LifeLogonManager.initialize(new PBLogonEntryConfig());
            // Registers the access checks in PBAccessControl, which the controller then runs on
            // each request.
            LifeAccessCenter.initialize(new PBAccessControl());
            LifeActionLoggerFactory.initialize(new PBActionLogger());

            //初始化交易码和交易名字的对应表
            Map businessTable = initBusinessInfo(connect);
            // initBusinessInfo returns a new empty Hashtable, so PBStandard starts with no
            // code-to-name entries.
            PBStandard.initialize(businessTable);

            //初始化系统菜单
            PBMenuTree.initialize(rootPath);

            //初始化输入输出相应的FORM对象的映射配置
            DataMappingProvider.initTableConfig(rootPath + LOAF_FILE_LOCATION);
            // the MAC columns of the LOAF tables, read by LoafMacUtil (Add/CheckMacLoafAction)
            com.aldarex.life.util.LoafMacUtil.initMac("WEB-INF/LOAFMacConfig.xml");

            //初始化密码问题规则
            Map privateQuestion = initPrivateQuestion(connect);
            // Like the business table, the private question map passed on is empty.
            PBStandard.initPrivateQuestion(privateQuestion);

            //初始化表单元素验证规则
            FormValidationProvider.initTableConfig(rootPath + VALIDATION_FILE_LOCATION);
            
            //初始化Cache的文件
            List cacheFiles = CacheContentConfigXMLReader.readCacheContent(rootPath + CACHE_CONFIG_LOCATION);
            // The list read from the cache XML goes to PBStandard unchanged.
            PBStandard.initializeCacheContent(cacheFiles);

            // 初始化白名单
            List lifeLockList= initWhiteList(connect);
            // initWhiteList returns a new empty ArrayList, so PBStandard receives an empty white
            // list.
            PBStandard.initWhiteList(lifeLockList);   
   
            //初始化短信发送的参数
            MessageFormatter.initMessageConfig(rootPath + SENDMSG_FILE_LOCATION);


        } catch (Exception e) {
            // The original exception is rethrown unchanged after logging, so the caller still sees
            // why startup failed; the finally block runs either way.
            Trace.logError("LifeAction", "初始化信息失败", e);
            throw e;
        } finally {
            // Runs on success and on failure, so the one connection taken above is handed back in
            // both cases.
            LifeDBAccess.releaseConnection(connect);
        }
    }
    
     /**
	  * 初始化数据源
	  * @param filepath
	  */
	 private void initDataSource(String filepath)
	 {
  		 LifePlatManager.initBankDBSource();
	 }
   
	 /**
	  * 初始化网关
	  * @param filepath
	  */
	private void initGateWay(String filepath)
	{
		LifePlatManager.initBankGateway();		
	}   
    /**
     * 返回交易码与名字的映射表（当前为空表）。
     * @return Map
     * @param connect Connection
     */
    private static Map initBusinessInfo(Connection connect) throws GENEException {

        // Hashtable rejects null keys and null values, so any entry stored in this table must be
        // non-null.
        Map businessTable = new Hashtable();
        
		return businessTable;
    }


    /**
     * 联动交易映射表的初始化，当前不做处理。
     * @param connect Connection
     */
    private static void initBusinessLink(Connection connect) throws GENEException {

    }


    /**
     * 交易信息的插入，当前不做处理。
     * @param businessTable Map
     * @param bsnInfo LifeBusinessInfo
     */
    private static void addBusinessInfo(Map businessTable, LifeBusinessInfo bsnInfo) {

    }


    /**
     * 返回密码问题表（当前为空表）。
     * @param connect Connection
     */
    private static Map initPrivateQuestion(Connection connect) throws GENEException {

		// Hashtable here as well, so null questions or numbers cannot be stored.
		Map questionTable = new Hashtable();
		
		return questionTable; 

    }

	/**
	 * 读取白名单（当前为空列表）
	 * @param linkManagerConnect
	 * @return
	 * @throws GENEException
	 */
	private static List initWhiteList(Connection linkManagerConnect) throws GENEException {
				// A fresh list is returned on each call, so callers do not share it with one
				// another.
				List whiteList = new ArrayList();
		
		return whiteList;
	}
}
