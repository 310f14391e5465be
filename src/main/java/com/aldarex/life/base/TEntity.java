/*
 * Holds the program's shared names as public static fields with no instance state: string keys for
 * session, request and cache maps, property file paths, channel and request-app codes, ready-made
 * XML error bodies, prebuilt TranFailException objects, and three key lists. The lists are filled
 * by static blocks that run in textual order when the class is first initialized. Because the
 * fields are not final they are not compile-time constants, so a static block sees only fields
 * declared above it, which is why the blocks come last.
 */
package com.aldarex.life.base;

import com.aldarex.life.exception.TranFailException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: TEntity.java
 * @Package: com.aldarex.life.base
 */
public class TEntity implements Serializable{
	/**
	 * 后台服务器
	 */
	public static String autoTaskServerAddress = "autoTaskServerAddress";
	/**
	 * 平台-后台服务器地址
	 */
	public static String PlatBizServerAddress = "PlatBizServerAddress";
	/**
	 * 数据源名称
	 */
	public static String dataSourceName = "dataSourceName";
	/**
	 * 数据源
	 */
	public static String dataSource = "ebank_ds";
	/**
	 * sessionid
	 */
	public static String sessionIdFieldName = "sessionId";
	/**
	 * 银行id，通过银行id判断调用那个渠道
	 */
	public static String bankIdFieldName = "bankId";
	/**
	 * appKeyFieldname：渠道id
	 * queryStringFieldname：其他数据（url拼接字符串）
	 */
	public static String appKeyFieldname = "appKey";
	/**
	 * 客户端得ip地址
	 */
	public static String CLIENTIP = "clientIp";
	/**
	 * 客户端得mac地址
	 */
	public static String CLIENTMAC = "ipMac";
	/**
	 * 客户端得操作系统类型
	 */
	public static String WINDOWSTYPE = "windowsType";
	
	public static String queryStringFieldname = "queryString";
	
	public static String uriFieldname = "uri";
	/**
	 * channel 渠道
	 */
	public static String channelFieldname = "channel";
	/**
	 * 客户标识
	 */
	public static String customerIdFieldname = "customerId";
	/**
	 * 用户Id
	 */
	public static String userIdFieldname = "userId";
	/**
	 * 客户姓名
	 */
	public static String userNameFieldname = "userName";
	/**
	 * 核心系统客户号
	 */
	public static String customerHostNoFieldname = "session_customerHostNo";
	/**
	 * 手机银行 存储对象 key值，请求request与sessionKey相同
	 */
	public static String customerName = "customerName";
	/**
	 * Like customerName, each value equals its field name, e.g. mobileNo holds "mobileNo";
	 * language holds the same string that MVCEntity.language starts with.
	 */
	public static String hostCustNo = "hostCustNo";
	public static String mobileNo = "mobileNo";
	public static String openNode = "openNode";
	public static String signNo = "signNo";
	public static String language = "language";
	public static String session_signOpenNode = "session_signOpenNode";
	public static String customerAlias = "customerAlias";
	public static String customerSex = "customerSex";
	public static String certType = "certType";
	public static String certNo = "certNo";
	/*
	 * 手机平台接口业务层返回报文总字段名
	 */
	public static String platReturnMesFieldname = "platReturnMes";
	/**
	 * 
	 * 请求的方法
	 */
	public static String requestMethod = "reqMethod";
	/**
	 * memcached配置文件路径
	 */
	public static String memcachedPath = "/properties/memcached.properties";
	/**
	 * 数据库源配置文件路径
	 */
	public static String databasePath = "/properties/dataSource.properties";
	/**
	 * dubbogateway配置文件路径
	 */
	public static String gateWayPath = "/properties/gateWay.properties";
	/**
	 * 渠道 直连平台
	 */
	public static String JRBChannel = "05";
	/**
	 * 渠道 直连核心
	 */
	public static String CBChannel = "03";
	/**
	 * 渠道 信贷
	 */
	public static String IMChannel = "01";
	
	public static String IS_LOGIN = "isLogin";
	
	/**
	 * These are the literal strings "yes" and "no", compared as strings, so any other value
	 * matches neither.
	 */
	public static String isSign_OK = "yes";
	
	public static String isSign_NO = "no";
	
	/**
	 * 返回报文的格式
	 */
	public static String responseFormat = "format";
	/**
	 * json格式
	 */
	public static String JSON = "JSON";
	/**
	 * xml格式
	 */
	public static String XML = "XML";
	
	/**
	 * These keys equal the element names ec, em and cd used in the errorMsg XML bodies below.
	 */
	public static String json_ec = "ec";
	
	public static String json_em = "em";
	
	public static String json_cd = "cd";
	
	public static String PARA_REQ_MAP = "para_req_map";
	/**
	 * 渠道号 总行信贷
	 */
	public static String REQ_APP_CB = "CB";
	/**
	 * 渠道号 总行平台
	 */
	public static String REQ_APP_JRB = "JRB";
	/**
	 * 渠道号 信贷
	 */
	public static String REQ_APP_IM = "IM";
	/**
	 * 渠道号 自动任务
	 */
	public static String REQ_APP_AT = "AT";
	
	/**
	 * Each errorMsg is one fixed XML document whose root holds ec, em and an empty cd; the ec code
	 * is one below the field suffix, so errorMsg_001 carries err000 and errorMsg_005 carries
	 * err004.
	 */
	public static String errorMsg_001 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
										"<root>" +
										"<ec>err000</ec><em>系统错误</em>" +
										"<cd></cd>" +
										"</root>";
	
	public static String errorMsg_002 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
										"<root>" +
										"<ec>err001</ec><em>连接服务平台失败</em>" +
										"<cd></cd>" +
										"</root>";
	
	
	public static String errorMsg_003 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
										"<root>" +
										"<ec>err002</ec><em>不支持的客户端编码集</em>" +
										"<cd></cd>" +
										"</root>";
	
	/**
	 * Same em text as errorMsg_001 but with ec err003, so the two can be told apart only by code.
	 */
	public static String errorMsg_004 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
										"<root>" +
										"<ec>err003</ec><em>系统错误</em>" +
										"<cd></cd>" +
										"</root>";
	
	public static String errorMsg_005 = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+
										"<root>" +
										"<ec>err004</ec><em>程序异常</em>" +
										"<cd></cd>" +
										"</root>";
	/**
	 * 储存返回值
	 */
	public static String BSN_DATA_MAP = "bsnDataMap";
	/**
	 * 是否修改memcached的缓存或session
	 */
	public static String MODIFY_CACHE_OR_SESSION_FALG = "modifyCacheOrSessionFlag";
	/**
	 * session级数据异常
	 */
	public static TranFailException MVC_SESSION_EXCEPTION = new TranFailException("EBLN9001", "交易session级数据异常");
	/**
	 * 客户端数据异常
	 */
	public static TranFailException MVC_ERROR_EXCEPTION = new TranFailException("EBLN9002", "客户端数据异常");
	
	public static TranFailException PLAT_ERROR_EXCEPTION = new TranFailException("EBLN9006", "服务平台返回信息异常");
	
	/**
	 * BIZ_EXCEPTION_TRAN and BIZ_EXCEPTION_MEMCACHED share the code err001 and differ only in
	 * message, while the EBLN codes above are distinct; each field is one object made at class
	 * initialization, so every throw of that field reuses the same instance.
	 */
	public static TranFailException BIZ_EXCEPTION_TRAN = new TranFailException("err001", "biz交易执行系统错误");
	
	public static TranFailException BIZ_EXCEPTION_MEMCACHED = new TranFailException("err001", "memcached服务端不能连通");
	/**
	 * 这个是Map中值存的名字
	 */
	public static String cacheField = "cacheField";
	/**
	 * 登录用户账号
	 */
	public static String LOGIN_ID = "logonId";
	/**
	 * REGIONS_IDS and the keys below match MVCEntity property names, e.g. regionIds and
	 * session_orgCode, but only some of them appear in PB_SESSION_LIST.
	 */
	public static String REGIONS_IDS = "regionIds";
	/**
	 * 登录用户姓名
	 */
	public static String USER_NAME = "userName";
	/**
	 * 用户所属机构
	 */
	public static String USER_BELONGS_BRANCH = "userBelongsBranch";
	/**
	 * 用户所属机构ID
	 */
	public static String USER_BRANCH_ID = "userBranchId";
	/**
	 * 用户所属机构NAME
	 */
	public static String BRANCHNAME = "branchName";
	/**
	 * 用户联系方式
	 */
	public static String USER_PHONE = "userPhone";
	/**
	 * 用户角色ID
	 */
	public static String ROLE_ID = "roleId";
	/**
	 * 用户角色type
	 */
	public static String ROLE_TYPE = "roleType";
	
	public static String USER_ID = "userId";
	
	public static String COR_ORECODE = "session_orgCode";
	public static String CLASSNO = "classNo";
	
	/**
	 * 总行平台存储到session的值列表
	 */
	public static ArrayList<String> PB_SESSION_LIST = new ArrayList<String>(); 
	
	static{
		// Explicit indexes 0 to 7 fix the order: sessionId first, then the login fields, with
		// branchName last; roleType, userId, regionIds and classNo are not included.
		// ArrayList.add(index, value) needs index <= size, so an index skipped or out of sequence
		// throws IndexOutOfBoundsException and fails class initialization.
		PB_SESSION_LIST.add(0, sessionIdFieldName);
		
		
		PB_SESSION_LIST.add(1, LOGIN_ID);
		PB_SESSION_LIST.add(2, USER_NAME);
		PB_SESSION_LIST.add(3, USER_BELONGS_BRANCH);
		PB_SESSION_LIST.add(4, USER_BRANCH_ID);
		PB_SESSION_LIST.add(5, USER_PHONE);
		PB_SESSION_LIST.add(6, ROLE_ID);
		
		PB_SESSION_LIST.add(7, BRANCHNAME);
	}
	/**
	 * 总行信贷存储到session的值列表
	 */
	public static ArrayList<String> CB_SESSION_LIST = new ArrayList<String>(); 
	static{
		// Holds 25 keys at indexes 0 to 24, mixing values of the constants above with string
		// literals; the same index rule as PB_SESSION_LIST applies.
		CB_SESSION_LIST.add(0, bankIdFieldName);
		
		CB_SESSION_LIST.add(1, channelFieldname);
		CB_SESSION_LIST.add(2, customerIdFieldname);
		CB_SESSION_LIST.add(3, userIdFieldname);
		CB_SESSION_LIST.add(4, "customerNameCN");
		// This literal is customerHostNo without a prefix, not the session_customerHostNo value of
		// customerHostNoFieldname.
		CB_SESSION_LIST.add(5, "customerHostNo");
		CB_SESSION_LIST.add(6, "custLevel");
		CB_SESSION_LIST.add(7, "custFlag");
		CB_SESSION_LIST.add(8, "groupFlag");
		CB_SESSION_LIST.add(9, "manageFlag");
		CB_SESSION_LIST.add(10, "consoleType");
		
		CB_SESSION_LIST.add(11, "openNode");
		CB_SESSION_LIST.add(12, "bsnNode");
		CB_SESSION_LIST.add(13, "orgCode");
		CB_SESSION_LIST.add(14, userNameFieldname);
		CB_SESSION_LIST.add(15, "userRight");
		CB_SESSION_LIST.add(16, "authLevel");
		CB_SESSION_LIST.add(17, "isSuperMaker");
		CB_SESSION_LIST.add(18, "verifyType");
		CB_SESSION_LIST.add(19, "iUserBSNList");
		CB_SESSION_LIST.add(20, "iAccountCstList");
		CB_SESSION_LIST.add(21, "iAccountOperList");
		CB_SESSION_LIST.add(22, "businessCodeTable");
		CB_SESSION_LIST.add(23, "certSN");
		CB_SESSION_LIST.add(24, "certDN");
		
	}
	/**
	 * 存储总行平台的request的key
	 */
	public static ArrayList<String> PB_REQUEST_FILTER = new ArrayList<String>();
	
	static{
		// Three request keys in order: channel, dataSourceName and bankId; the middle one is the
		// key string dataSourceName, not the ebank_ds value held by dataSource.
		PB_REQUEST_FILTER.add(0, channelFieldname);
		PB_REQUEST_FILTER.add(1, dataSourceName);
		PB_REQUEST_FILTER.add(2, bankIdFieldName);
	}
}
