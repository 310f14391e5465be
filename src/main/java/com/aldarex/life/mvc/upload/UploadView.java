/*
 * Renders the result of a file upload as a small HTML page. The page holds a textarea with a JSON
 * object ("ec" error code, "em" error message, "cd" data) and a script that passes the textarea
 * text to parent.uploadCallBack when the parent frame defines that function. render reads the
 * error fields, context and flow output from the model, builds the page through getResponseTxt and
 * writes it as UTF-8. Every value is JSON-escaped and then HTML-escaped, so it survives inside the
 * textarea and the textarea's value gives back plain JSON.
 */
package com.aldarex.life.mvc.upload;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.data.DataElement;
import com.aldarex.gene.data.InvalidArgumentException;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.gene.web.servlet.view.ExceptionView;
import com.aldarex.life.base.LifeErrorInfo;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 文件上传视图。
 */
public class UploadView extends ExceptionView {

    /**
     * Model key for the error code; a null value there means success and is sent as ec "0".
     */
    private static final String ERROR_CODE_FIELD = "errorCodeField";

    private static final String ERROR_MSG_FIELD = "errorMsgField";

    private static final String HTTP_DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">";

    /**
     * 重写GENE渲染方法，处理渲染结果。
     */
    public void render(Map model, HttpServletRequest request, HttpServletResponse response, String rootPath) {
        // 如果出现异常，记录日志
        response.addHeader("Cache-Control", "no-cache");
        // Headers are added before anything is written to the output stream, while the response
        // can still take them.
        response.addHeader("Content-Type", "text/html; charset=UTF-8");

        try {
            String errorCode = (String) model.get(ERROR_CODE_FIELD);
            String errorMsg = (String) model.get(ERROR_MSG_FIELD);
            // A wrong type under any of these model keys throws ClassCastException, which the
            // catch below only logs, so the client gets an empty body.
            String resultTxt = getResponseTxt((Context) model.get(GENEConstance.ATTR_CONTEXT),
                    (KeyedCollection) model.get(GENEConstance.ATTR_FLOW_OUTPUT), errorCode, errorMsg);
            // Encoded as UTF-8 to match the charset declared in the Content-Type header.
            response.getOutputStream().write(resultTxt.getBytes("UTF-8"));
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller sees a normal return.
            Trace.logError("LifeComm", "文件上传视图实现类render方法处理失败", e);
        }
    }

    private String getResponseTxt(Context context, KeyedCollection output, String errorCode, String errorMsg) {
        StringBuffer sb = new StringBuffer();
        sb.append(HTTP_DOCTYPE);
        sb.append("\n");
        sb.append("<html>\n");
        sb.append("<head>\n");
        sb.append("<title>Upload Response</title>\n");
        sb.append("</head>\n");
        sb.append("<body>\n");
        sb.append("<textarea id=\"uploadResponse\">");
        // Without an error code, ec stays "0" and em stays "", even when an error message is
        // present in the model.
        String ec = "0";
        String em = "";
        if (errorCode != null) {
            ec = errorCode;
            em = errorMsg;
            // An absent or empty message is replaced by the display message registered for the
            // code; an unknown code gives "".
            if (errorMsg == null || "".equals(em)) {
                LifeErrorInfo errorInfo = LifeStandard.getErrorInfo(ec);
                em = errorInfo != null ? errorInfo.getShowMsg() : "";
            }
        }
        sb.append("{");
        // JSON escaping comes first, then HTML escaping: the message a"<b becomes a\"&lt;b in the
        // page, and the textarea's value turns it back into a\"<b, which is valid JSON string
        // content.
        sb.append("\"ec\":\"").append(escapeHtml(escapeJson(ec))).append("\",");
        sb.append("\"em\":\"").append(escapeHtml(escapeJson(em))).append("\",");
        // JSON格式字符串
        StringBuffer buf = new StringBuffer();
        buf.append("{");
        if (context != null) {
            KeyedCollection kColl = (KeyedCollection) context.getDataElement();
            // cd stays {} when output holds exactly one entry and it is named errorCode. Otherwise
            // a null output takes every context element, and a non-null output takes only the
            // elements whose names it contains.
            if (output == null || !output.containsKey("errorCode") || output.size() != 1) {
                boolean first = true;
                for (int i = 0; i < kColl.size(); i++) {
                    try {
                        DataElement element = kColl.getDataElement(i);
                        String dataName = element.getName();
                        if (output == null || output.containsKey(dataName)) {
                            String str = element.toJSon();
                            if (str != null && str.length() > 0) {
                                // first keeps a comma from going before the first entry. Elements
                                // with null or empty JSON are skipped, so names a and b give
                                // {"a":...,"b":...}.
                                if (!first) {
                                    buf.append(","); //加入分隔符
                                } else {
                                    first = false;
                                }
                                buf.append("\"").append(escapeHtml(escapeJson(dataName))).append("\":");
                                // str is already JSON from toJSon, so it gets only HTML escaping.
                                buf.append(escapeHtml(str));
                            }
                        }
                    } catch (InvalidArgumentException e) {
                        // An element that cannot be read by index is skipped, and the loop goes on
                        // with the rest.
                        continue;
                    }
                }
            }
        }
        buf.append("}");
        sb.append("\"cd\":").append(buf);
        sb.append("}");
        sb.append("</textarea>\n");
        sb.append("</body>\n");
        sb.append("<script type=\"text/javascript\">\n");
        sb.append("if(parent.uploadCallBack)\n");
        sb.append("{\n");
        sb.append("var responseObj = document.getElementById('uploadResponse').value;\n");
        sb.append("parent.uploadCallBack(responseObj);\n");
        sb.append("}\n");
        sb.append("</script>\n");
        sb.append("</html>");
        return sb.toString();
    }

    private static String escapeJson(String s) {
        // String.valueOf turns a null input into the text "null" instead of throwing.
        String v = String.valueOf(s);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '"': b.append("\\\""); break;
                case '\\': b.append("\\\\"); break;
                case '\n': b.append("\\n"); break;
                case '\r': b.append("\\r"); break;
                case '\t': b.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        b.append(String.format("\\u%04x", (int) c));
                    } else {
                        b.append(c);
                    }
            }
        }
        return b.toString();
    }

    /**
     * s must not be null; every caller passes the output of escapeJson or a non-empty toJSon
     * result.
     */
    private static String escapeHtml(String s) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

}
