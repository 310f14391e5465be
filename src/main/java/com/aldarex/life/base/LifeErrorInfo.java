/*
 * Holds one error-message record (code, language, display text, level, return page and an optional
 * system code) and renders its text for output. getShowMsg(Context) fills ${name} placeholders in
 * the text from context values, while getShowMsgJSON escapes the raw text for use inside a JSON
 * string. Only returnPage and systemCode can change after construction.
 */
package com.aldarex.life.base;

import com.aldarex.gene.core.Context;
import com.aldarex.life.exception.TranFailException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 本类是错误信息记录类,用于存储从数据库中读取错误信息的记录信息的 描述：此类的设计主要是用于本地化异常处理显示，
 * 在应用开发过程中，开发人员可根据自己或其他开发人员提出来的要求，来扩展或修改该类信息， 以满足其他开发人员的应用使用。
 */

public class LifeErrorInfo {
    private String errorCode; // 编号

    private String language; // 描述信息语言

    private String showMsg; // 描述信息

    private int level; // 级别

    private String returnPage; // 返回页面

    private String systemCode; // 系统编号

    /** 模式变量匹配 ${field} */
    private static Pattern pattern = Pattern.compile("\\$\\{(\\w+)\\}");

    /**
     * 功能：errorCode属性的构造器。 参数： errorCode 错误代码。
     */

    public LifeErrorInfo(String errorCode, String language, String showMessage, int level,
                         String returnPage) {
        // This constructor leaves systemCode null until setSystemCode is called.
        this.errorCode = errorCode; // 编号
        this.language = language; // 描述信息语言
        this.showMsg = showMessage; // 描述信息
        this.level = level; // 级别
        this.returnPage = returnPage; // 返回页面
    }

    public LifeErrorInfo(String errorCode, String language, String showMessage, int level,
                         String returnPage, String systemCode) {
        this.errorCode = errorCode; // 编号
        this.language = language; // 描述信息语言
        this.showMsg = showMessage; // 描述信息
        this.level = level; // 级别
        this.returnPage = returnPage; // 返回页面
        this.systemCode = systemCode; // 系统编号
    }

    /**
     * 功能：获得errorCode属性值。
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * 功能：获得语言种类属性值。
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 功能：获得描述信息属性值。
     */
    public String getShowMsg() {
        return showMsg;
    }

    /**
     * 功能：获得级别类型属性值。
     */
    public int getLevel() {
        return level;
    }

    /**
     * 功能：获得返回页面属性值。
     */
    public String getReturnPage() {
        return returnPage;
    }

    public void setReturnPage(String returnPage) {
        this.returnPage = returnPage;
    }

    /**
     * @return Returns the systemCode.
     */
    public String getSystemCode() {
        return systemCode;
    }

    /**
     * @param systemCode The systemCode to set.
     */
    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    /**
     * 功能：返回字符串形式的对象的内容。 输出：字符串形式的对象内容。
     */

    @Override
    public String toString() {
        StringBuffer retValue = new StringBuffer();

        // super.toString() adds Object's class-name-and-hash identity; systemCode is not part of
        // the output.
        retValue.append("LifeErrorInfo ( ").append(super.toString()).append("    errorCode = ")
                .append(this.errorCode).append("    language = ").append(this.language).append(
                        "    showMsg = ").append(this.showMsg).append("    level = ").append(
                        this.level).append("    returnPage = ").append(this.returnPage).append(
                        "     )");

        return retValue.toString();
    }

    /**
     * 将字符串以JSON格式输出
     * @param value
     * @return
     */
    public String toJSon(String value) {
        // Escapes newline, carriage return, tab, backspace, form feed, double quote and backslash,
        // and copies every other character unchanged; no surrounding quotes are added, so the
        // caller supplies them. For example the text a"b becomes a\"b, and a null value yields the
        // bare word null.
        if (value != null) {
            StringBuffer str = new StringBuffer();
            int len;
            String s = value;
            len = s != null ? s.length() : 0;
            for (int i = 0; i < len; i++) {
                char lChar = s.charAt(i);
                if (lChar == '\n') {
                    str.append("\\n");
                } else if (lChar == '\r') {
                    str.append("\\r");
                } else if (lChar == '\t') {
                    str.append("\\t");
                } else if (lChar == '\b') {
                    str.append("\\b");
                } else if (lChar == '\f') {
                    str.append("\\f");
                } else if (lChar == '\"') {
                    str.append("\\\"");
                } else if (lChar == '\\') {
                    str.append("\\\\");
                } else {
                    str.append(lChar);
                }
            }
            return str.toString();
        }
        return "null";
    }

    public String getShowMsgJSON() {
        // Escapes the raw text, placeholders included; it does not fill them from a context.
        return toJSon(this.showMsg);
    }

    public String getShowMsg(Context context) throws TranFailException {
        // Null or empty text is returned unchanged, so no placeholder scan runs.
        if (showMsg == null || "".equals(showMsg)) {
            return showMsg;
        }
        Matcher m = pattern.matcher(showMsg);
        StringBuffer sb = new StringBuffer();
        // Only names made of letters, digits and underscores match: with context field acctNo set
        // to 6222, "Account ${acctNo} frozen" becomes "Account 6222 frozen", while "${a.b}" is
        // left as written.
        while (m.find()) {
            String field = m.group(1);
            // 字段值按字面替换，避免其中的'$'或'\'被当作分组引用
            m.appendReplacement(sb, Matcher.quoteReplacement((String) context.get(field)));
        }
        // appendTail copies the text after the last match, or the whole text when nothing matched.
        m.appendTail(sb);
        return sb.toString();
    }
}
