/*
 * Collects shared string constants: names of context and session data fields, account kind and
 * account status codes, a business code, a certificate state, and codes for user editions and
 * logon types. The class only declares public static final String values. Any code comparing or
 * looking up by these strings depends on the exact text, so changing a value changes every key or
 * code read through the constant. The user edition codes are two digits and the logon type codes
 * are one digit, so the two groups are separate value sets even where the names line up.
 */
package com.aldarex.life.perplat.base;

/**
 * Peribank 常量定义类
 */
public class PBConstants {

	/**
	 * 会话超时标识
	 */
	public static final String FIELD_SESSION_TIMEOUT = "session_timeout";
	/**
	 * 综合签约信息域
	 */
	public static final String FIELD_ICOLL_CARD_INFO = "iCardInfo";
	/**
	 * 综合客户账户信息域
	 */
	public static final String FIELD_ICOLL_ACCOUNT_INFO = "iAccountInfo";
	/**
	 * 综合客户客户编号域
	 */
	public static final String FIELD_ICOLL_CUSTOMERID = "customerId";
	/**
	 * 综合客户默认账户账号
	 */
	public static final String FIELD_ICOLL_ACCOUNT_NO = "session_accountNo";
	/**
	 * 综合客户默认账户账户类型
	 */
	public static final String FIELD_ICOLL_ACCOUNT_TYPE = "session_accountType";
	/**
	 * 综合客户默认账户开户机构
	 */
	public static final String FIELD_ICOLL_ACCOUNT_OPENNODE = "session_accountOpenNode";
	/**
	 * 报文保密标识
	 */
	public static final String FIELD_ACCOUNT_PROTECTION = "session_accountProtection";
	/**
	 * 快捷菜单信息
	 */
	public static final String FIELD_ICOLL_QUICK_MENU = "iQuickMenu";

	/**
	 * 会话标识，key值
	 */
	public static final String FIELD_SESSION_ID = "sessionId";
	/**
	 * 用户类型
	 */
	public static final String FIELD_CUSTOMER_TYPE = "session_customerType";
	/**
	 * 客户证件号
	 */
	public static final String FIELD_CUSTOMER_ID = "session_customerId";
	/**
	 * 客户名称
	 */
	public static final String FIELD_CUSTOMER_NAME = "session_customerNameCN";
	/**
	 * 客户IP地址
	 */
	public static final String FIELD_USER_IP = "session_userRemoteIP";
	/**
	 * 错误标识
	 */
	public static final String FIELD_ERROR = "GENEException";
	/**
	 * 错误代码
	 */
	public static final String FIELD_ERROR_CODE = "errorCode";
	/**
	 * 数据库连接句柄名称
	 */
	public static final String FIELD_JDBC_RESOURCE = "JDBCResourceName";
	/**
	 * 快捷菜单表名
	 */
	public static final String FIELD_TABLE = "menuTable";
	/**
	 * 业务码域
	 */
	public static final String FIELD_BUSINESS_CODE = "currentBusinessCode";
	/**
	 * 业务码表名
	 */
	public static final String FIELD_BUSINESS_TABLE = "businessCodeTable";
	/**
	 * 菜单业务码表名
	 */
	public static final String FIELD_MENU_BUSINESS_TABLE = "menuBusinessCodeTable";
	/**
	 * 是否已登录标识域
	 */
	public static final String FIELD_LOGON_FLAG = "session_logonFlag";
	/**
	 * 登录方式
	 */
	public static final String FIELD_LOGON_TYPE = "logonType";

	/**
	 * 活期账户码
	 */
	public static final String ACC_CURRENT = "010";
	/**
	 * 定期存款
	 */
	public static final String ACC_FIXED = "210";
	/**
	 * 通知存款
	 */
	public static final String ACC_NOTICE = "041";
	/**
	 * 卡标示 01
	 */
	public static final String CARD_FLAG="01";
	/**
	 * 账户状态为：00 正常
	 */
	public static final String ACCOUNT_FLAG = "00";
	/**
	 * 账户状态为：02 异常账户
	 */
	public static final String CACCOUNT_FLAG = "02";

	/**
	 * 申请业务码
	 */
	public static final String APPLYBUSINESSCODE = "GW0601";
	/**
	 * 证书有效状态
	 */
	public static final String CERT_ACTIVE_STATE = "4";



	/**
	 * 专业版
	 */
	public static final String PRO_USER = "10";
	/**
	 * 基础版
	 */
	public static final String BASIC_USER = "01";
	/**
	 * 支付版 20
	 */
	public static final String PAY_USER = "20";

	/**
	 * Credit user edition code, a two-digit value in the same group as PRO_USER, BASIC_USER and
	 * PAY_USER; it differs from LOGON_TYPE_CREDIT, whose value is '3'.
	 */
	public static final String CREDIT_USER = "30";

	/**
	 * Same text as ACCOUNT_FLAG, and BASIC_USER has the same text as CARD_FLAG, so a value of '00'
	 * or '01' only has meaning once you know which group it is checked against.
	 */
	public static final String CARD_USER = "00";
	
	/**
	 * 用户登录方式为：基础版登录
	 */
	public static final String LOGON_TYPE_BASIC = "0";
	/**
	 * 用户登录方式为：专业版登录
	 */
	public static final String LOGON_TYPE_PRO = "1";
	/**
	 * 用户登录方式为：支付版登录
	 */
	public static final String LOGON_TYPE_PAY = "2";
	/**
	 * 用户登录方式为：信用版登录
	 */
	public static final String LOGON_TYPE_CREDIT = "3";

	/**
	 * Suffix that starts with a dot, so appending it to a base name gives a name such as
	 * 'base.mvc.json'.
	 */
	public static final String MVC_CONFIG_FIEL_PST_FIX = ".mvc.json";

	/**
	 * Like the other keys here, its value is the name under which data is stored, not the data
	 * itself.
	 */
	public static final String VERIFY_DATA="verifyData";
	
	public static final String WINDOWIS_KEY="windowId";
	
	/**
	 * Its value 'windowsID_map' differs from the 'windowId' key above, so the two constants
	 * address different fields.
	 */
	public static final String WINDOWISID_MAP="windowsID_map";
	
	/**
	 * Key name; any lookup must use this exact text, including its case.
	 */
	public static final String OPERATION_KEY="operationKey";
	
	/**
	 * 交易码
	 */
	public static final String PB_TRANCODE = "trxCode";

	/**
	 * 账户信息域 账户名称
	 */
	public static final String FIELD_ICOLL_ACCOUNT_NAME = "accountName";
	/**
	 * 账户信息域 凭证号
	 */
	public static final String FIELD_ICOLL_VOUCHER_NO = "voucherNo";
	/**
	 * 账户信息域 所有者
	 */
	public static final String FIELD_ICOLL_ACCOUNT_OWNER = "owner";
	/**
	 * 账户信息域 权利
	 */
	public static final String FIELD_ICOLL_ACCOUNT_RIGHT = "right";
	/**
	 * 账户信息域 分户账号
	 */
	public static final String FIELD_ICOLL_ACCOUNT_SUBNO = "sasbDepositNo";
	/**
	 * 账户信息域 图标
	 */
	public static final String FIELD_ICOLL_ACCOUNT_ICON = "icon";

	/**
	 * 币种
	 */
	public static final String FIELD_CURRENCY_TYPE="currencyType";
	/**
	 * 账户别名
	 */
	public static final String FIELD_ACCOUNT_ALIAS ="accountAlias";
	/**
	 * 开户机构
	 */
	public static final String FIELD_ICOLL_ACCOUNT_OPENNODE_NAME ="branchName";
	/**
	 * 账户状态
	 */
	public static final String FIELD_ACCOUNT_STATE ="accountStat";
	/**
	 * 账户签约标志
	 */
	public static final String FIELD_ICOLL_SIGN_FLAG ="signFlag";
	/**
	 * 选中账户机构代码
	 */
	public static final String FIELD_BRANCH_CODE="session_branchNo";
}
