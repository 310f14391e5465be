/*
 * Binds to one HTTP request and gives JSP pages lookup, formatting and HTML-fragment helpers.
 * initialize or initializeNoSession must run first: it stores the request, the web root and the
 * framework Context, and initialize also derives the session context and publishes parameter
 * tables as attributes. Most later methods read that state. The session language comes from the
 * session context and falls back to "ZH_CN", and it picks which localized code table LifeStandard
 * returns. The option, checkbox and hidden-field builders turn code tables, IndexedCollection rows
 * or request parameters into concatenated HTML strings, while the date, number and currency
 * helpers delegate to LifeFormat, DecimalFormat or Calendar.
 */
package com.aldarex.life.html;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.session.SessionManager;
import com.aldarex.life.base.LifeAppParam;
import com.aldarex.life.base.LifeConstants;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.format.LifeFormat;
import com.aldarex.life.format.LifeStringFilter;
import com.aldarex.life.platform.util.PlatformUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理JSP页面实际操作的类
 */
public class LifeJspContextServices {

	/**
	 * 日志
	 */
	public static final String LOG_ID = "LifeHTML";

	/**
	 * 统一的地址分隔符
	 */
	private static final String URL_SEPERATOR = "/";

	/**
	 * Thrown by initialize when no session context can be found. It is one static instance, so
	 * every request that times out gets the same exception object.
	 */
	private static final TranFailException EXCEPTION_SESSION_TIMEOUT = new TranFailException(
			"EBLN0000"
			, "session timeout"
			, false
	);

	/**
	 * Logged and thrown by initialize when the request carries no Context under
	 * GENEConstance.ATTR_CONTEXT.
	 */
	private static final TranFailException EXCEPTION_CONTEXT_NOT_FOUND =
		new TranFailException("EBLN0000", "无法获得Context");

	/**
	 * 传递到页面的context数据
	 */
	private Context itsContext;

	/**
	 * 传递到页面的session 的context数据
	 */
	private Context itsSessionContext;

	/**
	 * webcontext 地址
	 */
	private String itsWebContext;

	/**
	 * 请求
	 */
	private HttpServletRequest itsRequest;

	/**
	 * 初始化
	 *
	 * @param request  request
	 * @param response response
	 * @throws TranFailException 异常信息
	 */
	public void initialize(
			HttpServletRequest request
			, HttpServletResponse response) throws TranFailException {
		// Kept for later calls: get, getRequiredHtmlFields, getURL, getSessionId, showInputError
		// and getBankId all read from this request.
		itsRequest = request;

		// Makes the web root end in exactly one separator. A context path of "/app" gives "/app/",
		// and a path that is itself "/" is kept as "/" instead of becoming "//".
		itsWebContext = request.getContextPath() + URL_SEPERATOR;
		if (request.getContextPath().equals(URL_SEPERATOR)) {
			itsWebContext = request.getContextPath();
		}

		Context context = (Context) request.getAttribute(GENEConstance.ATTR_CONTEXT);

		if (context == null) {
			log(EXCEPTION_CONTEXT_NOT_FOUND);
			throw EXCEPTION_CONTEXT_NOT_FOUND;
		}

		itsContext = context;
		// A context whose name ends in "SessionCtx" is used as its own session context and is not
		// filtered. Any other context is treated as a request context whose parent holds the
		// session data.
		if (context.getName().endsWith("SessionCtx")) {
			//如果是session 的 context
			itsSessionContext = context;
		}
		else {

			itsSessionContext = context.getParent();

			// 过滤输入的参数，去除html脚本
			if (enableFilter()) {
				// The filter's result is not used, so it acts on the collection passed in. The
				// cast assumes the context's data element is a KeyedCollection.
				LifeStringFilter.filterHtmlTagFromKeyedCollection((KeyedCollection) itsContext.getDataElement());
			}
		}

		// A request context without a parent means the session is gone, so a warning is logged
		// before the shared timeout exception is thrown.
		if (itsSessionContext == null) {
			Trace.logWarning("LifeAction", "Session超时");
			throw EXCEPTION_SESSION_TIMEOUT;
		}

		// This runs only after itsSessionContext is set, so getLanguage can read the session
		// language for appParams. sysParams and settings go on the servlet context, so every
		// request overwrites the values seen by all pages.
		ServletContext servletContext = request.getSession().getServletContext();
		request.setAttribute("appParams", LifeStandard.getAppParams(getLanguage()));
		servletContext.setAttribute("sysParams", LifeStandard.getSystemParams());
		servletContext.setAttribute("settings", LifeStandard.getSelfDefineSettings());
	}

	/**
	 * 不需要Session的初始化
	 *
	 * @param request  request请求
	 * @param response response回应
	 * @throws TranFailException 异常信息
	 */
	public void initializeNoSession(
			HttpServletRequest request
			, HttpServletResponse response) throws TranFailException {

		// Unlike initialize, this does not require a session context. itsSessionContext stays
		// unset, so getLanguage falls back to "ZH_CN" through its catch.
		itsRequest = request;
		itsWebContext = request.getContextPath() + URL_SEPERATOR;

		Context context = (Context) request.getAttribute(GENEConstance.ATTR_CONTEXT);
		// A missing Context is tolerated here. itsContext then stays null, and getHashSetFromIcoll
		// or getHashFromIcoll would fail on it.
		if (context != null) {
			itsContext = context;

			if (enableFilter()) {
				LifeStringFilter.filterHtmlTagFromKeyedCollection((KeyedCollection) itsContext.getDataElement());
			}
		}
	}

	/**
	 * 判断是否过滤脚本
	 * @return 是否过滤
	 */
	private boolean enableFilter() {
		// Boolean.valueOf is true only for "true" in any letter case, so an absent (null) or
		// misspelled setting disables filtering. The setting is read on every call, not cached.
		return Boolean.valueOf(LifeStandard.getSelfDefineSettingsValue("enableScriptFilter"));
	}

	/**
	 * 获得传递进来的值
	 *
	 * @param key 键值
	 * @return value 值
	 */
	public String get(String key) {
		// Reads the raw request parameter rather than the context data. A missing parameter
		// returns null unfiltered.
		String value = itsRequest.getParameter(key);
		if (value != null && enableFilter()) {
			value = LifeStringFilter.filterHtmlTag(value);
		}
		return value;
	}
	
	/**
	 * 获取参数值对应的描述
	 *
	 * @param appValue 字段值
	 * @return 字段值对应的描述
	 */
	public String getDisplayAt(String appValue) {
		String language = null;
		try {
			// getLanguage already catches every exception and returns "ZH_CN", so this catch only
			// repeats that fallback.
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		return LifeStandard.getResouceDisplayAt(appValue, language);
	}

	/**
	 * 获取参数值对应的描述
	 * 支持使用任意字段表关联字段名与字段值的描述
	 *
	 * @param appCode  字段名
	 * @param appValue 字段值
	 * @return 字段值对应的描述
	 */
	public String getDisplayAt(String appCode, String appValue) {
		String language;
		try {
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		if (language == null) {
			language = "ZH_CN";
		}

		return getDisplayAt(appCode, appValue, language);
	}

	/**
	 * 获取参数值对应的描述
	 *
	 * @param appCode         字段名
	 * @param appValue        字段值
	 * @param displayLanguage 显示语言
	 * @return 字段值对应的描述
	 */
	public String getDisplayAt(String appCode, String appValue, String displayLanguage) {
		// Looks up the description for the pair (appCode, appValue) in the table for
		// displayLanguage. No session state is involved, so this works without any initialize
		// call.
		return LifeStandard.getAppDisplay(appCode, appValue, displayLanguage);
	}

	/**
	 * 获取系统异常错误的提示信息
	 *
	 * @param errorName 错误码
	 * @return 错误提示语句
	 */
	public String getErrorDisplay(String errorName) {
		String language;
		try {
			language = getLanguage();
		}catch(Exception e){
			language = "ZH_CN";
		}
		return getErrorDisplay(errorName, language);
	}

	/**
	 * 获取系统异常错误的提示信息
	 *
	 * @param errorName       错误码
	 * @param displayLanguage 国际化显示语言代码
	 * @return 错误提示语句，找不到时返回错误码
	 */
	public String getErrorDisplay(String errorName, String displayLanguage) {
		LifeErrorInfo error = null;
		error = LifeStandard.getErrorInfo(errorName, displayLanguage);
		// When no error entry exists for the code and language, the code itself is shown, so a
		// page displays for example "EBLN0000" rather than an empty string.
		if (error == null) {
			return errorName;
		}
		else {
			return error.getShowMsg();
		}
	}

	/**
	 * 获得格式化后的金额
	 *
	 * @param aNumber 金额
	 * @param aFormat 格式
	 * @return 格式化后的金额
	 */
	public String getFormatNumber(String aNumber, String aFormat) {
		// BigDecimal keeps the decimal text exact before formatting. DecimalFormat rounds
		// HALF_EVEN by default, so "1234.565" with pattern "0.00" gives "1234.56". Non-numeric
		// text throws NumberFormatException.
		DecimalFormat df = new DecimalFormat(aFormat);
		BigDecimal numValue = new BigDecimal(aNumber);
		return df.format(numValue);
	}

	/**
	 * 获取日期
	 *
	 * @param aFormat 日期格式
	 * @return 日期
	 */
	public String getServerDate(String aFormat) {
		return LifeStandard.getServerTime(aFormat);
	}

	/**
	 * 拼装下拉框
	 *
	 * @param aMap 选项的值与显示文字
	 * @return 下拉列表框html语句
	 */
	public String getSelectOpt(Map aMap) {
		// Options appear in the map's own iteration order, so a HashMap gives no fixed order. Keys
		// and values are cast to String, and the value goes in a single-quoted attribute.
		StringBuffer result = new StringBuffer();
		Iterator iter = aMap.keySet().iterator();
		while (iter.hasNext()) {
			String currentKey = (String) iter.next();
			result.append("<option value='" + currentKey + "'>" + (String) aMap.get(currentKey) + "</option>\n");
		}
		return result.toString();
	}

	/**
	 * 拼装下拉框 - 根据指定的键名和值名取选项的值与显示文字
	 *
	 * @param aIColl       IndexedCollection
	 * @param aKCollKeyName 对应key值
	 * @param aKCollValueName 对应value值
	 * @return String
	 */
	public String getSelectOpt(IndexedCollection aIColl, String aKCollKeyName, String aKCollValueName) {
		StringBuffer result = new StringBuffer();
		int size = aIColl.size();
		try {
			// Any GENEException on any row discards the options already built and returns one
			// placeholder option instead.
			for (int i = 0; i < size; i++) {
				KeyedCollection kColl = (KeyedCollection) aIColl.getElementAt(i);
				String currentKey = (String) kColl.getDataValue(aKCollKeyName);
				String currentValue = (String) kColl.getDataValue(aKCollValueName);
				result.append("<option value='" + currentKey + "'>" + currentValue + "</option>");
			}
		}
		catch (GENEException e) {
			return "<option value=''>option error</option>";
		}
		return result.toString();
	}

	/**
	 * 拼装下拉框 - 根据指定的键名和值名取选项的值与显示文字，键可由多列以|拼装
	 *
	 * @param aIColl       IndexedCollection
	 * @param aKCollKeyName 对应key值
	 * @param aKCollValueName 对应value值
	 * @param selectValue   需默认选择的key值
	 * @return String
	 */
	public String getSelectOpt(IndexedCollection aIColl, String aKCollKeyName, String aKCollValueName, String selectValue) {
		StringBuffer result = new StringBuffer();
		int size = aIColl.size();
		try {
			for (int i = 0; i < size; i++) {
				KeyedCollection kColl = (KeyedCollection) aIColl.getElementAt(i);
				// aKCollKeyName may name several columns joined by "|". With "a|b" and a row
				// holding "01" and "X", the loop builds "|01|X", and substring(1) drops the
				// leading bar to give "01|X".
				String[] keyName = aKCollKeyName.split("\\|");
				String currentKey = "";
				for (int j = 0; j < keyName.length; j++) {
					currentKey = currentKey + "|" + (String) kColl.getDataValue(keyName[j]);
				}
				currentKey = currentKey.substring(1);
				String currentValue = (String) kColl.getDataValue(aKCollValueName);

				// Wrapping both sides in bars matches whole segments only. selectValue "X" selects
				// key "01|X", while "0" does not. Several rows can be marked selected, and a null
				// or empty selectValue selects none.
				if (selectValue != null && selectValue.length() > 0 && ("|" + currentKey + "|").indexOf("|" + selectValue + "|") >= 0) {
					result.append("<option value=\"" + currentKey + "\" selected>" + currentValue + "</option>");
				}
				else {
					result.append("<option value=\"" + currentKey + "\">" + currentValue + "</option>");
				}
			}
		}
		catch (GENEException e) {
			return "<option value=\"\">option error</option>";
		}
		return result.toString();
	}

	/**
	 * 获取参数值对应的列表（描述）
	 *
	 * @param appCode 字段名
	 * @return 字段名对应的列表
	 */
	public String getSelectOpt(String appCode) {
		// Passing "" as the default means no option is selected unless some code value is itself
		// "".
		return getSelectOpt(appCode, "");
	}

	/**
	 * 获取参数值对应的列表（值-描述）
	 *
	 * @param appCode 字段名
	 * @return 字段名对应的列表
	 */
	public String getSelectOptAndValue(String appCode) {
		return getSelectOptAndValue(appCode, "");
	}

	/**
	 * 获取参数值对应的列表（值-描述）
	 *
	 * @param appCode  字段名
	 * @param appValue 默认选择项
	 * @return 下拉列表框html语句
	 */
	public String getSelectOptAndValue(String appCode, String appValue) {
		String language;
		try {
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		if (language == null) {
			language = "ZH_CN";
		}

		return getSelectOptAndValue(appCode, appValue, language, true);
	}

	/**
	 * 获取参数值对应的列表（值-描述）
	 *
	 * @param appCode         字段名
	 * @param appValue        默认选择项
	 * @param displayLanguage 显示语言
	 * @param sortFlag        是否排序
	 * @return 下拉列表框html语句
	 */
	public String getSelectOptAndValue(String appCode, String appValue, String displayLanguage, boolean sortFlag) {
		StringBuffer buffer = new StringBuffer("");
		// Gets the code table for appCode in the given language. The second loop looks up each
		// collected value as a key, so this relies on the map being keyed by each LifeAppParam's
		// value. A null map yields "".
		Map codeMap = LifeStandard.getAppCodeHash(appCode, displayLanguage);
		LifeAppParam appParam = null;
		if (codeMap != null) {
			String appVal = null;
			String appName = null;
			Vector sortVector = new Vector();
			Iterator iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				appParam = (LifeAppParam) codeMap.get(iterator.next());
				appVal = appParam.getValue();
				sortVector.add(appVal);
			}
			if (sortFlag) {
				// Collections.sort uses String order, so "10" sorts before "2". Without sortFlag,
				// the order is that of the map's key set.
				Collections.sort(sortVector);
			}
			for (int k = 0; k < sortVector.size(); k++) {
				appVal = (String) sortVector.elementAt(k);
				appParam = (LifeAppParam) codeMap.get(appVal);
				appName =  appParam.getShowMessage();
				// Each option's text is "value-description", for example "01-" followed by the
				// description. A null appValue matches nothing, so nothing is selected.
				if (appVal.equals(appValue)) {
					buffer.append("<option value=\"").append(appVal).append("\" selected>");
					buffer.append(appVal);
					buffer.append("-");
					buffer.append(appName);
					buffer.append("</option>");
				}
				else {
					buffer.append("<option value=\"").append(appVal).append("\">");
					buffer.append(appVal);
					buffer.append("-");
					buffer.append(appName);
					buffer.append("</option>");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 获取参数值对应的列表
	 *
	 * @param appCode  字段名
	 * @param appValue 默认选择项
	 * @return 下拉列表框html语句
	 */
	public String getSelectOpt(String appCode, String appValue) {
		String language;
		try {
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		if (language == null) {
			language = "ZH_CN";
		}
		return getSelectOpt(appCode, appValue, language, true);
	}

	/**
	 * 获取参数值对应的列表（描述）
	 *
	 * @param appCode            字段名
	 * @param appValue           默认选择项
	 * @param isNeedSort         是否排序
	 * @return 字段名对应的列表
	 */
	public String getSelectOpt(String appCode, String appValue, boolean isNeedSort) {
		String language;
		try {
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		if (language == null) {
			language = "ZH_CN";
		}
		return getSelectOpt(appCode, appValue, language, isNeedSort);
	}

	/**
	 * 获取参数值对应的列表
	 *
	 * @param appCode         字段名
	 * @param appValue        默认选择项
	 * @param displayLanguage 显示语言
	 * @param sortFlag        是否排序
	 * @return 下拉列表框html语句
	 */
	public String getSelectOpt(String appCode, String appValue, String displayLanguage, boolean sortFlag) {
		StringBuffer buffer = new StringBuffer("");
		Map codeMap = LifeStandard.getAppCodeHash(appCode, displayLanguage);
		LifeAppParam appParam = null;
		if (codeMap != null) {
			String appVal = null;
			String appName = null;
			Vector sortVector = new Vector();
			Iterator iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				appParam = (LifeAppParam) codeMap.get(iterator.next());
				appVal = appParam.getValue();
				sortVector.add(appVal);
			}
			if (sortFlag) {
				Collections.sort(sortVector);
			}
			for (int k = 0; k < sortVector.size(); k++) {
				appVal = (String) sortVector.elementAt(k);
				appParam = (LifeAppParam) codeMap.get(appVal);
				appName = appParam.getShowMessage();
				// Same selection rule as getSelectOptAndValue, but the option text is only the
				// description, without the value prefix.
				if (appVal.equals(appValue)) {
					buffer.append("<option value=\"").append(appVal).append("\" selected>");
					buffer.append(appName);
					buffer.append("</option>");
				}
				else {
					buffer.append("<option value=\"").append(appVal).append("\">");
					buffer.append(appName);
					buffer.append("</option>");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 获取参数值对应的列表
	 *
	 * @param appCode        字段名
	 * @param appValue       默认选择项
	 * @param displayLanguage 显示语言
	 * @param delValueList   不显示的项，以|分隔
	 * @return 下拉列表框html语句
	 */
	public String getSelectOpt(String appCode, String appValue, String displayLanguage, String delValueList) {
		StringBuffer buffer = new StringBuffer("");
		// An empty or null language falls back to the session language, and then to "ZH_CN".
		if (displayLanguage == null || "".equals(displayLanguage)) {
			//如果displayLanguage为空则默认为当前会话语种
			try {
				displayLanguage = getLanguage();
			}
			catch (Exception e) {
				displayLanguage = "ZH_CN";
			}
			if (displayLanguage == null) {
				displayLanguage = "ZH_CN";
			}
		}

		Map codeMap = LifeStandard.getAppCodeHash(appCode, displayLanguage);
		LifeAppParam appParam = null;
		if (codeMap != null) {
			String appVal = null;
			String appName = null;
			Vector sortVector = new Vector();
			Iterator iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				appParam = (LifeAppParam) codeMap.get(iterator.next());
				appVal = appParam.getValue();
				// Excluded values are matched as whole bar-delimited segments. With delValueList
				// "01|03" the search text is "|01|03|", so value "01" is dropped and "1" is kept.
				// A null list becomes "|null|" and excludes only a value spelled "null".
				if (("|" + delValueList + "|").indexOf("|" + appVal + "|") == -1) {
					sortVector.add(appVal);
				}

			}
			// This overload always sorts; there is no flag to keep the map's order.
			Collections.sort(sortVector);
			for (int k = 0; k < sortVector.size(); k++) {
				appVal = (String) sortVector.elementAt(k);
				appParam = (LifeAppParam) codeMap.get(appVal);
				appName = appParam.getShowMessage();
				if (appVal.equals(appValue)) {
					buffer.append("<option value=\"").append(appVal).append("\" selected>");
					buffer.append(appName);
					buffer.append("</option>");
				}
				else {
					buffer.append("<option value=\"").append(appVal).append("\">");
					buffer.append(appName);
					buffer.append("</option>");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * 通过keyName指定的iCollName，得到一个set，里面的值为keyName的指定值，主要用于判断做一些列表选择时的条件
	 *
	 * @param iCollName       IndexedCollection名称
	 * @param keyName         hahset键值
	 * @return       hashset 集合
	 */
	public Set getHashSetFromIcoll(String iCollName, String keyName) {
		Set result = new HashSet();
		IndexedCollection iColl = null;
		try {
			// A missing collection in the context gives an empty set instead of an error.
			iColl = (IndexedCollection) this.getContext().getDataElement(iCollName);
		}
		catch (GENEException ex0) {
			return result;
		}
		int size = iColl.size();
		KeyedCollection kColl = null;
		for (int i = 0; i < size; i++) {
			try {
				kColl = (KeyedCollection) iColl.getElementAt(i);
				String key = (String) kColl.getDataValue(keyName);
				result.add(key);
			}
			catch (GENEException ex) {
				// A failure on one row is logged and ends the loop; keys from earlier rows stay in
				// the result.
				this.log(ex);
				break;
			}
		}
		return result;
	}

	/**
	 * 通过ValueName指定的iColl，得到一个map，里面为key-Value，主要用于显示指定字段的数据
	 *
	 * @param iCollName       iColl名称
	 * @param keyName         hashmap的键值
	 * @param valueName       hashmap的Value值
	 * @return                hashmap 集合
	 */
	public Map getHashFromIcoll(String iCollName, String keyName, String valueName) {
		Map result = new HashMap();
		IndexedCollection iColl = null;
		try {
			iColl = (IndexedCollection) this.getContext().getDataElement(iCollName);
		}
		catch (GENEException ex0) {
			return result;
		}
		int size = iColl.size();
		KeyedCollection kColl = null;
		for (int i = 0; i < size; i++) {
			kColl = (KeyedCollection) iColl.getElementAt(i);
			String key = "";
			// Key columns are concatenated with no separator. Columns "a|b" holding "0" and "12"
			// give key "012", the same as "01" and "2", and a later row with the same joined key
			// overwrites the earlier value.
			StringTokenizer st = new StringTokenizer(keyName, "|");
			while (st.hasMoreTokens()) {
				key = key + (String) kColl.get(st.nextToken());
			}
			String value = (String) kColl.get(valueName);
			result.put(key, value);
		}
		return result;
	}

	/**
	 * Context 获取
	 *
	 * @return Context
	 */
	public Context getContext() {
		return itsContext;
	}

	/**
	 * Session 的context
	 *
	 * @return Context
	 */
	public Context getSessionContext() {
		return itsSessionContext;
	}

	/**
	 * JSP访问地址
	 *
	 * @return  jsp访问地址
	 */
	public String getWebAppPath() {
		return itsWebContext;
	}

	/**
	 * 判断是否为空（空的话为""）
	 *
	 * @param dataValue 值
	 * @return 值
	 */
	public String nvl(Object dataValue) {
		// The empty string is the default, so a JSP can print the result without showing "null".
		return nvl(dataValue, "");
	}

	/**
	 * 判断是否为空
	 *
	 * @param dataValue   值
	 * @param returnValue 默认值
	 * @return 值
	 */
	public String nvl(Object dataValue, String returnValue) {
		return LifeFormat.nvl(dataValue, returnValue);
	}

	/**
	 * 日志处理
	 *
	 * @param ex 异常信息
	 */
	protected void log(Exception ex) {
		// Every page error is written under LOG_ID with the same message text.
		Trace.logError(LOG_ID, "页面异常", ex);
	}

	/**
	 * 获得格式化后的金额
	 *
	 * @param aNumber 金额
	 * @return 金额
	 */
	public String getFmtCurrency(String aNumber) {
		return LifeFormat.formatCurrency(aNumber);
	}

	/**
	 * 获得格式化后的日期
	 *
	 * @param aDate 时间
	 * @return 格式化的时间
	 */
	public String getFmtDate(String aDate) {
		// Uses a fixed "yyyy-MM-dd" output pattern; the two-argument overload lets the caller
		// choose it.
		return LifeFormat.formatDate(aDate, "yyyy-MM-dd");
	}

	/**
	 * 获得格式化后的日期
	 *
	 * @param aDate 日期
	 * @param aFmt 格式
	 * @return 格式化后的日期
	 */
	public String getFmtDate(String aDate, String aFmt) {
		return LifeFormat.formatDate(aDate, aFmt);
	}

	/**
	 * 金额转换为中文大写
	 *
	 * @param money 金额
	 * @return 返回大写的金额
	 */
	public String getChineseCurrency(String money) {
		return LifeFormat.formatChineseCurrency(money);
	}

	/**
	 * 获得服务器的当前日期的前或后的某一天日期
	 *
	 * @param aAddNumber 添加数量
	 * @param aFmt       格式
	 * @return 返回添加后的日期
	 */
	public String getDifferentDate(int aAddNumber, String aFmt) {
		return LifeFormat.getDifferentDate(aAddNumber, aFmt);
	}

	/**
	 * 获得服务器的当前时间的前或后的某一时间
	 *
	 * @param aHour   小时
	 * @param aMinute 分钟
	 * @param aSecond 秒
	 * @param aFmt    格式
	 * @return 返回添加后的时间
	 */
	public String getDifferentTime(int aHour, int aMinute, int aSecond, String aFmt) {
		return LifeFormat.getDifferentTime(aHour, aMinute, aSecond, aFmt);
	}

	/**
	 * 输出重复提交时间还有要求的参数
	 *
	 * @param controlSubmit 本次是否为敏感操作
	 * @return 重复提交时间
	 */
	public String getRequiredHtmlFields(boolean controlSubmit) {
		StringBuffer result = new StringBuffer();
		// The SessionManager is taken from a request attribute and supplies the standard post
		// field for "LifeHTML". The timestamp field is added only for sensitive submits, using
		// LifeStandard's server time with a null format.
		SessionManager mgr = (SessionManager) itsRequest.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		result.append(mgr.getAppendPostField(itsRequest, "LifeHTML"));
		if (controlSubmit) {
			result.append("<input type=\"hidden\" name=\"").append(LifeConstants.FIELD_SUBMIT_TIMESTAMP);
			result.append("\" value=\"").append(LifeStandard.getServerTime(null)).append("\">");
		}
		return result.toString();
	}

	/**
	 * 输出已输入页面的输入信息做为隐藏域，用作校验域
	 *
	 * @param request request请求
	 * @return 隐藏域信息
	 */
	public String getConfirmFields(HttpServletRequest request) {
		// The submit-timestamp and session-id fields are left out of the echoed inputs;
		// getRequiredHtmlFields emits the timestamp field separately.
		Set filterSet = new HashSet();
		filterSet.add(LifeConstants.FIELD_SUBMIT_TIMESTAMP);
		filterSet.add(GENEConstance.GENE_SESSION_ID_LABEL);
		return getConfirmFields(request, filterSet);
	}

	/**
	 * 输出已输入页面的输入信息做为隐藏域，用作校验域
	 *
	 * @param request request请求
	 * @param filterSet 过滤条件
	 * @return 隐藏域信息
	 */
	public String getConfirmFields(HttpServletRequest request, Set filterSet) {
		Map map = request.getParameterMap();

		StringBuffer sb = new StringBuffer();
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			String paramName = (String) element.getKey();
			// A parameter with several values produces one hidden input per value, in the array's
			// order. Both the name and the value are escaped before being placed in double-quoted
			// attributes.
			if (!filterSet.contains(paramName)) {
				String[] valueArray = (String[]) element.getValue();
				int length = valueArray.length;
				for (int i = 0; i < length; i++) {
					sb.append("<input type=\"hidden\" name=\"").append(escapeAttribute(paramName));
					sb.append("\" value=\"").append(escapeAttribute(valueArray[i])).append("\">\n");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 转义html属性值中的特殊字符，防止请求参数破坏页面结构
	 *
	 * @param text 原始文本
	 * @return 转义后的文本
	 */
	private String escapeAttribute(String text) {
		// A null value returns null, and StringBuffer.append then writes it as the text "null".
		if (text == null) {
			return null;
		}
		// Each character is handled once, so the output is never re-escaped. For example, a"b
		// becomes a&quot;b, and &lt; becomes &amp;lt;.
		StringBuffer escaped = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\'':
					escaped.append("&#39;");
					break;
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				default:
					escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * 同SessionManager类的encodeURL(HttpServletRequest request,Context context,String url,String params)
	 *
	 * @param url 跳转的地址
	 * @return 跳转的地址
	 */
	public String getURL(String url) {
		// No Context and no extra parameters are passed, so only the request and the url drive the
		// encoding.
		SessionManager mgr = (SessionManager) itsRequest.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		return mgr.encodeURL(itsRequest, (Context) null, url, (String) null);
	}

	/**
	 * 获取sessionid
	 *
	 * @return    session的id值
	 */
	public String getSessionId() {
		itsRequest.getAttribute(GENEConstance.ATTR_SESSION_MGR);
		// The Session is read from a request attribute; if it is absent, getId throws
		// NullPointerException.
		Session session = (Session) itsRequest.getAttribute(GENEConstance.ATTR_SESSION);
		return session.getId();
	}

	/**
	 * 取出并清除输入域的校验错误信息
	 *
	 * @return 错误信息，没有时返回""
	 */
	public String showInputError() {
		// The message is removed once it is read, so a second call within the same request returns
		// "".
		String result = (String) itsRequest.getAttribute("GENE_INPUTERROR");
		if (result == null)
			return "";
		itsRequest.removeAttribute("GENE_INPUTERROR");
		return result;
	}

	/**
	 * 返回Session语种
	 * @return    语言
	 */
	public String getLanguage() {
		try {
			String language = null;
			// Any failure, including a null session context after initializeNoSession, gives
			// "ZH_CN", so this never returns null.
			if ((language = (String) getSessionContext().getDataValue("session_language")) == null) {
				return "ZH_CN";
			}
			else
				return language;
		}catch(Exception e){
			return "ZH_CN";
		}
	}

	/**
	 * 获取上月日期
	 *
	 * @param format 格式
	 * @return 日期
	 */
	public String getLastMonthDay(String format) {
		// Calendar.add clamps the day to the shorter month, so the 31st of March yields the last
		// day of February.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MONTH, -1);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}

	/**
	 * 获取具体日期
	 *
	 * @param format           格式
	 * @param dayType          日期类型
	 * @param interval         日期查询间隔
	 * @return 日期
	 */
	public String getServiceDay(String format, int dayType, int interval) {
		Calendar cal = Calendar.getInstance();
		// dayType is expected to be Calendar.YEAR, Calendar.MONTH or Calendar.DATE. Any other
		// value is treated as days, so dayType Calendar.DATE with interval -7 gives the date one
		// week ago.
		switch (dayType) {
			case Calendar.YEAR:
				cal.add(Calendar.YEAR, interval);
				break;
			case Calendar.MONTH:
				cal.add(Calendar.MONTH, interval);
				break;
			case Calendar.DATE:
				cal.add(Calendar.DATE, interval);
				break;
			default:
				cal.add(Calendar.DATE, interval);
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(cal.getTime());
	}
	
	/**
	 * 获取参数值对应的复选框，默认不选中
	 *
	 * @param appCode 字段名
	 * @param formName Checkbox名
	 * @return 字段名对应的checkbox
	 */
	public String getSelectCheckBox(String appCode, String formName){
		// An empty array means no box is checked.
		return getSelectCheckBox(appCode, formName ,new String[] {});
	}
	
	/**
	 * 获取参数值对应的复选框
	 *
	 * @param appCode  字段名
	 * @param formName   Checkbox名
	 * @param appValue  需选中的字段值
	 * @return  复选框html语句
	 */
	public String getSelectCheckBox(String appCode, String formName,String appValue[]) {
		String language;
		try {
			language = getLanguage();
		}
		catch (Exception e) {
			language = "ZH_CN";
		}
		if (language == null) {
			language = "ZH_CN";
		}
		
		// A missing table becomes an empty map, so the result is "". The table is then rebuilt as
		// value to description; a duplicate value keeps the last description.
		Map codeMap = LifeStandard.getAppCodeHash(appCode, language);
		if (codeMap == null) {
			codeMap = new HashMap();
		}
		LifeAppParam appParam = null;
		Map paramCodeMap = new HashMap();
		Iterator iterator = codeMap.keySet().iterator();
		while (iterator.hasNext()) {
			appParam = (LifeAppParam) codeMap.get(iterator.next());
			paramCodeMap.put(appParam.getValue(), appParam.getShowMessage());
		}
		
		return getSelectCheckBox(paramCodeMap, formName,appValue);
	}
	
	/**
	 * 根据值与显示文字的map拼装复选框
	 *
	 * @param codeMap  值与显示文字
	 * @param formName   Checkbox名
	 * @param appValue  需选中的值
	 * @return  复选框html语句
	 */
	public String getSelectCheckBox(Map codeMap, String formName,String appValue[]) {
		StringBuffer buffer = new StringBuffer("");
		if (codeMap != null) {
			String appVal = null;
			String appName = null;
			Vector sortVector = new Vector();
			// Boxes follow the map's iteration order and are not sorted. Each box is followed by a
			// non-breaking space, and the name and value go in single-quoted attributes.
			Iterator iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				appVal = (String)iterator.next();
				appName = (String)codeMap.get(appVal);
				
				
				if (inArray(appValue, appVal)) {
					buffer.append("<input type='checkbox' name='")
				    .append(formName).append("' value='").append(appVal)
				    .append("' checked/>").append(appName).append("&nbsp;");
				}
				else {
					buffer.append("<input type='checkbox' name='")
				    .append(formName).append("' value='").append(appVal)
				    .append("'/>").append(appName).append("&nbsp;");
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Linear search. A null array, null entries or a null str never match, because equals(null) is
	 * false.
	 */
	private boolean inArray(String[] strS,String str) {
		boolean flag = false;
		if (strS != null) {
			for (int j = 0; j < strS.length; j++) {
				if(strS[j] != null && strS[j].equals(str)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * 返回icoll的指定显示字段
	 *
	 * @param icoll   icoll集合
	 * @param code   parCode字段要匹配的值
	 * @param value  parValue字段要匹配的值
	 * @return   返回显示的中文
	 */
	public String getDisplayAt(IndexedCollection icoll, String code,
		String value) {
		KeyedCollection kcoll = null;
		String appCode = null;
		String appValue = null;
		String showMsg = "";
		// Returns the parShowMsg of the first row whose parCode and parValue both match, or "" if
		// none does. A row without parCode throws NullPointerException.
		for (int i = 0; i < icoll.size(); i++) {
			kcoll = (KeyedCollection) icoll.getElementAt(i);
			appCode = (String) kcoll.get("parCode");
			appValue = (String) kcoll.get("parValue");
			if (appCode.equals(code) && appValue.equals(value)) {
				showMsg = (String) kcoll.get("parShowMsg");
				break;
			}
		}
		return showMsg;

	}
	/**
	 * 返回icoll的指定显示字段
	 *
	 * @param icoll   icoll集合
	 * @param keyName   匹配字段的名称
	 * @param valueName  显示字段的名称
	 * @param value  要匹配的值
	 * @return   返回显示的中文
	 */
	public String getDisplayAt(IndexedCollection icoll, String keyName,
		String valueName,String value) {
		KeyedCollection kcoll = null;
		String appCode = null;
		String appValue = null;
		String showMsg = "";
		// The first row whose keyName column equals value wins, and "" is returned when nothing
		// matches.
		for (int i = 0; i < icoll.size(); i++) {
			kcoll = (KeyedCollection) icoll.getElementAt(i);
			appCode = (String) kcoll.get(keyName);
			if ( appCode.equals(value)) {
				showMsg = (String) kcoll.get(valueName);
				break;
			}
		}
		return showMsg;
		
	}

	/**
	 * 将icoll转换为map对象
	 *
	 * @param icoll   icoll集合
	 * @param keyName   对应kcoll的列名
	 * @param valueName  对应kcoll的列名
	 * @return  把indexercollection转换为map集合
	 */
	public Map icollToMap(IndexedCollection icoll, String keyName, String valueName) {
		// Rows that share a key keep the value of the last such row.
		Map map = new HashMap();
		for (int i = 0; i < icoll.size(); i++) {
			KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
			map.put(kcoll.get(keyName), kcoll.get(valueName));
		}
		return map;
	}
	
	/**
	 * 将icoll转换为String[] 对象
	 *
	 * @param icoll   IndexedCollection集合
	 * @param key   key值
	 * @return       数组值
	 */
	public String[] getArrayFromIColl(IndexedCollection icoll, String key){
		// The array has the same length and order as the collection. Rows without the column leave
		// a null entry.
		String[] values = new String[icoll.size()];
		for (int i = 0; i < icoll.size(); i++) {
			KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);			
			values[i] = (String) kcoll.get(key);
		}
		return values;
	}
	/**
	 * 获取客户名称
	 *
	 * @param customerRoleList   IndexedCollection集合
	 * @param customerRoleNo   客户角色编号
	 * @return       对应的客户名称，找不到时返回编号
	 */
	public String getCustomerName(IndexedCollection customerRoleList, String customerRoleNo){
		// The loop has no break, so when several rows share the number the last match's name is
		// returned. With no match, the number itself is returned.
		String returnValue = customerRoleNo;
        if (customerRoleList != null && customerRoleList.size()>0 )
        {
            KeyedCollection kcoll = null;
            String cusNo = null;
            String cusName = null;
            for (int i = 0 ;i < customerRoleList.size() ;i++)
            {
            	kcoll = (KeyedCollection)customerRoleList.getElementAt(i);
            	cusNo = (String)kcoll.get("customerRoleNo");	
            	cusName = (String)kcoll.get("customerRoleName");	
            	if (cusNo.equals(customerRoleNo))
            	{
            		returnValue = cusName;

            	}
            }
            return returnValue;
        }
        
        return returnValue;
	}
	
	/**
	 * 获取参数名称
	 *
	 * @param key 参数键
	 * @param language 语言
	 * @return 参数名称
	 */
	public String getAppName(String key, String language){
		return LifeStandard.getAppName(key, language);
	}
	
	
	/**
	 * 获取参数值对应的列表（排序）
	 *
	 * @param appCode  字段名
	 * @param appValue  默认选择项
	 * @param displayLanguage 显示语言
	 * @return  下拉列表框html语句
	 */
	public String getSelectOpt(String appCode, String appValue,
			String displayLanguage) {
		// Same output as the four-argument overload with sortFlag true: values are always sorted
		// and no values are excluded.
		StringBuffer buffer = new StringBuffer("");

		Map codeMap = LifeStandard.getAppCodeHash(appCode, displayLanguage);
		LifeAppParam appParam = null;
		if (codeMap != null) {
			String appVal = null;
			String appName = null;
			Vector sortVector = new Vector();
			Iterator iterator = codeMap.keySet().iterator();
			while (iterator.hasNext()) {
				appParam = (LifeAppParam) codeMap.get(iterator.next());
				appVal = appParam.getValue();
				sortVector.add(appVal);
			}
			Collections.sort(sortVector);
			for (int k = 0; k < sortVector.size(); k++) {
				appVal = (String) sortVector.elementAt(k);
				appParam = (LifeAppParam) codeMap.get(appVal);
				appName = appParam.getShowMessage();
				if (appVal.equals(appValue)) {
					buffer.append("<option value=\"").append(appVal).append(
							"\" selected>");
					buffer.append(appName);
					buffer.append("</option>");
				} else {
					buffer.append("<option value=\"").append(appVal).append(
							"\">");
					buffer.append(appName);
					buffer.append("</option>");
				}
			}
		}

		return buffer.toString();
	}
	
	/**
	 * 返回系统参数CurrentBankId对应的BankId
	 * @return bankId
	 */
	public String getBankId(){
		String settingValue = null;
		settingValue = LifeStandard
				.getSelfDefineSettingsValue("CurrentBankId");
		// The setting is comma-separated as projectFlag, multiBankIdFlag, bankId. "false,false,B1"
		// and "true,false,B1" both give "B1", while "true,true,B1" takes the id from the request.
		String[] settingValues = settingValue.split(",");
		String bankId = null;
		// Index 1 is read unconditionally, so the setting needs at least two parts, and a third
		// unless both flags are on. Only the exact text "false" counts as off.
		String projectFlag = settingValues[0];
		String multiBankIdFlag = settingValues[1];
		
		if (projectFlag.equals("false")) {
			bankId = settingValues[2];
		}else {
			if (multiBankIdFlag.equals("false")) {
				bankId = settingValues[2];
			}else{
				// When both flags are on, the configured id is ignored and PlatformUtil resolves
				// the bank id from the stored request.
				bankId = PlatformUtil.getBankIdByRequest(itsRequest);
			}
		}		
		return bankId;
	}

}
