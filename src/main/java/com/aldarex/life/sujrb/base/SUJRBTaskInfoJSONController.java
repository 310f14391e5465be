/*
 * Answers an HTTP request with a JSON-style text describing the task tree for the role held in a
 * session entity. doRequest initializes the injected TaskInfoProvider once with the request's root
 * path, adds no-cache and JavaScript content headers, then hands off to doGetTaskTree. That method
 * finds the MVCEntity either in the sessionData_cache cache or in a session looked up by a request
 * parameter, asks the provider for the role's tasks, and wraps the text built by the recursive
 * buildTaskTree in an envelope with empty ec and em fields. Error branches write a short
 * plain-text message through outputContent instead of JSON, and doRequest always returns null.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.taskInfo.TaskGroup;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SUJRBTaskInfoJSONController  extends GENERequestController {
    /**
     * Volatile so the unlocked first check in doRequest sees a true written by another thread
     * inside the synchronized block. It turns true only after initializeFrom returns normally, so
     * a failed initialization is tried again on the next request.
     */
    protected volatile boolean isInit = false;

    // 在线帮助的Web访问根路径
    private String helpWebContext = null;

    // 活动推广的Web访问根路径
    private String advertWebContext = null;

    // 用于获取任务信息的实现类
    protected TaskInfoProvider taskInfoProvider = null;

    private String name;

    private String userIdField;

    public SUJRBTaskInfoJSONController() {
        super();
    }

    @Override
    public ModelAndView doRequest(HttpServletRequest a_oHttpRequest,
                                  HttpServletResponse a_oHttpResponse) {
        // openMonitor and accessInfo come from the base controller; when monitoring is on, each
        // request is counted before any initialization or lookup.
        if (openMonitor) {
            accessInfo.newAccess();
        }

        // 首次请求时初始化
        if (!isInit) {
            // Double-checked: the second test under the lock stops two first requests arriving
            // together from both calling initializeFrom.
            synchronized (this) {
                if (!isInit) {
                    try {
                        String sRootPath = (String) a_oHttpRequest
                            .getAttribute(GENEConstance.ATTR_ROOTPATH);
                        // If taskInfoProvider was never set, this call throws
                        // NullPointerException, which the catch below treats like any other
                        // initialization failure.
                        this.taskInfoProvider.initializeFrom(sRootPath);
                        isInit = true;
                    } catch (Exception e) {
                        GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                            "Failed to initialize taskinfo!", e);
                        // This message is written before the content headers are added, and isInit
                        // stays false.
                        outputContent(a_oHttpResponse, "Internal error!");
                        return null;
                    }
                }
            }
        }

        // Both headers are added before doGetTaskTree writes any body bytes.
        a_oHttpResponse.addHeader("Cache-Control", "no-cache");
        a_oHttpResponse.addHeader("Content-Type", "application/x-javascript");

        String sCmd = a_oHttpRequest.getParameter("cmd");
        Session oHttpSession = null;

        try {
            oHttpSession = getSessionManager().getSession(a_oHttpRequest, a_oHttpResponse, false);
        } catch (Exception e) {
        }

        // Reached only after a successful initialization, so this catches a provider set back to
        // null through setTaskInfoProvider later on.
        if (this.taskInfoProvider == null) {
            outputContent(a_oHttpResponse, "Internal error!");
            GENELog
                .log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "TaskInfoProvider not initialize for TaskInfoController!");
            return null;
        }
        this.doGetTaskTree(a_oHttpRequest, a_oHttpResponse);
        return null;
    }

    /**
     * 生成用户所属的某个任务分组下所有任务信息树的JavaScript脚本
     */
    
    private void doGetTaskTree(HttpServletRequest a_oHttpRequest,
                               HttpServletResponse a_oHttpResponse) {
        Context oContext = null;
        String roleId = null;
        // The value of the request parameter named by TEntity.appKeyFieldname locates the
        // MVCEntity. In cache mode it is the cache key. In session mode it is both the key into
        // the session manager's session map and the name of the attribute holding the entity
        // inside that session.
        String roleIdFialdName = a_oHttpRequest.getParameter(TEntity.appKeyFieldname);
        if (roleIdFialdName == null) {
            this.outputContent(a_oHttpResponse, "Session invalid!");
            return;
        }
        // Only the exact setting value "true" selects the shared cache; null or any other value
        // uses the session map.
        String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
        MVCEntity mvcEntity = null;
        if("true".equals(cacheServiceFlag)) {
            Cache cache = null;
            try {
                // A TranFailException here ends the request with "Internal error!" before anything
                // is read.
                cache = LifeStandard.getCache("sessionData_cache");
            } catch (TranFailException e) {
                GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                    "Failed to get session cache!", e);
                this.outputContent(a_oHttpResponse, "Internal error!");
                return;
            }
            // In this branch oContext stays null, so the provider is called with a null context.
            mvcEntity = (MVCEntity) cache.get(roleIdFialdName);  
        } else {
            Session oHttpSession = (Session) sessionManager.getSessions().get(roleIdFialdName);
            if (oHttpSession == null) {
                this.outputContent(a_oHttpResponse, "Session invalid!");
                return;
            }
            mvcEntity = ((MVCEntity) oHttpSession.getAttribute(roleIdFialdName));
            oContext = (Context) oHttpSession.getAttribute(GENEConstance.ATTR_CONTEXT);
        }
        if (mvcEntity == null) {
            this.outputContent(a_oHttpResponse, "Session invalid!");
            return;
        }
        // The role id is passed as the activity item id: SUJRBTaskInfoProvider forwards it to
        // PBMenuTree.getUserTaskInfo, while SUJRBAllTaskInfoProvider does not use it.
        roleId = mvcEntity.getRoleId(); 
        // The task group argument is null; both providers shown ignore it and use their own
        // configured taskGroupName.
        List listTask = this.taskInfoProvider.getTaskInfos(oContext,roleId,null);

        // A null list is treated as an error, but an empty list is not: it produces "TaskModel":[]
        // inside the envelope.
        if (listTask == null) {
            this.outputContent(a_oHttpResponse, "Internal error!");
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                "TaskInfoProvider return null for ");
            return;
        }

        // The envelope is assembled by hand with ec and em always empty strings and the tree under
        // cd.TaskModel, so any change here must keep its braces and brackets balanced with what
        // buildTaskTree appends.
        StringBuffer sbContent = new StringBuffer("{");

        sbContent.append("\"ec\":\"").append("\",");
        sbContent.append("\"em\":\"").append("\",");
        sbContent.append("\"cd\":{\n");
        sbContent.append("\"TaskModel\":[");
        this.buildTaskTree(listTask, sbContent, a_oHttpRequest, a_oHttpResponse);
        sbContent.append("]\n");
        sbContent.append("}\n");
        sbContent.append("}\n");

        this.outputContent(a_oHttpResponse, sbContent.toString());
    }

    /**
     * Rewrites a URL for GET through the session manager when one exists, otherwise through the
     * servlet response's own encodeURL.
     */
    private String encodeURL(HttpServletRequest a_oHttpRequest,
                             HttpServletResponse a_oHttpResponse, String a_sURL) {
        if (sessionManager != null) {
            return sessionManager.encodeURL(a_oHttpRequest, a_oHttpResponse, a_sURL, "GET");
        } else {
            return a_oHttpResponse.encodeURL(a_sURL);
        }
    }

    /**
     * Appends one JSON object per list entry and recurses into a group's children with the same
     * buffer, so nesting follows the TaskGroup tree. Entries that are neither TaskGroup nor
     * TaskInfo are skipped. Separators depend on the index: an entry ends with a comma unless it
     * sits at the last index. For three tasks the closings are "},", "}," and "}".
     */
    private void buildTaskTree(List a_listTask, StringBuffer a_sbContent,
                               HttpServletRequest a_oHttpRequest, HttpServletResponse a_oHttpResponse) {
        Session oHttpSession = sessionManager.getSession(a_oHttpRequest, a_oHttpResponse, false);
        Context oGENEContext = null;

        if (oHttpSession != null) {
            oGENEContext = (Context) oHttpSession.getAttribute(GENEConstance.ATTR_CONTEXT);
        }

        Object obj;

        for (int k = 0; k < a_listTask.size(); k++) {
            obj = a_listTask.get(k);

            if (obj instanceof TaskGroup) {
                TaskGroup group = (TaskGroup) obj;

                a_sbContent.append("\n{\"id\":\"");
                // The id is appended as it is, so only names and targets pass through
                // escapeJsonValue.
                a_sbContent.append(group.getId());
                a_sbContent.append("\" ");
                
                String sName = group.getName();

                //组名称替换资源
                sName = getResourceValue(a_oHttpRequest, sName);
                //组名称
                a_sbContent.append(",\"name\":\"");
                a_sbContent.append(escapeJsonValue(sName));
                a_sbContent.append("\" ");
                
                String sAction = group.getAction();

                // A group's action is optional and its key is omitted when null, whereas a
                // TaskInfo always gets an action key.
                if (sAction != null) {
                    a_sbContent.append(",\"action\":\"");
                    // normalizeTextValue applies HTML entity escaping, so an action a&b is written
                    // as a&amp;b inside the JSON string.
                    a_sbContent.append(normalizeTextValue(sAction));
                    a_sbContent.append("\" ");
                }
                
                String sTarget = group.getTarget();
                if( sTarget != null ) {
                		 a_sbContent.append(",\"target\":\"");
                         a_sbContent.append(escapeJsonValue(sTarget));
                         a_sbContent.append("\" ");
                }
                // A group with children writes "child":[ and closes with a newline, then ]}, plus
                // a comma unless it is the last entry. A group with null or empty children closes
                // like a task.
                if ((group.getChilds() != null) && (group.getChilds().size() > 0)) {
                    a_sbContent.append(",\"child\":[");
                    this.buildTaskTree(group.getChilds(), a_sbContent, a_oHttpRequest,
                        a_oHttpResponse);

                    if (k == (a_listTask.size() - 1)) {
                        a_sbContent.append("\n]}");
                    } else {
                        a_sbContent.append("\n]},");
                    }
                } else {
                    if (k == (a_listTask.size() - 1)) {
                        a_sbContent.append("}");
                    } else {
                        a_sbContent.append("},");
                    }
                }
            } else {
                // Tasks write their keys in the order id, action, name, target, while groups write
                // id, name, action, target.
                if (obj instanceof TaskInfo) {
                    TaskInfo task = (TaskInfo) obj;

                    a_sbContent.append("\n{\"id\":\"");
                    a_sbContent.append(task.getId());
                    a_sbContent.append("\" ");

                    String sAction = task.getAction();
                    a_sbContent.append(",\"action\":\"");
                    // A null action becomes an empty string, because normalizeTextValue treats
                    // null as empty.
                    a_sbContent.append(normalizeTextValue(sAction));
                    a_sbContent.append("\" ");
                    String sName = task.getName();
                    //任务名称资源替换
                    sName = getResourceValue(a_oHttpRequest, sName);
                    //任务名称
                    a_sbContent.append(",\"name\":\"");
                    a_sbContent.append(escapeJsonValue(sName));
                    a_sbContent.append("\" ");
                    
                    String sTarget = task.getTarget();
                    if( sTarget != null ) {
                            a_sbContent.append(",\"target\":\"");
                            a_sbContent.append(escapeJsonValue(sTarget));
                            a_sbContent.append("\" ");
                    }
                    if (k == (a_listTask.size() - 1)) {
                        a_sbContent.append("}");
                    } else {
                        a_sbContent.append("},");
                    }
                }
            }
        }
    }

    private String escapeJsonValue(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"':
                    result.append("\\\"");
                    break;
                case '\\':
                    result.append("\\\\");
                    break;
                case '\n':
                    result.append("\\n");
                    break;
                case '\r':
                    result.append("\\r");
                    break;
                case '\t':
                    result.append("\\t");
                    break;
                default:
                    if (ch < 0x20) {
                        result.append(String.format("\\u%04x", (int) ch));
                    } else {
                        result.append(ch);
                    }
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Writes the text as UTF-8 bytes to the servlet output stream. Failures are logged and not
     * rethrown, so callers cannot tell whether the client received anything.
     */
    private void outputContent(HttpServletResponse a_oHttpResponse,
                               String a_sContent) {
        try {
            a_oHttpResponse.getOutputStream().write(a_sContent.getBytes("UTF-8"));
        } catch (Exception e) {
            GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
                "Failed to output taskInfo content.", e);
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String a_sName) {
        this.name = a_sName;
    }

    public void setId(String a_sId) {
        this.name = a_sId;
    }

    public long getLastModified(HttpServletRequest arg0) {
        return -1;
    }

    public void initialize() {
    }

    /**
     * @return 返回 taskInfoProvider。
     */
    public TaskInfoProvider getTaskInfoProvider() {
        return taskInfoProvider;
    }

    /**
     * @param taskInfoProvider
     *            要设置的 taskInfoProvider。
     */
    public void setTaskInfoProvider(TaskInfoProvider taskInfoProvider) {
        this.taskInfoProvider = taskInfoProvider;
    }

    /**
     * @return 返回 userIdField。
     */
    public String getUserIdField() {
        return userIdField;
    }

    /**
     * @param userIdField
     *            要设置的 userIdField。
     */
    public void setUserIdField(String userIdField) {
        this.userIdField = userIdField;
    }

    /**
     * @return Returns the advertWebContext.
     */
    public String getAdvertWebContext() {
        return advertWebContext;
    }

    /**
     * @param advertWebContext
     *            The advertWebContext to set.
     */
    public void setAdvertWebContext(String advertWebContext) {
        this.advertWebContext = advertWebContext;
    }

    /**
     * @return Returns the helpWebContext.
     */
    public String getHelpWebContext() {
        return helpWebContext;
    }

    /**
     * @param helpWebContext
     *            The helpWebContext to set.
     */
    public void setHelpWebContext(String helpWebContext) {
        this.helpWebContext = helpWebContext;
    }
    
    /**
     * 将文本中的HTML特殊字符转义, null按空串处理
     * @param s 原文本
     */
    protected String normalizeTextValue(String s){
		// Only <, >, " and & are replaced by entities; every other character, including
		// backslashes and control characters, is copied unchanged. For example, "a<b" becomes
		// "a&lt;b", and null yields an empty string.
		StringBuffer result = new StringBuffer();		
		int len = (s != null ? s.length() : 0);		
		for( int i=0; i<len; i++ ) {
			char ch = s.charAt(i);
			switch(ch){
				case '<' :
					result.append("&lt;");
					break;
				case '>' :
					result.append("&gt;");
					break;
				case '"' :
					result.append("&quot;");
					break;
				case '&' :
					result.append("&amp;");
					break;
				default :
					result.append( ch );
					break;
			}
		}
		return result.toString();
	}
}
