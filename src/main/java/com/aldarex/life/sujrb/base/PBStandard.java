/*
 * Holds process-wide static lookup tables that the init methods fill and the static getters read:
 * business info, menu task info, MVC-to-business mapping, private questions, cached content, white
 * list, holiday calendars, MVC JSON configs and the flow chain. Most init methods replace the
 * stored reference with the caller's object, while initializeMenuTable and initMvcConfig merge
 * into maps that already exist. The sync methods copy database application parameters and system
 * parameters into a request Context as indexed collections of key/value entries. checkServiceTime
 * decides from database tables whether a business code may run now, following its parent chain.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.file.LifeFile;
import com.aldarex.life.sujrb.vipclient.PBTaskInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 标准类；硬编码标准
 */
public class PBStandard extends LifeStandard {

    /** 关联关系表 */
    protected static Map BUSINESS_TABLE;

    /** mvc与business对应关系表 */
    protected static Map MVC_MAP = new HashMap();

    /** menu信息表 */
    protected static Map MENU_TABLE = new HashMap();

    /** 受控账号内容列表 */
    protected static List BLOCK_ACCOUNT_LIST = new Vector();

    /**
     * Stays null until initPrivateQuestion is called, and getPrivateQuestion then returns that
     * null.
     */
    protected static Map PRIVATE_QUESTION_TABLE;

    /** MVC配置文件集合 */
    protected static Map MVC_CONFIG = new HashMap();

    /** 流程链表 */
    protected static Map<String, PBFlow> PBFLOW = null;

    protected static List CACHE_CONTENT_LIST = new ArrayList();
	
	/**
	 * 白名单列表
	 */
	protected static List WHITE_LIST = new ArrayList();

    /** 周末为工作日的列表 */
    protected static List<String> WEEKENDISWORKDAY_LIST = new ArrayList<String>();

    /** 工作日为节假日列表 */
    protected static List<String> WEEKDAYISHOLIDAY_LIST = new ArrayList<String>();
 
    /** 初始化参数加载SQL */
    protected static String APPR_SQL = "SELECT APR_CODE, APR_VALUE, APR_SHOWMSG " + "FROM PUB_APPPAR where ";

    /** 查询服务器开关对应的sql */
    protected static String QUERY_SERVICE_TIME_OPEN_SQL = "SELECT SPR_VALUE	FROM PUB_SYSPAR	WHERE SPR_CODE = ?";

    /** 查询是否是工作日的sql */
    protected static String QUERY_WORK_DAY_FLAG_SQL = "SELECT DAY_FLAG	FROM PUB_WORKDAY WHERE DAY_DATE = ?";

    /** 服务时间检查开关的参数码 */
    protected static String SEVICE_CODE = "PB_SERVICE_TIME_SWITCH";

    /** 查询当前交易的服务时间 */
    protected static String QUERY_WORK_DAY_SERVICE_TIME_SQL = "SELECT PST_WORKINGDAY_BEGIN,PST_WORKINGDAY_END,PST_PARENTNO,PST_STATE FROM PB_SERVICE_TIME WHERE PST_MENUCODE = ?";

    /** 查询节假日服务日期和时间 */
    protected static String QUERY_HOLIDAY_SERVICE_TIME_SQL = "SELECT PST_HOLIDAY_BEGIN,PST_HOLIDAY_END,PST_PARENTNO,PST_STATE FROM PB_SERVICE_TIME WHERE PST_MENUCODE = ?";

    /** 查询pb流程链表的SQL */
    protected static final String SQL_SELECT_PB_FLOW_TRACE = "SELECT PFT_ID,PFT_LASTID,PFT_ISFIRST,PFT_ISSINGLE FROM PB_FLOW_TRACE";

    // 限制构造
    private PBStandard() {

    }

    /**
     * 初始化对应关系表
     * 
     * @param businessInfoTable
     *            关联关系表
     */
    public static void initialize(Map businessInfoTable) {
        // The caller's map becomes the table itself, so later changes to it are visible here;
        // getBusinessInfo needs this call first because the field starts out null.
        BUSINESS_TABLE = businessInfoTable;
    }

    /**
     * 初始私密问题选项列表
     * 
     * @param privateQuestionTable
     *            问题选项列表
     */
    public static void initPrivateQuestion(Map privateQuestionTable) {
        PRIVATE_QUESTION_TABLE = privateQuestionTable;
    }

    /**
     * 初始化MVC与业务信息对应表
     * 
     * @param menuTable
     *            menu信息表
     */
    public static void initializeMenuTable(Map menuTable, Map menuRef) {
        // putAll merges rather than replaces, so repeated calls accumulate entries and a key given
        // again overwrites the earlier value.
        MENU_TABLE.putAll(menuTable);
        MVC_MAP.putAll(menuRef);
    }

    /**
     * 初始化缓存的报文内容列表
     * 
     * @param cacheContentList
     *            缓存报文列表
     */
    public static void initializeCacheContent(List cacheContentList) {
        CACHE_CONTENT_LIST = cacheContentList;
    }
    
    /**
	 * 初始化白名单链表
	 * 
	 * @param whiteList
	 *            白名单列表
	 */	
	public static void initWhiteList(List whiteList) {
		WHITE_LIST = whiteList;
	}

    /**
     * The given list itself becomes the one returned by getWeekendIsWorkdayList.
     */
    public static void initWeekendIsWorkdayList(List<String> weekendIsWorkdayList) {
        WEEKENDISWORKDAY_LIST = weekendIsWorkdayList;
    }

    /**
     * The given list itself becomes the one returned by getWorkdayIsHolidayList.
     */
    public static void initWorkdayIsHolidayList(List<String> workdayIsHoliday) {
        WEEKDAYISHOLIDAY_LIST = workdayIsHoliday;
    }

    /***
     * 根据mvc名称获取对应的业务号
     * 
     * @param action
     *            mvc名称
     * @return 业务号
     */
    public static String getActionBusinessCode(String action) {
        // Returns null for an action name with no mapping.
        return (String) MVC_MAP.get(action);
    }

    /**
     * 获取业务表中的业务信息
     * 
     * @param businessCode
     *            业务号
     * @return 业务信息对象
     */
    public static PBBusinessInfo getBusinessInfo(String businessCode) {
        // Returns null when the code is absent; the table must already be set by initialize.
        if (BUSINESS_TABLE.containsKey(businessCode)) {
            return (PBBusinessInfo) BUSINESS_TABLE.get(businessCode);
        }
        return null;
    }

    /**
     * 获取menu信息表中的task信息
     * 
     * @param businessCode
     *            业务号
     * @return 业务信息对象
     */
    public static PBTaskInfo getTaskInfo(String businessCode) {
        // Returns null when no task info is stored under the code.
        return (PBTaskInfo) MENU_TABLE.get(businessCode);
    }

    /**
     * 获取私密问题选项列表
     * 
     * @return 私密问题选项列表
     */
    public static Map getPrivateQuestion() {
        Map result = new Hashtable();
        result = PRIVATE_QUESTION_TABLE;
        // The stored map itself is returned, not a copy, so every caller shares it.
        return result;
    }

    /**
     * 获取缓存结果集列表
     * 
     * @return 结果集列表
     */
    public static List getCacheConList() {
        List result = new ArrayList();
        result = CACHE_CONTENT_LIST;
        return result;
    }
    
    /**
	 * 获取白名单链表
	 * 
	 * @return 白名单链表
	 */	
	public static List getWhiteList() {
		List result  = new ArrayList();
		result = WHITE_LIST;
		return result;
	}

    /**
     * 获取周末为工作日列表
     * 
     * @return
     ***/
    public static List<String> getWeekendIsWorkdayList() {
        List<String> result = new ArrayList<String>();
        result = WEEKENDISWORKDAY_LIST;
        return result;
    }

    /**
     * 获取工作日为节假日列表
     * 
     * @return
     ***/
    public static List<String> getWorkdayIsHolidayList() {
        List<String> result = new ArrayList<String>();
        result = WEEKDAYISHOLIDAY_LIST;
        return result;
    }

    /**
     * 将服务器初始化参数同步到前端上下文
     * 
     * @param context
     *            交易上下文
     * @throws TranFailException
     *             交易失败异常
     */
    public static void syncParams(Context context) throws TranFailException {
        String language;
        try {
            // When the session has no language, the lookup throws and the parameters are loaded
            // for "ZH_CN".
            language = (String) context.getDataValue("session_language");
        } catch (GENEException e) {
            language = "ZH_CN";
        }
        Connection connection = null;
        try {
            // 查询所有的初始化参数
            connection = LifeDBAccess.getConnection();
            int resultSize = 0;
            // 语言作为绑定参数传入
            List languageInput = new ArrayList();
            languageInput.add(language);
            // 查询所有的参数
            List resultList = LifeDBAccess.queryMultipleResult(connection, APPR_SQL + " " + " APR_LANGUAGE = ? " + "ORDER BY APR_CODE",
                    languageInput, 3);
            resultSize = resultList.size();
            String appCode = "";
            IndexedCollection icoll = null;
            // 构建上下文中KeyedCollection集合
            for (int i = 0; i < resultSize; i++) {
                List row = (List) resultList.get(i);
                String code = (String) row.get(0);
                String value = (String) row.get(1);
                String message = (String) row.get(2);
                // 将查询出的结果放置到以APR为key的上下文容器中
                if (appCode != null && !appCode.equals(code)) {
                    appCode = code;
                    // 当key值更改时放入新的key
                    if (icoll != null) {
                        context.addDataElement(icoll);
                    }
                    icoll = new IndexedCollection(appCode);
                }
                // 根据条件向context作用域里放入相应的值
                KeyedCollection kcoll = new KeyedCollection();
                // "key" holds APR_VALUE and "value" holds APR_SHOWMSG, not the code.
                kcoll.put("key", value);
                kcoll.put("value", message);
                icoll.addDataElement(kcoll);
            }
            // The last group is never added inside the loop, so it is added here.
            if (icoll != null) {
                context.addDataElement(icoll);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so collections already added stay in the
            // context.
            Trace.logError("LifeAction", "前端同步参数syncParams处理失败", e);
        } finally {
            LifeDBAccess.releaseConnection(connection);
        }
    }

    /**
     * 转换系统初始化参数
     * 
     * @param context
     *            输入上下文
     */
    public static void syncSystemParams(Context context) throws TranFailException {
        // Builds one collection "iSystemParams" with a key/value entry per map entry, in the map's
        // iteration order; failures are only logged.
        Map paramMap = LifeStandard.getSystemParams();
        try {
            // 遍历静态参数将其合为一个集合添加到上下文
            IndexedCollection icoll = new IndexedCollection("iSystemParams");
            for (Iterator it = paramMap.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                String value = (String) paramMap.get(key);
                KeyedCollection kcoll = new KeyedCollection();
                kcoll.put("key", key);
                kcoll.put("value", value);
                icoll.addDataElement(kcoll);
            }
            context.addDataElement(icoll);
        } catch (Exception e) {
            Trace.logError("LifeAction", "同步系统参数syncSystemParams处理失败", e);
        }
    }

    /**
     * Reads every file in the folder whose name ends with ".mvc.json" as UTF-8 text and stores it
     * under the name without that suffix, e.g. "login.mvc.json" under "login". filePath must name
     * an existing directory, because listFiles returns null otherwise. Entries merge into
     * MVC_CONFIG, and a repeated name overwrites.
     */
    public static void initMvcConfig(String filePath) throws TranFailException {
        String str = null;
        File fileFolder = new File(filePath);
        File[] filesInfolder = fileFolder.listFiles();
        int filesInfolderlenth = filesInfolder.length;
        try {
            for (int i = 0; i < filesInfolderlenth; i++) {
                File fileStr = filesInfolder[i];
                String fileName = fileStr.getName();
                // 选择.mvc.json结尾的文件
                if (fileName.endsWith(".mvc.json")) {
                    str = LifeFile.readTextFileToString(fileStr.getPath(), "UTF-8");
                    MVC_CONFIG.put(fileName.subSequence(0, fileName.lastIndexOf(".mvc.json")), str);
                }
            }
        } catch (TranFailException tfe) {
            throw tfe;
        }
    }

    /**
     * 加载数据库中的流程链表
     * 
     * @param connection
     *            输入连接
     * @throws TranFailException
     *             交易失败异常
     */
    public static void initFlowTrace(Connection connection) throws TranFailException {
        // The map is built locally and assigned only at the end, so a failure leaves the previous
        // PBFLOW unchanged.
        Map<String, PBFlow> result = new HashMap<String, PBFlow>();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            statement = connection.prepareStatement(SQL_SELECT_PB_FLOW_TRACE);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String id = resultSet.getString(1);
                String lastId = resultSet.getString(2);
                String isFirst = resultSet.getString(3);
                String isSingle = resultSet.getString(4);
                // A duplicate PFT_ID keeps the last row read.
                result.put(id, new PBFlow(id, lastId, isFirst, isSingle));
            }
        } catch (SQLException ex) {
            Trace.logError("LifeJDBC", "EBLN0000:::流程链表初始化异常", ex);
            // The connection is not closed here; it stays owned by the caller.
            throw new TranFailException("EBLN0000", "流程链表初始化异常", ex);
        } finally {
            try {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                Trace.logError("LifeJDBC", "JDBC关闭异常", ex);
                // A close failure also throws, which skips the assignment below.
                throw new TranFailException(ex);
            }
        }
        // 将流程链表赋值给静态变量
        PBFLOW = result;
    }

    /**
     * 从流程管理链表获取流程链表
     * 
     * @param id
     *            交易id
     * @return 流程链表对象
     */
    public static PBFlow getFlowTrace(String id) {
        // Returns null before initFlowTrace has run and for an unknown id.
        if (PBFLOW == null) {
            return null;
        } else {
            return PBFLOW.get(id);
        }

    }

    /**
     * 交易时间检查方法，可递归检查父级交易的时间状态
     * 
     * @param businessCode
     *            输入交易id
     * @return 检查结果 true 当前交易可以执行 false 当前交易不可以执行
     */
    public static boolean checkServiceTime(String businessCode) throws GENEException {
        Connection connection = null;
        try {
            connection = LifeDBAccess.getConnection();
            int openFlag = 0;
            List inputList = new ArrayList();
            inputList.add(SEVICE_CODE);
            // Reads the global switch; with no row, or any value other than 1, the method skips
            // all checks and returns true.
            List resultList = LifeDBAccess.querySingleResult(connection, QUERY_SERVICE_TIME_OPEN_SQL, inputList, 1);
            if (resultList.size() > 0) { // 如果查询出结果
                // A non-numeric value makes parseInt throw, which is wrapped into
                // TranFailException below.
                openFlag = Integer.parseInt((String) resultList.get(0));
            }

            if (openFlag == 1) { // 如果服务时间检查开关打开，检查服务时间
                String sysDate = getServerTime("yyyyMMdd"); // 获取系统当前时间
                inputList.clear();
                inputList.add(sysDate);
                // 首先检查当前日期是工作日还是节假日
                resultList = LifeDBAccess.querySingleResult(connection, QUERY_WORK_DAY_FLAG_SQL, inputList, 1);
                int workDayFlag = 0;
                // Only flag 1 counts as a working day; a missing row or any other value selects
                // the holiday times.
                if (resultList.size() > 0) {
                    workDayFlag = Integer.parseInt((String) resultList.get(0));
                }
                // 根据交易码和工作日标志查询交易时间
                inputList.clear();
                inputList.add(businessCode);
                if (workDayFlag == 1) { // 如果是工作日，执行工作日服务查询
                    resultList = LifeDBAccess.querySingleResult(connection, QUERY_WORK_DAY_SERVICE_TIME_SQL, inputList, 4);
                } else { // 如果是节假日，执行节假日时间查询
                    resultList = LifeDBAccess.querySingleResult(connection, QUERY_HOLIDAY_SERVICE_TIME_SQL, inputList, 4);
                }
                // A code with no configured service time is always allowed.
                if (resultList.size() == 0) {
                    // 如果未配置相应交易的服务时间，返回true
                    return true;
                }
                String serviceBeginTime = (String) resultList.get(0);
                String serviceEndTime = (String) resultList.get(1);
                String parentId = (String) resultList.get(2);
                String state = (String) resultList.get(3);
                String serverTime = getServerTime("yyyyMMddHHmmss");
                // Characters 8 to 12 of yyyyMMddHHmmss are HHmm; a server time ending in "093000"
                // gives "0930". The comparison is by string, so the bounds must be four-digit HHmm
                // with leading zeros and are inclusive: "0930" passes for "0900" to "1730".
                String sysTime = serverTime.substring(8, 12);
                if (sysTime.compareTo(serviceBeginTime) >= 0 && sysTime.compareTo(serviceEndTime) <= 0) { // 如果当前时间在开启时间内
                    // 如果配置的交易信息有效  
                    if (state == null || "".equals(state) || "0".equals(state)) { 
                        if (parentId == null || "".equals(parentId)) {
                            // 如果配置的父交易为空，返回true 
                            return true;
                        } else {
                            // 如果配置的父交易不为空，递归执行交易时间检查 
                            if (!checkServiceTime(parentId.trim())) {
                                return false;
                            }
                        }
                    } else {
                        // 如果当前交易尚未开启，返回false
                        return false;
                    }
                } else {
                    // 如果当前交易尚未开启，返回false
                    return false;
                }
            }
        } catch (TranFailException tfe) {
            throw tfe;
        } catch (Exception e) {
            throw new TranFailException("EBLN0000", "检查交易服务时间时发生异常", e);
        } finally {
            try {
                // Releases only a connection that was obtained; release errors are logged and do
                // not replace the result or exception.
                if (connection != null) {
                    LifeDBAccess.releaseConnection(connection);
                }
            } catch (Exception nestedEx) {
                LifeDBAccess.log(nestedEx);
            }
        }
        return true;
    }
}
