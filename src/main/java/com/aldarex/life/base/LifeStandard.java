/*
 * Holds process-wide state in static fields and serves lookups from it: cached system and
 * application parameter tables, an error message table, a system parameter mapping list, the
 * settings factory and the root context. Startup code is expected to call initialize, setFactory
 * and setRootContext before any getter, since the getters read those fields directly and most do
 * not check for null. The sync and reload methods later replace the cached references. Other
 * methods go straight to the database through LifeDBAccess, taking a connection and releasing it
 * in a finally block on each call. A separate group of static helpers formats the server time and
 * computes date differences.
 */
package com.aldarex.life.base;

import com.aldarex.gene.component.factory.GENEFlowComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.cache.CacheService;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.i18n.ResourceCenter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * LIFE的标准定义类。<br/>
 * 定义了应用程序中各个组件需要使用的各种接口，如 <br>
 * <ul>
 * <li>系统操作</li>
 * <li>参数(如NV, APPPARAM)的获取</li>
 * <li>配置文件的获取</li>
 * <li>属性值的获取</li>
 * <li>Context信息的获取</li>
 * <li>其他的统一提供的常用方法等</li>
 * </ul>
 * 
 * 具体请参阅方法的定义
 * 
 */
public class LifeStandard {
	/**
	 * 查询行内模块号对应表SQL
	 */
	private static final String SQL_GET_PMSBANK_NAME = "SELECT PBN_BANKNAME FROM PUB_PMSBANKNO WHERE PBN_BANKNO =?";
	/**
	 * 根据参数代码读取系统运行参数信息
	 */
	private static final String SQL_GET_SYS_PARAM = "SELECT SPR_VALUE FROM PUB_SYSPAR WHERE SPR_CODE=? AND SPR_BANKID=? AND SPR_TYPE='1'";
	/**
	 * 根据参数代码和参数值读取中文显示信息
	 */
	private static final String SQL_GET_PUB_PARAM = "SELECT APR_SHOWMSG FROM PUB_APPPAR WHERE APR_CODE=? AND APR_LANGUAGE='ZH_CN' AND APR_VALUE=?";

	/**
	 * 资源中心
	 */
	protected static ResourceCenter RESOURCE_CENTER;

	/**
	 * 系统参数缓存
	 */
	protected static Map SYS_PARAM_TABLE;

	/**
	 * APP参数缓存
	 */
	protected static Map APP_PARAM_TABLE;

	/**
	 * 错误信息表缓存
	 */
	protected static Map ERROR_MESSAGE_TABLE;

	/**
	 * 系统参数对照缓存
	 */
	protected static List SYS_PARAM_MAP = new Vector();

	/**
	 * 根上下文
	 */
	private static Context ROOT_CONTEXT;

	/**
	 * 工厂
	 */
	private static GENEFlowComponentFactory FACTORY_INSTANCE;

	/**
	 * 多平台接入
	 */
	public static Map SYS_PLAT_TABLE;

	/**
	 * 发送接口
	 */
	public static Map tranSwicthMap;

	/**
	 * mvc请求到业务请求的映射
	 */
	public static Map<String, HashMap<String, String>> mvc2bizreqMap;

	/**
	 * 构造方法(不允许缺省)
	 */
	protected LifeStandard() {

	}

	/**
	 * 取得系统参数和应用参数代码表的对照信息
	 * 
	 * @param sysParamTable
	 *            系统参数代码表
	 * @param appParamTable
	 *            应用参数代码表
	 */
	public static void initialize(Map sysParamTable, Map appParamTable, Map errorMessageTable, List sysParamMp,
			Map sysPlatDomainTable) {
		// Stores the given maps and list by reference, without copying. The lookup methods below
		// read these fields directly, so this method (or the sync methods) must run before any
		// getter. Later changes the caller makes to these same map objects are seen here as well.
		SYS_PARAM_TABLE = sysParamTable;
		APP_PARAM_TABLE = appParamTable;
		ERROR_MESSAGE_TABLE = errorMessageTable;
		SYS_PARAM_MAP = sysParamMp;

		// 多平台接入
		SYS_PLAT_TABLE = sysPlatDomainTable;

	}

	/**
	 * 需要多语言支持的场合,从缓存中取得对应语言的参数表
	 * 
	 * @param language
	 * @return 对应语言的参数表
	 */
	public static Map getAppParams(final String language) {
		// The language is used as passed, like the other getters.
		return (Map) APP_PARAM_TABLE.get(language);
	}

	/**
	 * 初始化资源中心
	 * 
	 * @param filePathName
	 *            文件全路径文件名
	 */
	public static void initResourceCenter(final String filePathName) {
		try {
			// If construction fails, the error is only logged and RESOURCE_CENTER keeps its
			// earlier value, which may still be null. getResouceDisplayAt then falls back to
			// returning the raw resource name.
			RESOURCE_CENTER = new ResourceCenter(filePathName);
		} catch (Exception e) {
			Trace.logError("LifeCore", "资源文件[" + filePathName + "]读取失败", e);
		}
	}

	/**
	 * 从SETTING文件中读取出配置参数值
	 * 
	 * @param dataName
	 *            参数名
	 * @return 参数值
	 */
	public static String getSelfDefineSettingsValue(final String dataName) {
		// 从SETTING文件中读取出配置参数值
		String result = null;
		KeyedCollection settingElement = null;
		try {
			// FACTORY_INSTANCE must have been set through setFactory first. A GENEException from
			// the lookup is logged as a warning and the method returns null.
			settingElement = (KeyedCollection) FACTORY_INSTANCE.getSettingElement("LifeSettings");
			result = (String) settingElement.getDataValue(dataName);
		} catch (GENEException empe) {
			Trace.logWarning("LifeCore", empe.getMessage(), empe);
		}

		return result;
	}

	/**
	 * 从SETTING文件中读取出配置参数值
	 * 
	 * @param dataName
	 *            参数名
	 * @return 参数值
	 */
	public static String getBankSettingsValue(final String dataName) {
		// 从SETTING文件中读取出配置参数值
		String result = null;
		KeyedCollection settingElement = null;
		try {
			// Follows the same pattern as the LifeSettings lookup, but against the BankSettings
			// block. A GENEException is logged as a warning and null is returned.
			settingElement = (KeyedCollection) FACTORY_INSTANCE.getSettingElement("BankSettings");
			result = (String) settingElement.getDataValue(dataName);
		} catch (GENEException empe) {
			Trace.logWarning("LifeCore", empe.getMessage(), empe);
		}

		return result;
	}

	/**
	 * 获取SETTING配置文件集合
	 * 
	 * @return
	 */
	public static KeyedCollection getSelfDefineSettings() {
		// 从SETTING文件中读取出配置参数值
		return (KeyedCollection) FACTORY_INSTANCE.getSettingElement("LifeSettings");
	}

	/**
	 * 根据参数id,参数代码，得到参数名称
	 * 
	 * @param key
	 *            参数代码
	 * @param value
	 *            参数值
	 * @return 参数名称（如果没有找到，获得原值）
	 */
	public static String getAppDisplay(final String key, final String value) {
		// Delegates with the language fixed to ZH_CN.
		return getAppDisplay(key, value, "ZH_CN");
	}

	/**
	 * 从APP参数缓存中获得一个系统级参数的显示名称
	 * 
	 * @param key
	 *            参数代码
	 * @param value
	 *            参数值
	 * @param language
	 *            多语言标识
	 * @return 翻译后的内容
	 */
	public static String getAppDisplay(final String key, final String value, final String language) {
		Map app;
		Map map;
		LifeAppParam appParam;
		// A null value returns null at once, before any table is touched.
		if (value == null) {
			return null;
		}
		// APP_PARAM_TABLE is a nested lookup: language to a map of parameter codes, and each code
		// to a map from value to LifeAppParam.
		String languageKey = language == null ? "ZH_CN" : language;
		app = (Map) APP_PARAM_TABLE.get(languageKey);
		map = (Map) app.get(key);
		// An absent or empty entry for the requested language falls back to the ZH_CN table. For
		// example, asking for code K in EN_US when EN_US has no K entries reads ZH_CN's K instead.
		if ((map == null) || (map.size() == 0)) {
			app = (Map) APP_PARAM_TABLE.get("ZH_CN");
			map = (Map) app.get(key);
		}
		// If even ZH_CN has no entry for the code, or the value has no LifeAppParam, the caller
		// gets the untranslated value back.
		if (map == null) {
			return value;
		}
		if ((appParam = (LifeAppParam) map.get(value)) != null) {
			return appParam.getShowMessage();
		}

		return value;
	}

	/**
	 * 从APP参数表缓存中取出一个参数代码的内容列表哈希表
	 * 
	 * @param key
	 *            参数代码
	 * @param language
	 *            语言代码
	 * @return 指定参数代码下的值-显示信息的哈希表
	 */
	public static Map getAppCodeHash(final String key, final String language) {
		Map app;
		Map map;
		String languageKey = language == null ? "ZH_CN" : language;

		// Unlike getAppDisplay, an unknown language yields null here rather than falling back.
		// Only a known language whose code is missing or empty falls back to ZH_CN.
		if (!APP_PARAM_TABLE.containsKey(languageKey)) {
			return null;
		}

		app = (Map) APP_PARAM_TABLE.get(languageKey);
		map = (Map) app.get(key);
		if ((map == null) || (map.size() == 0)) {
			app = (Map) APP_PARAM_TABLE.get("ZH_CN");
			map = (Map) app.get(key);
		}

		// Returns the cached map object itself, so any change the caller makes alters the shared
		// cache.
		return map;
	}

	/**
	 * 从 APP 参数缓存中获得一个系统级参数的显示内容名称
	 * 
	 * @param key
	 *            参数代码
	 * @param language
	 *            语言标识（缺省简体中文）
	 * @return 参数名称
	 */
	public static String getAppName(final String key, final String language) {
		Map app;
		Map map;
		String languageKey = language == null ? "ZH_CN" : language;

		if (!APP_PARAM_TABLE.containsKey(languageKey)) {
			return null;
		}

		app = (Map) APP_PARAM_TABLE.get(languageKey);
		map = (Map) app.get(key);
		if ((map == null) || (map.size() == 0)) {
			app = (Map) APP_PARAM_TABLE.get("ZH_CN");
			map = (Map) app.get(key);
		}
		if (map == null) {
			return null;
		}

		// The code's name is read from whichever LifeAppParam the key-set iterator yields first,
		// so the chosen entry depends on the map's iteration order. An empty map returns null.
		Iterator it = map.keySet().iterator();
		if (it.hasNext()) {
			LifeAppParam param = (LifeAppParam) map.get(it.next());
			return param.getName();
		}
		return null;
	}

	/**
	 * 根据错误代码获取错误信息
	 * 
	 * @param errCode
	 * @return 错误信息对象
	 */
	public static LifeErrorInfo getErrorInfo(final String errCode) {
		// Passing null selects the ZH_CN entry.
		return getErrorInfo(errCode, null);
	}

	/**
	 * 根据错误代码获取错误信息
	 * 
	 * @param errCode
	 * @param language
	 * @return 错误信息对象
	 */
	public static LifeErrorInfo getErrorInfo(final String errCode, final String language) {
		// Error entries are keyed by the code and the language joined with a hyphen. For example,
		// code E001 with a null language looks up E001-ZH_CN.
		String hashKey = language == null ? errCode + '-' + "ZH_CN" : errCode + '-' + language;
		return (LifeErrorInfo) ERROR_MESSAGE_TABLE.get(hashKey);
	}

	/**
	 * 判断一个错误码是否定义
	 * 
	 * @param errCode
	 *            错误码
	 * @param language
	 *            多语言支持标识
	 * @return 定义true 未定义false
	 */
	public static boolean containsErrCode(final String errCode, final String language) {
		// Uses the same key scheme as getErrorInfo, so it tests exactly the key that getErrorInfo
		// would read with the same arguments.
		String hashKey = language == null ? errCode + '-' + "ZH_CN" : errCode + '-' + language;
		return ERROR_MESSAGE_TABLE.containsKey(hashKey);
	}

	/**
	 * 取得系统时间（默认格式）
	 * 
	 * @param format 时间格式
	 * @return 时间
	 */
	public static String getServerTime(String format) {
		
		// A null format selects yyyyMMddHHmmss, which gives a 14-digit timestamp in the JVM's
		// default time zone.
		if(format == null){
			format = "yyyyMMddHHmmss";
		}
		
		Calendar calendar;
		Date dateTime;
		SimpleDateFormat simpleDateFormat;

		calendar = Calendar.getInstance();
		dateTime = calendar.getTime();
		// A new SimpleDateFormat is built on every call. An invalid pattern throws
		// IllegalArgumentException from its constructor.
		simpleDateFormat = new SimpleDateFormat(format);

		return simpleDateFormat.format(dateTime);

	}

	/**
	 * 获取根上下文
	 * 
	 * @return 根上下文
	 * @throws TranFailException
	 *             交易失败异常
	 */
	public static Context getRootContext() throws TranFailException {
		// Fails with a TranFailException coded EBLN0000 until setRootContext has stored a non-null
		// context.
		if (ROOT_CONTEXT == null) {
			Trace.logError("LifeCore", "EBLN0000：RootContext can't be found");
			throw new TranFailException("EBLN0000", "RootContext can't be found");
		}

		return ROOT_CONTEXT;
	}

	/**
	 * 设置根上下文
	 * 
	 * @param rootContext
	 *            根上下文
	 */
	public static void setRootContext(final Context rootContext) {
		ROOT_CONTEXT = rootContext;
	}

	/**
	 * 获得资源的显示名称
	 * 
	 * @param resourceName
	 *            资源名
	 * @param language
	 *            语言,ZH_CN
	 * @return 显示名称
	 */
	public static String getResouceDisplayAt(final String resourceName, final String language) {
		// When no resource center is loaded, the resource name itself serves as its display text.
		if (RESOURCE_CENTER != null) {
			return RESOURCE_CENTER.getResouceDisplayAt(resourceName, language);
		} else {
			return resourceName;
		}
	}

	/**
	 * 根据参数代码从缓存中读取系统运行参数信息
	 * 
	 * @param paramName
	 *            参数代码
	 * @return 参数值
	 */
	public static String getSystemParam(final String paramName) {
		// Reads only the cached table filled by initialize or syncSysAppparMap. Unlike
		// getRuntimeParam, it never queries the database.
		return (String) SYS_PARAM_TABLE.get(paramName);
	}

	/**
	 * 获得系统运行参数对列表
	 * 
	 * @return 的系统运行参数
	 */
	public static Map getSystemParams() {
		// Returns the current shared map. A caller that keeps this reference keeps the old map
		// after syncSysAppparMap replaces the field.
		return SYS_PARAM_TABLE;
	}

	/**
	 * 根据参数代码从数据库读取系统运行参数信息
	 * 
	 * @param paramName
	 *            参数代码
	 * @param bankId
	 *            银行id
	 * @return 参数值
	 * @throws TranFailException
	 *             交易失败异常
	 */
	public static String getRuntimeParam(final String paramName, final String bankId) throws TranFailException {
		String result = null;
		List inputList;
		List resultList;
		Connection connection = null;

		// The values bind in order to the two placeholders of SQL_GET_SYS_PARAM: the code first,
		// then the bank id. The query also limits rows to SPR_TYPE 1.
		inputList = new ArrayList();
		inputList.add(paramName);
		inputList.add(bankId);
		try {
			connection = LifeDBAccess.getConnection();
			// 取数据库列表
			resultList = LifeDBAccess.querySingleResult(connection, SQL_GET_SYS_PARAM, inputList, 1);
			// Only the first element of the result list is used. With no matching row, result
			// stays null.
			if (resultList.size() > 0) {
				result = (String) resultList.get(0);
			}
		} catch (TranFailException tfe) {
			// The TranFailException is logged and then rethrown. The finally block returns the
			// connection on both success and failure.
			Trace.logError("LifeCore", tfe.getShowMessage(), tfe);
			throw tfe;
		} finally {
			if (connection != null) {
				LifeDBAccess.releaseConnection(connection);
			}
		}

		return result;
	}

	/**
	 * 根据系统运行参数设置数据库类型
	 */
	public static void initDBType() {
		// The setting is compared case-insensitively against four database names. A missing or
		// unrecognized value leaves LifeConstants.DB_TYPE as it was.
		String dbType;
		// 取配置文件
		dbType = LifeStandard.getSelfDefineSettingsValue("DBType");

		// 配置参数校验
		if ("oracle".equalsIgnoreCase(dbType)) {
			LifeConstants.DB_TYPE = LifeConstants.DB_TYPE_ORACLE;
		} else if ("db2".equalsIgnoreCase(dbType)) {
			LifeConstants.DB_TYPE = LifeConstants.DB_TYPE_DB2;
		} else if ("sybase".equalsIgnoreCase(dbType)) {
			LifeConstants.DB_TYPE = LifeConstants.DB_TYPE_SYBASE;
		} else if ("mysql".equalsIgnoreCase(dbType)) {
			LifeConstants.DB_TYPE = LifeConstants.DB_TYPE_MYSQL;
		}
	}

	/**
	 * 获取工厂
	 * 
	 * @return 工厂
	 */
	public static GENEFlowComponentFactory getFactory() {
		return FACTORY_INSTANCE;
	}

	/**
	 * 设置工厂
	 * 
	 * @param factory
	 *            工厂
	 */
	public static void setFactory(final GENEFlowComponentFactory factory) {
		FACTORY_INSTANCE = factory;
	}

	/**
	 * 获取根目录
	 * 
	 * @return 根目录
	 */
	public static String getRootPath() {
		// Cuts the factory root path just before the last occurrence of WEB-INF, so a/b/WEB-INF/c
		// becomes a/b/. A path without WEB-INF makes lastIndexOf return -1, and substring then
		// throws StringIndexOutOfBoundsException.
		String originalPath = FACTORY_INSTANCE.getRootPath();
		return originalPath.substring(0, originalPath.lastIndexOf("WEB-INF"));
	}

	/**
	 * 同步 应用参数缓存数据
	 * 
	 * @param appParamTable
	 */
	public static void syncApppar(final Map appParamTable) {
		// Swaps the reference without clearing the previous map, unlike initAppRaram.
		APP_PARAM_TABLE = appParamTable;
	}

	/**
	 * 币种转换
	 * @param num
	 * @param fromWhich
	 * @param toWhich
	 * @return
	 */
	public static BigDecimal covertAmount (BigDecimal num, String fromWhich, String toWhich){
		// The amount is returned as given; neither currency argument is read.
		return num;
	}
	/**
	 * 日期差计算
	 * 
	 * @param intervalType
	 * @param date1
	 * @param date2
	 * @return
	 */

	public static long dateDiff(final String intervalType, final Date date1, final Date date2) {
		int it1, it2, im1, im2;
		long bg1, bg2, l;
		// intervalType must be non-null, since equals is called on it. The result is date2 minus
		// date1, so it is negative when date2 is earlier.
		Calendar cal = Calendar.getInstance();

		// 按年
		if (intervalType.equals("Y")) {
			cal.setTime(date1);
			it1 = cal.get(Calendar.YEAR);
			cal.setTime(date2);
			it2 = cal.get(Calendar.YEAR);

			// Only the year fields are compared. For example, the last day of one year to the
			// first day of the next gives 1.
			l = it2 - it1;
			return l;
		}

		// 按季度
		if (intervalType.equals("Q")) {
			cal.setTime(date1);
			it1 = cal.get(Calendar.YEAR);
			im1 = cal.get(Calendar.MONTH);
			cal.setTime(date2);
			it2 = cal.get(Calendar.YEAR);
			im2 = cal.get(Calendar.MONTH);

			l = it2 - it1;
			// The year difference is shifted left by 2, which multiplies it by 4. The month
			// difference is then divided by 3, truncating toward zero, and added. For example,
			// from month index 11 of one year to index 0 of the next gives 4 + (0 - 11) / 3 = 4 -
			// 3 = 1.
			l = l << 2;
			l = l + ((im2 - im1) / 3);
			return l;
		}

		// 按月
		if (intervalType.equals("M")) {
			cal.setTime(date1);
			it1 = cal.get(Calendar.YEAR);
			im1 = cal.get(Calendar.MONTH);
			cal.setTime(date2);
			it2 = cal.get(Calendar.YEAR);
			im2 = cal.get(Calendar.MONTH);

			l = it2 - it1;
			l = l * 12;
			// Months are counted from the year and month fields only, ignoring the day. The last
			// day of one month to the first of the next therefore gives 1.
			l = l + (im2 - im1);
			return l;
		}

		// 按天
		if (intervalType.equals("D")) {
			// The day, hour, minute and second cases divide epoch milliseconds by fixed unit
			// lengths. They count boundaries crossed in UTC, not in the local zone, and integer
			// division truncates toward zero for instants before the epoch.
			bg1 = date1.getTime() / 1000 / 60 / 60 / 24;
			bg2 = date2.getTime() / 1000 / 60 / 60 / 24;
			l = bg2 - bg1;
			return l;
		}

		// 按小时
		if (intervalType.equals("H")) {
			bg1 = date1.getTime() / 1000 / 60 / 60;
			bg2 = date2.getTime() / 1000 / 60 / 60;
			l = bg2 - bg1;
			return l;
		}

		// 按分钟
		if (intervalType.equals("MI")) {
			bg1 = date1.getTime() / 1000 / 60;
			bg2 = date2.getTime() / 1000 / 60;
			l = bg2 - bg1;
			return l;
		}

		// 按秒
		if (intervalType.equals("S")) {
			bg1 = date1.getTime() / 1000;
			bg2 = date2.getTime() / 1000;
			l = bg2 - bg1;
			return l;
		}

		// 按毫秒
		l = date2.getTime() - date1.getTime();
		return l;
	}

	/**
	 * 给予两个日期字符串，按指定的间隔类型返回两个日期之间的差值
	 * 
	 * @param intervalType
	 * @param date1Str
	 * @param date2Stt
	 * @param formateStr
	 * @return
	 * @throws TranFailException
	 */
	public static long dateDiff(final String intervalType, final String date1Str, final String date2Stt,
			final String formateStr) throws TranFailException {
		Date date1;
		Date date2;
		// Both strings are parsed with the same pattern, and a ParseException from either is
		// wrapped in a TranFailException. SimpleDateFormat is lenient by default, so out-of-range
		// fields roll over instead of failing.
		SimpleDateFormat df = new SimpleDateFormat(formateStr);
		try {
			date1 = df.parse(date1Str);
		} catch (ParseException e) {
			throw new TranFailException(e);
		}

		try {
			date2 = df.parse(date2Stt);
		} catch (ParseException e) {
			throw new TranFailException(e);
		}
		return dateDiff(intervalType, date1, date2);
	}

	/**
	 * 同步错误表缓存数据
	 * 
	 * @param errorMessagetable
	 */
	public static void syncError(final Map errorMessagetable) {
		ERROR_MESSAGE_TABLE = errorMessagetable;
	}

	/**
	 * 从应用参数接口取得参数
	 * 
	 * @param key
	 *            参数代码
	 * @param value
	 *            参数值
	 * @return 参数值
	 * @throws TranFailException
	 *             交易失败异常
	 */
	public static String getRuntimeParamFromApp(final String key, final String value) throws TranFailException {
		String result = null;
		List resultList;
		List inputList;
		Connection connection = null;

		inputList = new ArrayList();
		inputList.add(key);
		inputList.add(value);
		try {
			connection = LifeDBAccess.getConnection();
			// 取数据库列表
			resultList = LifeDBAccess.querySingleResult(connection, SQL_GET_PUB_PARAM, inputList, 1);
			if (resultList.size() > 0) {
				result = (String) resultList.get(0);
			}
		} catch (TranFailException tfe) {
			// Unlike getRuntimeParam, the exception is rethrown without logging. The query returns
			// APR_SHOWMSG for the given code and value in ZH_CN only.
			throw tfe;
		} finally {
			if (connection != null) {
				LifeDBAccess.releaseConnection(connection);
			}
		}

		return result;
	}

	/**
	 * 获得SysParamMap
	 * 
	 * @return
	 */
	public static List getSYS_PARAM_MAP() {
		return SYS_PARAM_MAP;
	}

	/**
	 * 获得从系统参数转换结果
	 * 
	 * @param code
	 *            类型
	 * @param sys
	 *            对应类型
	 * @param mapVal
	 *            值
	 * @return
	 * @throws TranFailException
	 */
	public static String getSYS_PARAM_MAP_Value(final String code, final String sys, final String mapVal)
			throws TranFailException {
		String value = null;
		String paramCode = "";
		String paramValue = "";
		String paramSys = "";
		String paramSysMapValue = "";
		List<String> mp;

		// Each element of SYS_PARAM_MAP is a list of strings read by position. Index 0 is the
		// code, 2 the converted value, 4 the target type and 5 that type's value. The first row
		// matching all three arguments wins.
		for (int i = 0, lt = getSYS_PARAM_MAP().size(); i < lt; i++) {
			mp = (List) getSYS_PARAM_MAP().get(i);

			paramCode = mp.get(0);// code类型
			paramValue = mp.get(2); // 转换结果
			paramSys = mp.get(4); // 对应类型
			paramSysMapValue = mp.get(5); // 对应类型值

			if (paramCode.equals(code) && paramSys.equals(sys) && paramSysMapValue.equals(mapVal)) {
				value = paramValue;
				break;
			}

		}
		// With no match, the method returns an empty string rather than null.
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * 同步系统参数缓存数据
	 * 
	 * @param sysParamTable
	 */
	public static void syncSysAppparMap(final Map sysParamTable) {
		SYS_PARAM_TABLE = sysParamTable;
	}

	/**
	 * 从上下文对象中获取语言代码信息
	 * 
	 * @param context
	 *            上下文
	 * @return 语言代码
	 */
	public static String getLanguage(final Context context) {
		String language = null;
		try {
			// The session language is read only so that a warning can be logged when the field is
			// undefined. ZH_CN is returned whatever the context holds.
			language = (String) context.getDataValue("session_language");
		} catch (GENEException e) {
			Trace.logWarning("LifeAction",
					"Field session_language was not defined in session context. Default language will be applied.");
		}

		// 暂时只支持中文，未取到语言时同样使用默认语言
		return "ZH_CN";
	}

	/**
	 * 后台代收取发送接口Map
	 * 
	 * @return
	 */
	public static Map getTranSwicthMap() {
		return tranSwicthMap;
	}

	public static void setTranSwicthMap(Map tranSwicthMap) {
		LifeStandard.tranSwicthMap = tranSwicthMap;
	}

	public static Map<String, HashMap<String, String>> getMvc2bizreqMap() {
		return mvc2bizreqMap;
	}

	public static void setMvc2bizreqMap(Map<String, HashMap<String, String>> mvc2bizreqMap) {
		LifeStandard.mvc2bizreqMap = mvc2bizreqMap;
	}

	/**
	 * 根据参数名称获取配置文件中的参数值
	 * 
	 * @param dataName
	 *            参数名称
	 * @return 参数值
	 */
	public static String getSelfDataSyncSettingsValue(final String dataName) {
		// 从SETTING文件中读取出配置参数值
		String result = null;
		KeyedCollection settingElement = null;
		try {
			// 数据同步控制信息设置在dataSyncControl块下
			settingElement = (KeyedCollection) FACTORY_INSTANCE.getSettingElement("dataSyncControl");
			result = (String) settingElement.getDataValue(dataName);
		} catch (GENEException e) {
			// Here a lookup failure goes to Trace.log rather than logWarning, and the result stays
			// null.
			Trace.log(e);
		}

		return result;
	}

	/**
	 * 根据模块号获取模块名称
	 * 
	 * @param bankNo
	 *            模块号
	 * @return 模块名称
	 */
	public static String getPmsBankName(final String bankNo) {
		String bankName = "";
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = LifeDBAccess.getConnection();
			ps = connection.prepareStatement(SQL_GET_PMSBANK_NAME);
			ps.setString(1, bankNo);
			rs = ps.executeQuery();
			// If several rows match, the loop keeps the name from the last row. With no row, the
			// result stays the empty string.
			while (rs.next()) {
				bankName = rs.getString("PBN_BANKNAME");
			}
		} catch (TranFailException tfe) {
			// Failures are printed and swallowed, so an error also yields the empty string. The
			// statement, the result set and the connection are released in finally.
			tfe.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			LifeDBAccess.cleanResources(ps, rs);
			if (connection != null) {
				try {
					LifeDBAccess.releaseConnection(connection);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bankName;
	}

	/**
	 * 重新初始化应用参数
	 * 
	 */
	public static synchronized void initAppRaram() throws TranFailException {

		// Synchronized on the class, so concurrent reloads through this method run one at a time.
		// initializeAppParam has no such lock.
		Connection connection = null;
		try {
			// 数据库连接
			connection = LifeDBAccess.getConnection();
			try {
				// 取参数缓存表
				Map appParamTable = LifeInitializer.initAppParam(connection);
				// Once the reload succeeds, this empties the map object currently shared through
				// APP_PARAM_TABLE; code still holding that same object sees it empty from here on.
				// A failure inside initAppParam is only printed, and APP_PARAM_TABLE keeps its
				// previous map.
				APP_PARAM_TABLE.clear();
				APP_PARAM_TABLE = appParamTable;
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} catch (TranFailException e) {
			throw e;
		} catch (Exception e) {
			// Any other exception escaping the outer block is wrapped in a TranFailException coded
			// EBLN0000. A TranFailException passes through unchanged.
			throw new TranFailException("EBLN0000", "参数表初始化异常", e);
		} finally {
			LifeDBAccess.releaseConnection(connection);
		}

	}

	/**
	 * 重新初始化应用参数
	 * 
	 */
	public static void initializeAppParam() {
		Map appParamTable;
		Connection connection = null;
		try {
			Trace.log("LifeStandard", "***************************************LifeStandard.initializeAppParam()　begin");

			// 数据库连接
			connection = LifeDBAccess.getConnection();
			try {
				// 取参数缓存表
				appParamTable = LifeInitializer.initAppParam(connection);
				// The new table replaces the reference without clearing the old map. Every failure
				// is printed rather than thrown, so callers cannot tell from the result whether
				// the reload happened.
				APP_PARAM_TABLE = appParamTable;

				Trace.log("LifeStandard", "***************************************LifeStandard.initializeAppParam()　end");

			} catch (Exception ee) {
				ee.printStackTrace();
			}
		} catch (TranFailException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (connection != null) {
					LifeDBAccess.releaseConnection(connection);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据Cache组件名称获取缓存
	 * 
	 * @param cacheName
	 *            Cache组件名称
	 * @return Cache
	 * @throws TranFailException
	 *             进行各种操作报异常
	 */
	public static Cache getCache(final String cacheName) throws TranFailException {
		try {
			// The CacheService is looked up from the factory on every call. Any exception,
			// including one caused by an unset factory, is wrapped in a TranFailException coded
			// EBLN0000.
			CacheService cacheService = (CacheService) FACTORY_INSTANCE.getService(null, "CacheService");
			return cacheService.getCache(cacheName);
		} catch (Exception e) {
			throw new TranFailException("EBLN0000", "获取缓存服务发生异常", e);
		}
	}
	/**
	 * 根据参数代码从数据库读取系统运行参数信息
	 * 
	 * @param paramName
	 *            参数代码
	 * @return 参数值
	 * @throws TranFailException
	 *             交易失败异常
	 */
	public static String getRuntimeParam(final String paramName) throws TranFailException {
		String result = null;
		List inputList;
		List resultList;
		Connection connection = null;

		inputList = new ArrayList();
		inputList.add(paramName);
		// the bank-wide parameter, whose bank id is empty
		inputList.add("");
		try {
			connection = LifeDBAccess.getConnection();
			// 取数据库列表
			resultList = LifeDBAccess.querySingleResult(connection, SQL_GET_SYS_PARAM, inputList, 1);
			if (resultList.size() > 0) {
				result = (String) resultList.get(0);
			}
		} catch (TranFailException tfe) {
			// Logged and rethrown as in the two-argument overload, with the connection released in
			// finally.
			Trace.logError("LifeCore", tfe.getShowMessage(), tfe);
			throw tfe;
		} finally {
			if (connection != null) {
				LifeDBAccess.releaseConnection(connection);
			}
		}

		return result;
	}
}
