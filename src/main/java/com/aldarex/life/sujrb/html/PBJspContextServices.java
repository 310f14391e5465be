/*
 * Builds HTML fragments for JSP pages from data in the session context and the current request
 * context, on top of the inherited JSP services. Account drop-downs read the session list
 * iAccountInfo, filter it, and mask account numbers through getMaskAccount. Tabs, breadcrumbs and
 * return buttons turn business codes into task metadata through PBStandard and into URLs through
 * getURL. Style, frame and language come from session fields with fixed defaults, and the image,
 * CSS and stylesheet-link helpers build their paths from getWebAppPath plus the user style.
 * Several list renderers log lookup failures and return whatever they built so far.
 */
package com.aldarex.life.sujrb.html;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.taskInfo.TaskGroup;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.life.base.LifeBusinessInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.html.LifeJspContextServices;
import com.aldarex.life.sujrb.base.PBStandard;
import com.aldarex.life.sujrb.vipclient.PBTaskInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Jsp页面用的Facade类，该Facade封装了一些通用的JSP操作，并提供了一套标准的接口
 */
public class PBJspContextServices extends LifeJspContextServices {
    /**
     * Style folder used when the session holds no value under USER_STYLE_FIELD; it becomes a path
     * segment under images/ and css/.
     */
    private static final String DEFAULT_STYLE_PATH = "default";

    /**
     * Frame page that getUserFrame returns when the session has no value under USER_FRAME_FIELD.
     */
    private static final String DEFAULT_FRAME_PAGE = "main.jsp";

    /**
     * Session key read by getUserStyle.
     */
    private static final String USER_STYLE_FIELD = "session_stylePath";

    /**
     * Session key read by getUserFrame.
     */
    private static final String USER_FRAME_FIELD = "session_framePage";

    /**
     * 取得登录用户账户/卡号下拉框, 账户包括活期／卡、定期，科目账号列表 服务于交易
     * 
     * @return String 下拉框
     */
    public String getAccounts() {
        // Null for every filter lists all active accounts, with none preselected.
        return getAccounts(null, null, null, null);
    }

    /**
     * 取得登录用户账户/卡号下拉框, 没有筛选条件, 账户包括活期／卡、定期，科目账号列表 服务于查询
     * 
     * @param account
     *                选择的账户
     * @return String 下拉框
     */
    public String getAccounts(String account) {
        // Only the preselection changes; the type, sign-flag and exclusion filters stay off.
        return getAccounts(null, null, account, null);
    }

    /**
     * 取得登录用户账户/卡号下拉框, 查询指定类型的账号 查询活期／卡、定期，科目账号列表 服务于查询
     * 
     * @param type
     *                账户类型 0:活期 1:定期 4:卡(多个类型间用"|"分隔)
     * @return String 下拉框
     */
    public String getAccountsByType(String type) {
        // The type is matched as a substring, so "0|4" admits accounts of type 0 and type 4.
        return getAccounts(type, null, null, null);
    }

    /**
     * 取得登录用户账户/卡号下拉框
     * 
     * @param type
     *                账户类型 0:活期 1:定期 4:卡(多个类型间用"|"分隔)
     * @param signFlag
     *                账户签约标志, 为null时不过滤
     * @param account
     *                选择的账户
     * @param filterAccount
     *                过滤的账户(多个账号间用"|"分隔)
     * @return String 下拉框
     */
    @SuppressWarnings("unchecked")
    public String getAccounts(String type, String signFlag, String account, String filterAccount) {

        // Each account that passes the filters becomes one option tag; no select element is
        // emitted, so the caller supplies it.
        StringBuffer optionList = new StringBuffer();
        KeyedCollection kcoll;
        // The session must hold iAccountInfo as an IndexedCollection of KeyedCollections. The
        // filters below run in the order status, type, sign flag, exclusion, and the first one
        // that fails skips the entry.
        IndexedCollection iAccounts = (IndexedCollection) getSessionContext().get("iAccountInfo");

        for (int i = 0; i < iAccounts.size(); i++) {
            kcoll = (KeyedCollection) iAccounts.getElementAt(i);
            String accountType = (String) kcoll.get("accountType");
            String accountSignFlag = (String) kcoll.get("signFlag");
            String accountNo = (String) kcoll.get("accountNo");
            String accountStat = (String) kcoll.get("accountStat");
            // Only accounts whose accountStat is exactly "0" are listed, whatever filters the
            // caller passes.
            if (!"0".equals(accountStat)) {
                continue;
            }
            // Substring test on the caller's type list: with type "0|4", accountType "4" is found
            // at index 2 and kept, while "1" is not found and is skipped.
            if (type != null && type.indexOf(accountType) < 0) {
                continue;
            }
            // A null signFlag turns this check off; otherwise the account's flag must match
            // exactly.
            if (signFlag != null && !accountSignFlag.equals(signFlag)) {
                continue;
            }
            // Wrapping both sides in pipes makes this a whole-number match. filterAccount
            // "1234|5678|" becomes "|1234|5678||", which contains "|5678|" but not "|567|", so a
            // number that is only a prefix of a listed one is kept. A null or empty list excludes
            // nothing.
            if (filterAccount != null && filterAccount.length() != 0
                    && ("|" + filterAccount + "|").indexOf("|" + accountNo + "|") >= 0) {
                continue;
            }

            // These fields go into the option value as read; only the alias gets a default (empty,
            // via nvl) and HTML escaping.
            String currency = (String) kcoll.get("currencyType");
            String openNode = (String) kcoll.get("openBranch");
            String accountAlias = nvl(kcoll.get("accountAlias"), "");
            String openNodeName = (String) kcoll.get("branchName");

            /* 账户 */
            optionList.append("<option value='");
            // The value holds five pipe-separated fields,
            // accountNo|accountType|currency|openBranch|branchName, which page scripts can split
            // apart again.
            optionList.append(accountNo).append("|");
            optionList.append(accountType).append("|");
            optionList.append(currency).append("|");
            optionList.append(openNode).append("|");
            optionList.append(openNodeName);

            // account may be null; equals then returns false and no option is preselected.
            if (accountNo.equals(account)) {
                optionList.append("' selected");
            } else {
                optionList.append("'");
            }
            optionList.append(">");
            // The visible text is the account number, masked when the flag is on, followed by the
            // escaped alias in brackets, e.g. "123*****9012[Salary]".
            String accountMask = getMaskAccount(accountNo);
            optionList.append(accountMask);
            optionList.append("[").append(escapeHtml(accountAlias)).append("]");
            optionList.append("</option>");
        }

        return optionList.toString();
    }

    /**
     * 取得排除指定账号后的账户下拉框
     * 
     * @param type
     *                账户类型
     * @param iAccountNo
     *                需排除的账号
     * @return String 下拉框
     */
    @SuppressWarnings("unchecked")
    public String getAccountsUnInclude(String type, IndexedCollection iAccountNo) {
        // Joins the accountNo of every element with pipes and leaves a trailing pipe, e.g.
        // "1111|2222|", the form the exclusion test in getAccounts expects.
        int iAccountNoSize = iAccountNo.size();
        KeyedCollection kcoll = null;
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < iAccountNoSize; j++) {
            kcoll = (KeyedCollection) iAccountNo.getElementAt(j);
            String account = (String) kcoll.get("accountNo");
            sb.append(account).append("|");
        }

        // Besides excluding those numbers, the call keeps only accounts whose signFlag is "1".
        return getAccounts(type, "1", null, sb.toString());
    }

    /**
     * 取得业务名称 1.读缓存 2.对于登录、退出特殊处理
     * 
     * @param businessCode
     *                业务编码
     * @return String 业务名称
     */
    @SuppressWarnings("unchecked")
    public String getBusinessName(String businessCode) {

        // Task metadata wins over the two fixed codes. Only when no task is found are PB0000 and
        // PB9999 given fixed translated names; any other unknown code is returned as it came in.
        TaskInfo taskInfo = PBStandard.getTaskInfo(businessCode);

        String businessName = businessCode;
        if (taskInfo != null) {
            businessName = getDisplayAt(taskInfo.getName());
        } else if ("PB0000".equals(businessCode)) {
            businessName = getDisplayAt("登录");
        } else if ("PB9999".equals(businessCode)) {
            businessName = getDisplayAt("退出");
        }

        return businessName;
    }

    /**
     * 取得业务选项卡(二级菜单)
     * 
     * @param businessCodeStr
     *                业务编码列表(按字符"|"分隔)
     * @param tagonPosStr
     *                选中的位置
     * @return String 业务选项卡
     */
    @SuppressWarnings("unchecked")
    public String getBusinessTag(String businessCodeStr, String tagonPosStr) {

        // Tokens are the business codes; StringTokenizer drops the empty segments between
        // consecutive pipes.
        StringTokenizer bizCodeToke = new StringTokenizer(businessCodeStr, "|");
        StringBuffer resultStr = new StringBuffer();

        int i = 1;
        int tagonPos = 1;
        try {
            // tagonPos is 1-based and is clamped to the token count, e.g. "5" with three codes
            // becomes 3. Unparsable or null input makes parseInt throw NumberFormatException and
            // falls back to 1. A value of 0 or less marks no tab.
            tagonPos = Integer.parseInt(tagonPosStr);
            if (tagonPos > bizCodeToke.countTokens()) {
                tagonPos = bizCodeToke.countTokens();
            }
        } catch (NumberFormatException e) {
            tagonPos = 1;
        }
        while (bizCodeToke.hasMoreElements()) {
            String businessCode = (String) bizCodeToke.nextElement();
            // Codes without task metadata are skipped without advancing i, so the selected
            // position counts rendered tabs. The clamp above counts every listed code instead.
            TaskInfo result = PBStandard.getTaskInfo(businessCode);
            if (result == null || "".equals(result)) {
                continue;
            }
            String businessName = getBusinessName(businessCode);
            String actionURL = getBusinessAction(businessCode);
            String tagonFlag = "off";
            // The tab whose rendered position equals tagonPos gets the top_link_on class; the
            // others get top_link_off.
            if (i == tagonPos) {
                tagonFlag = "on";
            }
            resultStr.append("<span class=\"top_link_" + tagonFlag + "\" >");
            // The link target is the task's action resolved through getURL; only codes that have
            // task metadata reach this point.
            resultStr.append("<a href=\"" + getURL(actionURL) + "\"/>");
            resultStr.append(businessName);
            resultStr.append("</a>");
            resultStr.append("</span>");
            i++;
        }
        return resultStr.toString();
    }

    /**
     * 取得业务选项卡(二级菜单)
     * 
     * @param businessCodeStr
     *                业务编码列表(按字符"|"分隔；业务编码对应HTML页面显示的名字)
     * @param funNameStr
     *                业务编码对应的事件响应处理函数名(按字符"|"分隔)
     * @param tagonPosStr
     *                选中的位置
     * @return String 业务选项卡
     */
    @SuppressWarnings("unchecked")
    public String getBusinessTag(String businessCodeStr, String funNameStr, String tagonPosStr) {

        StringTokenizer bizCodeToke = new StringTokenizer(businessCodeStr, "|");
        // Function names are read in step with the codes, one name for each code.
        StringTokenizer funNameToke = new StringTokenizer(funNameStr, "|");
        StringBuffer resultStr = new StringBuffer();

        int i = 1;
        int tagonPos = 1;
        try {
            tagonPos = Integer.parseInt(tagonPosStr);
            if (tagonPos > bizCodeToke.countTokens()) {
                tagonPos = bizCodeToke.countTokens();
            }
        } catch (NumberFormatException e) {
            tagonPos = 1;
        }
        while (bizCodeToke.hasMoreElements()) {
            String businessCode = (String) bizCodeToke.nextElement();
            // This overload tests for business info through getBusinessInfo instead of
            // getTaskInfo; the displayed name still comes from getBusinessName.
            LifeBusinessInfo result = PBStandard.getBusinessInfo(businessCode);
            // The function name is consumed before the skip test, so the two lists stay aligned
            // when a code is skipped. funNameStr needs at least as many names as there are codes,
            // or nextElement throws NoSuchElementException.
            String actionFun = (String) funNameToke.nextElement();
            if (result == null || "".equals(result)) {
                continue;
            }
            String businessName = getBusinessName(businessCode);
            String tagonFlag = "off";
            if (i == tagonPos) {
                tagonFlag = "on";
            }
            resultStr.append("<span class=\"top_link_" + tagonFlag + "\" >");
            // The href runs the named script function instead of navigating to a URL.
            resultStr.append("<a href=\"javaScript:" + actionFun + "\"/>");
            resultStr.append(businessName);
            resultStr.append("</a>");
            resultStr.append("</span>");
            i++;
        }

        return resultStr.toString();
    }

    /**
     * 根据业务编码取得Action，找不到业务时返回业务编码本身
     * 
     * @param businessCode
     *                业务编码
     * @return String Action
     */
    public String getBusinessAction(String businessCode) {
        // Unknown codes come back unchanged, so getAction and getCurrentAction return the code
        // itself as their fallback.
        TaskInfo result = PBStandard.getTaskInfo(businessCode);
        if (result == null) {
            return businessCode;
        }
        return result.getAction();
    }

    /**
     * 取得当前业务编码
     * 
     * @return String 业务编码
     */
    public String getBusinessCode() {
        // Returns the business code stored in the session, or null when none has been set.
        return (String) getSessionContext().get("businessCode");
    }

    /**
     * 取得当前业务的Action
     * 
     * @return String Action
     */
    public String getAction() {
        // Chains the two lookups: the current session code, then its action or the code itself.
        return getBusinessAction(getBusinessCode());
    }

    /**
     * 取得按钮
     * 
     * @param buttonName
     *                按钮标签
     * @param displayName
     *                按钮名称
     * @param jsFunction
     *                js鼠标事件
     * @return String 按钮
     */
    public String getButton(String buttonName, String displayName, String jsFunction) {
        // displayName is translated through getDisplayAt; the id and the click handler are
        // inserted as given.
        String result = "<input type=\"button\" class=\"button\" id=\"" + buttonName + "\" value=\""
                + getDisplayAt(displayName) + "\" onClick=\"" + jsFunction + "\"/>";

        return result;
    }

    /**
     * 取得更多按钮
     * 
     * @param buttonName
     *                按钮标签
     * @param displayName
     *                按钮名称
     * @param jsFunction
     *                js鼠标事件
     * @param otherProperties
     *                其它属性
     * @return String 按钮
     */
    public String getButton(String buttonName, String displayName, String jsFunction, String otherProperties) {
        // Unlike the three-argument form, this button has no "button" CSS class, and
        // otherProperties is appended as raw attribute text before the closing tag.
        String result = "<input type=\"button\" id=\"" + buttonName + "\" value=\"" + getDisplayAt(displayName)
                + "\" onClick=\"" + jsFunction + "\" " + otherProperties + "/>";

        return result;
    }

    public String getCSS() {

        // Emits the liana.css link for the user's style plus the alternate-style links built by
        // getCssByName.
        String cssByName = getCssByName("liana.css");

        return cssByName;
    }

    /**
     * 取得图片目录
     * 
     * @return String 图片目录
     */
    public String getImgPath() {
        // Only the exact value "EN_US" adds a language subfolder, e.g. images/default/EN_US/.
        // Every other language, including the default "zh_cn", shares images/default/.
        String path;
        String language = getLanguage();

        if ("EN_US".equals(language)) {
            path = getWebAppPath() + "images/" + getUserStyle() + "/" + language + "/";
        } else {
            path = getWebAppPath() + "images/" + getUserStyle() + "/";
        }

        return path;
    }

    /**
     * 取得css目录
     * 
     * @return String css目录
     */
    public String getCssPath() {
        // Gives css/default/ when the session holds no style.
        String result = getWebAppPath() + "css/" + getUserStyle() + "/";

        return result;
    }

    /**
     * 取得JS目录
     * 
     * @return String js目录
     */
    public String getJsPath() {
        // Builds the same path as getScriptPath.
        return getWebAppPath() + "scripts/";
    }

    /**
     * 取得当前用户的样式路径
     * 
     * @return String 用户样式路径
     */
    public String getUserStyle() {
        String userStyle;
        // A missing session value falls back to the default; an empty string stored there is
        // returned as it is.
        if ((userStyle = (String) getSessionContext().get(USER_STYLE_FIELD)) == null) {
            userStyle = DEFAULT_STYLE_PATH;
        }
        return userStyle;
    }

    /**
     * 取得当前用户的语言
     * 
     * @return String 语言
     */
    @Override
    public String getLanguage() {
        Context sessionContext = getSessionContext();
        String language = null;
        // The null check allows calls before a session context exists; the language then defaults
        // to "zh_cn".
        if (sessionContext != null) {
            language = (String) getSessionContext().get("session_language");
        }

        if (language == null) {
            language = "zh_cn";
        }
        return language;

    }

    /**
     * 取得JS脚本路径
     * 
     * @return String JS脚本路径
     */
    public String getScriptPath() {
        return getWebAppPath() + "scripts/";
    }

    /**
     * 取得当前用户的分栏样式
     * 
     * @return String 用户分栏样式
     */
    public String getUserFrame() {
        String framePage;
        // Same fallback pattern as getUserStyle.
        if ((framePage = (String) getSessionContext().get(USER_FRAME_FIELD)) == null) {
            framePage = DEFAULT_FRAME_PAGE;
        }
        return framePage;
    }

    /**
     * 取得当前业务位置
     * 
     * @return String 当前业务位置
     */
    @SuppressWarnings("unchecked")
    public String getPosition() {
        String businessCode = null;
        // A missing business code and a code without task metadata both give an empty string, so
        // pages can print the result without checking.
        if ((businessCode = getBusinessCode()) == null) {
            return "";
        }
        StringBuffer result = new StringBuffer();

        TaskInfo taskInfo = PBStandard.getTaskInfo(businessCode);
        if (taskInfo == null) {
            return "";
        }

        // The current business name is shown in bold and ends the trail; its ancestors are added
        // in front of it.
        result.append("<b>" + getBusinessName(businessCode) + "</b>");

        TaskGroup parent = taskInfo.getParent();

        // Walks up the task's group chain and inserts each translated group name plus a "&gt;"
        // separator at the front. A task in group B inside group A yields "A &gt; B &gt;
        // <b>Task</b>". A parent with a null id ends the walk as if it were the root.
        while (parent != null && parent.getId() != null) {
            result.insert(0, " &gt; ").insert(0, getDisplayAt(parent.getName()));
            parent = parent.getParent();
        }

        result.insert(0, "");
        // The finished trail is wrapped in the current_position div.
        result.insert(0, "<div class=\"current_position\">");
        result.append("</div>");
        return result.toString();
    }

    /**
     * 账号屏蔽：开启屏蔽标志且账号不少于9位时，保留最后4位，其前5位用*代替
     * 
     * @return String 屏蔽后的账号
     */
    public String getMaskAccount(String account) {
        String result = null;
        try {
            if (account != null) {
                int len = account.length();
                if (len >= 9) {
                    // The mask flag is read from the current context on every call, so masking can
                    // differ from one request to the next.
                    boolean maskEnabled = "1".equals(this.getContext().getDataValue("maskAcctFlg"));
                    if (maskEnabled) {
                        // Keeps the first len-9 characters and the last four, and replaces the
                        // five between them with stars, so the length is unchanged. "123456789012"
                        // becomes "123*****9012", and the 9-digit "123456789" becomes "*****6789".
                        result = account.substring(0, len - 9) + "*****" + account.substring(len - 4);
                    } else {
                        result = account;
                    }
                } else {
                    // Numbers shorter than 9 characters are never masked; a null account yields
                    // null.
                    result = account;
                }
            }
        } catch (Exception ex) {
            // Any failure, including a context lookup error, is logged and null is returned.
            log(ex);
        }
        return result;
    }

    /**
     * 获取当前页面action
     * 
     * @return String 当前业务的Action
     */
    public String getCurrentAction() {
        String result = null;
        try {
            // Reads with getDataValue, which can throw GENEException, instead of get as
            // getBusinessCode does; on failure the result stays null.
            String curBusCode = (String) this.getSessionContext().getDataValue("businessCode");
            result = getBusinessAction(curBusCode);
        } catch (GENEException ex) {
            log(ex);
        }

        return result;
    }

    // 检查账户类型是否为活期或卡
    public boolean hasSubAccount(String accountType) {
        // Only types "0" and "4" count; null and every other type give false.
        if (accountType == null) {
            return false;
        }
        if ("0".equals(accountType) || "4".equals(accountType)) {
            return true;
        }
        return false;
    }

    /**
     * 按照accountType查询Session信息
     * 
     * @return IndexedCollection (活期账户)
     */
    public IndexedCollection getICAcctByType() {
        // Builds a new collection holding only the session accounts whose type is "0"; this method
        // takes no type argument.
        IndexedCollection iAcct = new IndexedCollection();
        KeyedCollection kDS;
        try {
            IndexedCollection iAccountInfo = (IndexedCollection) getSessionContext().getDataElement("iAccountInfo");
            for (int i = 0; i < iAccountInfo.size(); i++) {
                kDS = (KeyedCollection) iAccountInfo.getElementAt(i);
                String accountType = (String) kDS.getDataValue("accountType");
                if ("0".equals(accountType)) {
                    iAcct.add(kDS);
                }

            }
        }

        catch (Exception ex) {
            // Any exception is logged, and the entries gathered up to that point are returned.
            log(ex);
        }
        return iAcct;
    }

    /**
     * Turns a context list of maps into hidden inputs named list.field. With icollName "iItems"
     * and an entry {amt: "5"}, it writes name="iItems.amt" value="5". There is one input per field
     * of each element, and values must be Strings, which are HTML-escaped.
     */
    public String getIcollInput(String icollName) {
        StringBuffer result = new StringBuffer();

        String icollPrefix = icollName + ".";
        List list = (List) getContext().get(icollName);
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Map kcoll = (Map) iterator.next();
            Iterator iteratorForKcoll = kcoll.keySet().iterator();
            while (iteratorForKcoll.hasNext()) {
                String fieldName = (String) iteratorForKcoll.next();
                String fieldValue = (String) kcoll.get(fieldName);
                result.append("<input type=\"hidden\" name=\"" + icollPrefix + fieldName);
                result.append("\" value=\"" + escapeHtml(fieldValue) + "\"/>");
            }
        }
        return result.toString();

    }

    /**
     * Emits one preferred stylesheet link for the user's style, then one "alternate stylesheet"
     * link for each key of the PB_CSS_NAME code table in the current language. Each link is titled
     * with its style name, which is how browsers tell alternate styles apart. The alternates
     * follow the map's key order and can include the user's own style.
     */
    public String getCssByName(String fileName) {
        String personalStyle = "<link href=\"" + getWebAppPath() + "css/" + getUserStyle() + "/" + fileName
                + "\" rel=\"stylesheet\" type=\"text/css\" title=\"" + getUserStyle() + "\"/>";
        Map appCodeHash = LifeStandard.getAppCodeHash("PB_CSS_NAME", getLanguage());
        Iterator it = appCodeHash.keySet().iterator();
        while (it.hasNext()) {
            String cssName = (String) it.next();
            personalStyle = personalStyle
                    + "<link href=\""
                    + getWebAppPath()
                    + "css/"
                    + cssName
                    + "/"
                    + fileName
                    + "\" rel=\"alternate stylesheet\" type=\"text/css\" title=\""
                    + cssName + "\"/>";
        }
        return personalStyle;
    }

    /**
     * Loads resource.js from the folder of the current language under the script path's i18n
     * directory.
     */
    public String getJsI18NResource() {
        return "<script src=\"" + getScriptPath() + "/i18n/" + getLanguage() + "/resource.js\"></script>";
    }

    public String getTitle() {
        return "欢迎使用Life个人网上银行";
    }

    public String getCopyRight() {
        return "版权所有：示例软件公司 Copyright © 2008 Acme Software Corp. All Rights Reserved. ";
    }

    /**
     * Maps the context's safeLev to a label: 6 or more gives "高", 3 to 5 gives "中－高", and anything
     * lower gives "中". A missing or non-numeric value is logged and left at 0, so it also gives
     * "中".
     */
    public String getSafeLevCN() {
        String safeLevCN = "中";
        int safeLev = 0;
        try {
            safeLev = Integer.parseInt((String) getContext().getDataValue("safeLev"));
        } catch (Exception e) {
            log(e);
        }
        if (safeLev >= 6) {
            safeLevCN = "高";
        } else if (safeLev >= 3 && safeLev < 6) {
            safeLevCN = "中－高";
        }

        return safeLevCN;
    }

    public String getQuickMenu() {
        Context sessionContext = this.getSessionContext();
        StringBuffer result = new StringBuffer();
        // If the session lookup throws GENEException, the language falls back to "ZH_CN"; the
        // language is used to translate each menu name.
        String language = "";
        try {
            language = (String) sessionContext.getDataValue("session_language");
        } catch (GENEException e) {
            language = "ZH_CN";
        }

        try {
            // Each iQuickMenu entry's businessCode must resolve to task metadata, because its id
            // and name are read from it directly.
            IndexedCollection iColl = (IndexedCollection) sessionContext.getDataElement("iQuickMenu");
            KeyedCollection kColl;

            int iCollSize = iColl.size();
            for (int i = 0; i < iCollSize; i++) {
                kColl = (KeyedCollection) iColl.getElementAt(i);
                String businessCode = (String) kColl.getDataValue("businessCode");
                PBTaskInfo businessInfo = PBStandard.getTaskInfo(businessCode);

                // Each item is its own div/ul/li block, and its link calls loadQuickMenu with the
                // task id.
                result.append("\n<div class='tzlb_middle_news'>\n");
                result.append("<ul>\n");
                result.append("<li>\n");

                result.append("<a href='#' onclick=\"loadQuickMenu('");
                result.append(businessInfo.getId()).append("')\">");
                result.append(LifeStandard.getResouceDisplayAt(businessInfo.getName(), language));
                result.append("</a>\n");

                result.append("</li>\n");
                result.append("</ul>\n");
                result.append("</div>\n");

            }
        } catch (GENEException ex) {
            // A GENEException is logged, and the items built so far are returned.
            Trace.logError("LifeAction", "获取快捷菜单失败", ex);
        }
        return result.toString();
    }

    public String getBankNotice() {
        StringBuffer result = new StringBuffer();
        try {
            // Notices come from the request context, not the session. Each one becomes a block
            // whose link calls readNotice with its messageId and shows the escaped title.
            IndexedCollection iColl = (IndexedCollection) getContext().getDataElement("iBankNotice");
            KeyedCollection kColl;

            int iCollSize = iColl.size();
            for (int i = 0; i < iCollSize; i++) {
                kColl = (KeyedCollection) iColl.getElementAt(i);
                String messageId = (String) kColl.getDataValue("messageId");
                String messageTitle = (String) kColl.getDataValue("messageTitle");

                result.append("\n<div class='tzlb_middle_news_same'>\n");
                result.append("<ul>\n");
                result.append("<li>\n");

                result.append("<a href='#' onclick=\"readNotice('");
                result.append(messageId).append("')\">");
                result.append(escapeHtml(messageTitle));
                result.append("</a>\n");

                result.append("</li>\n");
                result.append("</ul>\n");
                result.append("</div>\n");

            }
        } catch (GENEException ex) {
            Trace.logError("LifeAction", "获取银行公告失败", ex);
        }
        return result.toString();
    }

    /**
     * Replaces the five HTML-special characters with entities, e.g. Tom & "Jerry" becomes Tom
     * &amp; &quot;Jerry&quot;; null is returned as null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getFirstBankNotice() {
        StringBuffer result = new StringBuffer();
        try {
            IndexedCollection iColl = (IndexedCollection) getContext().getDataElement("iBankNotice");
            KeyedCollection kColl;

            // Returns only the first notice's messageContent, without escaping, so any markup in
            // it reaches the page. The result is empty when the list is empty or the lookup fails.
            int iCollSize = iColl.size();
            if (iCollSize > 0) {
                kColl = (KeyedCollection) iColl.getElementAt(0);
                String messageContent = (String) kColl.getDataValue("messageContent");
                result.append(messageContent);
            }
        } catch (GENEException ex) {
            Trace.logError("LifeAction", "获取第一条银行公告内容失败", ex);
        }
        return result.toString();
    }

    /**
     * 判断是否设定了限额
     * 
     * @param limit
     *                限额，以999999999999开头表示未设定
     * @return boolean
     */
    public boolean enableLimit(String limit) {
        // limit must not be null. Because this is a prefix test, any value that starts with those
        // twelve digits counts as unset, whatever follows.
        if (limit.startsWith("999999999999")) {
            return false;
        }
        return true;
    }

    /**
     * 格式转化，未设定限额时返回空串
     * 
     * @param currency
     * @return String 格式化后的金额
     */
    public String formatCurrencyData(String currency) {
        String result = "";
        // Null or empty input returns "" before enableLimit, which needs a non-null value.
        if (currency == null || currency.length() == 0) {
            return result;
        }
        // A value with the unset-limit prefix also returns ""; any other value is formatted by the
        // inherited getFmtCurrency.
        result = enableLimit(currency) ? this.getFmtCurrency(currency) : "";
        return result;
    }

    /**
     * 取当前月第一天
     * 
     * @return String 日期字符串 yyyyMMdd
     */
    public String getTheFirstDayOfThisMonth() {
        // Uses the default time zone and locale and changes only the day of the month, so any day
        // in a month formats as that year and month followed by 01.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(calendar.getTime());
    }

    /**
     * 获取select html
     * 
     * @param selectName
     *                select的id
     * @return String 返回的select html代码
     */
    public String getUnionBankSelect(String selectName) throws GENEException {
        // Throws GENEException when iUnionBankList cannot be read from the context. The key and
        // change handlers call page script functions by name.
        IndexedCollection icoll = (IndexedCollection) getContext().getDataElement("iUnionBankList");
        StringBuffer select = new StringBuffer();
        select
                .append("<select id=\"" + selectName + "\" name=\""
                        + selectName
                        + "\" onchange=\"catch_onchange(this)\" onkeydown=\"catch_keydown(this)\" onkeypress=\"writeSelect(this)\" onkeyup=\"query(this)\" style='width:240px;'>");
        // A leading option with an empty value serves as the keyword prompt.
        select.append("<option value=\"\">输入关键字</option>");
        for (int i = 0; i < icoll.size(); i++) {
            KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
            String unionBankNo = (String) kcoll.getDataValue("unionBankNo");
            String bankName = (String) kcoll.getDataValue("bankName");
            String bankType = (String) kcoll.getDataValue("bankType");

            // The value holds unionBankNo|bankName|bankType, and bankName is also the visible
            // text.
            String value = unionBankNo + "|" + bankName + "|" + bankType;
            select.append("<option value='" + value + "'>").append(bankName).append("</option>");
        }
        select.append("</select>");

        return select.toString();
    }

    /**
     * 获取select html
     * 
     * @param selectName
     *                select的id
     * @param onchangeName
     *                附加的onchange脚本
     * @return String 返回的select html代码
     */
    public String getUnionBankSelect(String selectName, String onchangeName) throws GENEException {
        IndexedCollection icoll = (IndexedCollection) getContext().getDataElement("iUnionBankList");
        StringBuffer select = new StringBuffer();
        select.append("<select id=\"" + selectName + "\" name=\"" + selectName
                + "\" onchange=\"catch_onchange(this);" + onchangeName
                + "\" onkeydown=\"catch_keydown(this)\" onkeypress=\"writeSelect(this)\" onkeyup=\"query(this)\" style='width:240px;'>");

        select.append("<option value=\"\">输入关键字</option>");
        for (int i = 0; i < icoll.size(); i++) {
            KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
            String unionBankNo = (String) kcoll.getDataValue("unionBankNo");
            String bankName = (String) kcoll.getDataValue("bankName");
            String bankType = (String) kcoll.getDataValue("bankType");
            String value = unionBankNo + "|" + bankName + "|" + bankType;
            select.append("<option value='" + value + "'>").append(bankName).append("</option>");
        }
        select.append("</select>");

        return select.toString();
    }

    /**
     * 获取select的option列表html
     * 
     * @return String 返回的option html代码
     */
    public String getUnionBankSelect() throws GENEException {
        // Returns options only, with no select wrapper or prompt, for filling an existing select.
        IndexedCollection icoll = (IndexedCollection) getContext().getDataElement("iUnionBankList");
        StringBuffer select = new StringBuffer();
        for (int i = 0; i < icoll.size(); i++) {
            KeyedCollection kcoll = (KeyedCollection) icoll.getElementAt(i);
            String unionBankNo = (String) kcoll.getDataValue("unionBankNo");
            String bankName = (String) kcoll.getDataValue("bankName");
            String bankType = (String) kcoll.getDataValue("bankType");

            String value = unionBankNo + "|" + bankName + "|" + bankType;
            select.append("<option value='" + value + "'>").append(bankName).append("</option>");
        }

        return select.toString();
    }

    /*
     * 取出返回按钮
     **/
    public String getReturnButton(String businessCode)

    {
        StringBuffer buffer = new StringBuffer();

        this.getSessionContext();
        // The code must resolve to task metadata. Its action becomes a URL through getURL and is
        // passed to window.top.doTranDispatch, so the button navigates the top-level window.
        TaskInfo taskInfo = PBStandard.getTaskInfo(businessCode);
        String bsnName = taskInfo.getAction();
        String url = this.getURL(bsnName);

        buffer
                .append("<input type=\"button\" class=\"button\" value=\"" + getDisplayAt("返回") + "\" "
                        + "onclick=\"window.top.doTranDispatch('" + url + "')\" />");

        return buffer.toString();
    }

    public String getReturnButton()

    {
        Context session = getSessionContext();
        String bsnCode = null;
        try {
            // Reads currentBusinessCode, a different session key from the businessCode used by
            // getBusinessCode. If the lookup throws, the stack trace is printed and null is passed
            // on.
            bsnCode = ((String) session.getDataValue("currentBusinessCode"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getReturnButton(bsnCode);
    }

}
