/*
 * Shared string constants for the sujrb layer: keys for entries in the user's context data,
 * request parameter names, and coded values for bank type, transfer urgency and channel, account
 * protection, security tool type and function codes. Code reads and writes context entries through
 * these keys. A key here must therefore equal the name used wherever the same entry is set or
 * read, and changing a value splits writers from readers. The class holds only static final fields
 * and no behaviour.
 */
package com.aldarex.life.sujrb.base;

//通用常量区
public class PBConstants {
	// 用户类全局域使用的key
	public static final String FIELD_BANK_ID = "bankId";
	public static final String FIELD_APPKEY_ID = "appKey";
	public static final String FIELD_CUSTOMER_ID = "customerId";
	public static final String FIELD_SESSION_TIMEOUT = "session_timeout";
	/**
	 * PBLogonAccessController reads this entry as a Map from business code to an Integer counter.
	 * A code's presence in the map is what lets a mapped action pass the privilege check.
	 */
	public static final String FIELD_BUSINESS_TABLE = "session_businessTable"; // 存放已签约交易列表
	public static final String FIELD_SAFE_STYLE = "session_safeStyle"; // 安全工具类型
	public static final String FIELD_LOGON_TYPE = "session_logonType"; // 存放客户类型（个卡U证）
	/**
	 * PBLogonAccessController compares this entry with the client IP of each request. A missing or
	 * empty value rejects every request.
	 */
	public static final String FIELD_USER_IP = "session_userRemoteIP"; // 存放用户IP
	public static final String FIELD_PASSWD_TYPE = "passwordType"; // 存放用户登入时的密码类型
	public static final String FIELD_ICOLL_ACCOUNT_INFO = "iAccountInfo"; // 存放所有账户信息
	public static final String FIELD_ICOLL_ACCOUNT_NO = "accountNo"; // 账号
	public static final String FIELD_ICOLL_ACCOUNT_TYPE = "accountType"; // 账户类型
	public static final String FIELD_ICOLL_ACCOUNT_NAME = "accountName"; // 账户名
	public static final String FIELD_ICOLL_VOUCHER_NO = "voucherNo"; // 承兑汇票号码
	public static final String FIELD_ICOLL_ACCOUNT_OWNER = "owner"; // 是否本人拥有
	public static final String FIELD_ICOLL_ACCOUNT_RIGHT = "right"; // 转账与支付权限
	public static final String FIELD_ICOLL_ACCOUNT_SUBNO = "sasbDepositNo"; // 存款子账户号 内部使用
	public static final String FIELD_ICOLL_ACCOUNT_ICON = "icon"; // 头像
	public static final String FIELD_ICOLL_SIGN_FLAG = "signFlag"; // 签名用标识，签名用连续交易原因：F：普通流程；S：开始；M：中间；E：结束。
	public static final String FIELD_ICOLL_ACCOUNT_SECURITY = "security"; // 账户是否安全保护 1是 0否

	public static final String FIELD_ICOLL_ACCOUNT_OPENNODE = "openBranch"; // 账户开户机构
	public static final String FIELD_ICOLL_ACCOUNT_OPENNODE_NAME = "branchName";

	public static final String FIELD_BRANCH_CODE = "session_branchNo"; // 存放用户机构号
	public static final String FIELD_ICOLL_BANK_NOTICE = "iBankNotice"; // 银行公示信息
	public static final String FIELD_ICOLL_QUICK_MENU = "iQuickMenu"; // 快捷菜单列表
	public static final String FIELD_ERROR = "GENEException"; // Error
	public static final String FIELD_ERROR_CODE = "errorCode";
	public static final String FIELD_JDBC_RESOURCE = "JDBCResourceName"; // 允许用户在请求中指定的数据源名称
	public static final String FIELD_TABLE = "menuTable"; // 存放一级菜单
	/**
	 * The privilege check writes the resolved business code here. When an action has no code
	 * mapping, the check also reads this entry back as a fallback.
	 */
	public static final String FIELD_BUSINESS_CODE = "businessCode"; // 存放交易码
	public static final String FIELD_CURRENCY_TYPE = "currencyType";
	public static final String FIELD_ACCOUNT_ALIAS = "accountAlias";
	/**
	 * Two constants are declared in one statement, and the trailing comment covers both.
	 */
	public static final String FIELD_MOBILE_VERIFYCODE = "session_mobilePassword",FIELD_MOBILE_VERIFYSEQUENCE = "verifyCodeSequence"; // 手机动态验证码/序列号
	public static final String FIELD_ACCOUNT_STATE = "accountStat";

	// 最大14位(包括小数位)，不能打印分隔符
	public final static String MAX_DECIMAL_AMOUNT = "999999999999";
	
	// 行内外标志
	public final static String BANK_TYPE_INNER = "0"; // 行内
	public final static String BANK_TYPE_EXTERNAL = "1"; // 行外
	
	// 转账加急标志
	public final static String TRANSFER_TC = "TC"; // 头寸通道
	public final static String TRANSFER_YD = "YD"; // 验钞通道
	public final static String TRANSFER_NORMAL = "0"; // 普通
	public final static String TRANSFER_URGENT = "1"; // 加急  
	
	// 签约标志和姓名分隔符
	public final static String SIGN_NAME_SEPARATOR = "#";
	
	/**
	 * Codes 001 to 005 in this block share values with the FC_ constants near the end of the
	 * class. For example, "001" is both FC_INNER_BANK and FC_INNER_BANK_TC, and "005" is both
	 * FC_NXY and FC_CC_PAY. A code alone therefore does not show which set it belongs to, so
	 * compare it only against the set the caller uses.
	 */
	public final static String FC_INNER_BANK = "001";//行内转账
	public final static String FC_BILL_CHANGE = "002";//银票变更
	public final static String FC_SMALL_AMOUNT = "003";//小额支付
	public final static String FC_BIG_AMOUNT = "004";//大额支付
	public final static String FC_NXY = "005";//农信银
	// 转账通道
	public final static String TRANSFER_CHANNEL_TC = "1"; // 头寸通道	后端定义
	public final static String TRANSFER_CHANNEL_DE = "3"; // 大额支付
	public final static String TRANSFER_CHANNEL_XE = "4"; // 小额支付	后端定义
	public final static String TRANSFER_CHANNEL_NXY = "5"; // 农信银	后端定义		

	// 账户保护状态
	public final static String ACCOUNT_PROTECT_FALSE = "0" ; //非账户保护;
	/**
	 * These use the same "1"/"0" encoding as the note on FIELD_ICOLL_ACCOUNT_SECURITY, so that
	 * field's value can be tested against these constants.
	 */
	public final static String ACCOUNT_PROTECT_TRUE = "1" ; //账户保护;
	
	/**
	 * The threshold is kept as a String, so it must be converted to a number before amounts are
	 * compared. For example, 60000 is above it and 30000 is below it.
	 */
	public final static String DE_XE_AMOUNT = "50000"; //大小额临界值
	
	// 安全工具类型
	public final static String SAFE_PASSWORD = "0" ; //仅密码
	public final static String SAFE_PASSWORD_AND_KEY = "1" ; //密码+口令卡
	public final static String SAFE_PASSWORD_AND_DYNAMIC_CODE = "2" ; //密码+动态口令
	public final static String SAFE_PASSWORD_AND_TOKEN = "3" ; //密码+令牌
	
/*********业务逻辑统一常量***********/
    public static final  String PB_TRANCODE                = "trxCode";
    public static final  String CACHE_SERVICE              = "CacheService";
    public static final  String PB_SERVICE_ID              = "currentServiceID";
    public static final  String OPERATION_KEY              = "operationKey";
    public static final  String JRB_KEY 				   = "jrbKey";							//判断是否调用自定义报文key
    public static final  String JRB_KEYMAP 				   = "jrbKeyMap";						//自定义报文key
    public static final  String WINDOWIS_KEY               = "windowId";                        //webWindow id    	    
    public static final  String PACKAGE_KEY                = "packageId";                    	//package id   
    public static final  String WINDOWISID_MAP             = "windowsID_map";                   //业务场景基础信息 
    public static final  String VERIFY_DATA				   = "verifyData";                      //魔块加密处理以后的数据
    public static final  String VERIFY_IMAGE			   = "verifyImage";                     //验证码
    public static final  String SMS_CODE				   = "smsCode";                     	//短信验证码
    
    public static final  String MVC_CONFIG_FIEL_PST_FIX     = ".mvc.json";
    public static final  String SYSTEM_CODE         = "PB_SYSTEM_SWITCH";      		  //系统开关 系统代码
    
	public final static String FC_INNER_BANK_TC = "001";        //行内 头寸通道
    public final static String FC_INNER_BANK_YD = "002";        //行内 验钞通道
    public final static String FC_YTC_PAY = "018";        		//代缴养老金
    public final static String FC_OUTER_BANK_TC = "003";        //行外 头寸通道
    public final static String FC_OUTER_BANK_YD = "004";        //行外 验钞通道
    public final static String FC_CC_PAY = "005";               //信用卡还款 
    public final static String FC_MD_REC = "007";               //移动存款 移动存款收款
    public final static String FC_MD_PAY = "006";               //移动存款 移动存款缴款
    public final static String CoreEncryptKey = "encryptKey"; //核心上送报文魔块加密key
    
    
    public final static String Sms_Key = "SMS_";//短信 key 前缀
}
