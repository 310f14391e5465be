/*
 * Gathers shared constants: database type codes, context and session field keys, settings names,
 * default codes and preset exception objects. Most are final, but several static fields are plain
 * and can be reassigned while running. Such a change affects every user of the class in the same
 * class loader.
 */
package com.aldarex.life.base;

import com.aldarex.gene.session.SessionException;
import com.aldarex.life.exception.DownloadFileNotFoundException;
import com.aldarex.life.exception.DuplicateSubmitException;
import com.aldarex.life.exception.TranFailException;

public class LifeConstants {
	/**
	 * The private constructor keeps the class from being instantiated, so its members are used
	 * statically.
	 */
	private LifeConstants() {
	}

	/**
	 * Codes for the supported database kinds; DB_TYPE holds one of them.
	 */
	public static final int DB_TYPE_ORACLE = 1;
	public static final int DB_TYPE_DB2 = 2;
	public static final int DB_TYPE_SYBASE = 3;
	public static final int DB_TYPE_MYSQL = 4;

	/**
	 * Not final, so it can be switched to another code after startup; it starts as DB_TYPE_MYSQL
	 * (4).
	 */
	public static int DB_TYPE = DB_TYPE_MYSQL;

	public static final String ACTION_POSTFIX = ".do";

	public static final String DEFAULT_ERROR_CODE = "EBLN0000";
	public static final String DEFAULT_DATASOURCE = "ebank_ds";
	public static final String DEFAULT_ERROR_PAGE = "error_default.jsp";

	/**
	 * DEFAULT_LANGUAGE and ZH_CN hold the same string; GetCreditTradeTimeList falls back to ZH_CN
	 * when no language can be read.
	 */
	public static final String DEFAULT_LANGUAGE = "ZH_CN";
	public static final String ZH_CN = "ZH_CN";

	public static final String DEFAULT_CURRENCY_TYPE = "CNY";

	/**
	 * Unlike its neighbours this key is not final, so an assignment elsewhere changes the key that
	 * every caller reads.
	 */
	public static String FIELD_PROC_RESULT = "procRetCode";

	public static final String PROCEDURE_SERVICE_NAME = "JDBCProcedure";
	public static final String FTP_SERVICE_NAME = "FtpService";

	/**
	 * LifeAction.handleException stores failures under this same string, "GENEException".
	 */
	public static final String FIELD_EXCEPTION = "GENEException";

	public static final String FIELD_LANGUAGE = "session_language";
	public static final String FIELD_USER_ID = "session_customerId";
	public static final String FIELD_USER_IP = "session_userRemoteIP";
	public static final String FIELD_USER_MAC = "session_userRemoteMAC";
	public static final String FIELD_USER_AGENT = "session_userRemoteAgent";
	public static final String HTTP_SESSIONID = "http_sessionId";
	public static final String FIELD_LAST_REQUESTID = "session_lastRequestID";

	/**
	 * These two keys and TRAN_VERIFICATION_IMAGE are non-final and can be reassigned.
	 */
	public static String FIELD_SUBMIT_TIMESTAMP = "submitTimestamp";
	public static String LIST_SUBMIT_TIMESTAMP = "timestampList";

	public static String TRAN_VERIFICATION_IMAGE = "image";

	public static final String SETTINGS_ROOT = "LifeSettings";
	public static final String SETTINGS_BANK = "BankSettings";
	public static final String SETTINGS_DB_TYPE = "DBType";
	public static final String SETTINGS_SCRIPT_FILTER = "enableScriptFilter";
	public static final String SETTINGS_DOWNLOAD_ROOT = "tempDownloadDir";
	public static final String SETTINGS_FILE_ROOT = "fileRootPath";
	public static final String TODELETE_FILE_DOWNLOAD_ROOT = "toDeleteDownloadDir";
	public static final String SETTINGS_FILE_DOWNLOAD_ROOT = "fileDownloadPath";
	public static final String SETTINGS_DOWNLOAD_ROOT_FTP = "ftpDownloadDir";

	/**
	 * Each is a single instance created when the class loads, so its stack trace comes from
	 * initialization rather than from where it is thrown. Anything changed on one of them is
	 * shared by every thrower.
	 */
	public static final SessionException EXCEPTION_SESSION_TIMEOUT = new SessionException();
	public static final TranFailException EXCEPTION_INVALID_PRIVILEGE = new TranFailException("EBLN0005", "交易权限不足", false);
	public static final TranFailException EXCEPTION_INVALID_FORMDATA = new TranFailException("EBLN5005", "数据验证失败");
	public static final DuplicateSubmitException EXCEPTION_DUPLICATE_SUBMIT = new DuplicateSubmitException();
	public static final DownloadFileNotFoundException EXCEPTION_FILE_NOT_FOUND = new DownloadFileNotFoundException();

	public static final String FIELD_DYNAMIC_DATA = "session_dynamicData";

	public static final String TRANSFER_CONFIRM_CODE = "transferConfirmCode";
	public static final String TRANSFER_RECACCOUNT = "recAccount";
	public static final String TRANSFER_RECACCOUNT_NAME = "recAccountName";
	public static final String TRANSFER_PAY_AMOUNT = "payAmount";
	public static final String TRANSFER_PAY_ACCOUNT = "payAccount";

	public static final String FIELD_DOWNLOAD_FILE = "downloadFile";
	public static final String FIELD_DOWNLOAD_PATH = "downloadPath";

	public static final String INPUT_VIEW_KEY = "GENE_INPUTVIEW";
	public static final String INPUT_ERROR_KEY = "GENE_INPUTERROR";

	public static final String ATTR_APP_PARAMS = "appParams";
	public static final String ATTR_SYS_PARAMS = "sysParams";
	public static final String ATTR_SETTINGS = "settings";

	/**
	 * These are method names held as plain strings; renaming a target method does not change these
	 * values.
	 */
	public static final String SET_ATTR_METHOD = "setAttributes";
	public static final String SET_INPUT_METHOD = "setInput";
	public static final String DO_VALIDATION_METHOD = "validateStringValue";

	/**
	 * Each capitalized constant holds a name string, while the lowercase field of the same name
	 * starts empty and can be reassigned.
	 */
	public static final String DynamicIp = "dynamicIp";
	public static String dynamicIp = "";
	public static final String DynamicPort = "dynamicPort";
	public static String dynamicPort = "";
	public static final String DynamicKey = "dynamicKey";
	public static String dynamicKey = "";

	public static final String ISO8583 = "ISO8583";
	public static final String VARIOUS_STRING_FORMAT = "VariousStringFormat";

	public static final String SESSION_ISSIGN = "session_isSign";
	public static final String SETTINGS_APP_TYPE = "appType";
	public static final String SYSTEM_CODE = "EB";

	public static final String LINK_BUSINESSCODE = "linkBusinessCode";

	public static final String SRC_CHANNEL = "srcChannel";
	public static final String SYN_CACHE_FLAG = "synCacheSessionData";
	public static final String JRB_CHANNEL_FLAG = "JRB";
	public static final String WINDOWISID_MAP = "windowsID_map";
	public static final String KICK_OUT_FLAG = "sessionKickoutFlag";

	/**
	 * Success is "0" and failure "1", held as strings rather than booleans; both fields can be
	 * reassigned.
	 */
	public static String FIELD_SUCC_FLAG_TRUE = "0";
	public static String FIELD_SUCC_FLAG_FALSE = "1";

	public static final String SESSION_KEY	= "SESSION_KEY";

	public static String FIELD_CERT_DN = "certDN";
	public static String FIELD_CERT_SERIALNUM = "certSN";
	
	/**
	 * A non-final flag that defaults to true; changing it affects the whole class loader.
	 */
	public static boolean PRODUCT_MODE = true;
	
	public static final String SETTINGS_DATA_SYNC = "dataSyncControl";
	
	public static final String OP_INPUT_KCOLL_ID = "flowOpKcollId";
	
	/**
	 * Unlike the session_ keys above, this customer key is non-final.
	 */
	public static String FIELD_CUSTOMER_ID = "cbCustomerId";
	
	public static final String SETTINGS_CERT_TYPE = "appCertType";
	
	public static final String LIFE_TOKEN_FLAG = "LIFE_TOKEN";

	/**
	 * This name starts lowercase ("sftpService"), while FTP_SERVICE_NAME is "FtpService", so the
	 * two must not be treated as the same pattern.
	 */
	public static final String SFTP_SERVICE_NAME = "sftpService";
	
	public static final String DOWNLOAD_FLAF_TYPE = "downLoadType";
}
