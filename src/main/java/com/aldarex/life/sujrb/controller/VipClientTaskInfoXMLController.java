/*
 * Serves an XML menu of task groups and tasks for the caller's session. The first request
 * initializes the TaskInfoProvider from the request's root path, using a double-checked lock on
 * the volatile isInit flag. Later requests go straight to doGetTaskTree, which reads the session
 * Context and an optional user id, asks the provider for the top-level items, and wraps
 * buildTaskTree's recursive output in a TaskModel root. buildTaskTree handles PBTaskGroup and
 * PBTaskInfo items: it prefixes relative actions with the context path, encodes them through the
 * session manager, and escapes every attribute value with normalizeTextValue. Failures write plain
 * "Internal error!" text instead of XML.
 */
package com.aldarex.life.sujrb.controller;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.taskInfo.AdvertInfo;
import com.aldarex.gene.web.taskInfo.HelpItem;
import com.aldarex.gene.web.taskInfo.RelativeTask;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;
import com.aldarex.life.base.Trace;
import com.aldarex.life.sujrb.vipclient.PBTaskGroup;
import com.aldarex.life.sujrb.vipclient.PBTaskInfo;

import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分户版菜单请求处理类.
 */
public class VipClientTaskInfoXMLController extends GENERequestController {
    
    /**
     * Set only after initializeFrom succeeds, so a failed initialization is tried again on the
     * next request. Being volatile lets the unlocked check in doRequest see the write made inside
     * the lock.
     */
    protected volatile boolean isInit = false;

    /**
     * When set, a help link without its own web context becomes "/" + this + "/" + href instead of
     * sitting under the request's context path.
     */
    private String helpWebContext = null;
    
    /**
     * When set, an advert link without its own web context becomes "/" + this + "/" + href instead
     * of sitting under the request's context path.
     */
    private String advertWebContext = null;

    /**
     * 功能点持有者.
     */
    protected TaskInfoProvider taskInfoProvider = null;
        
    /**
     * Returned by getName. Both setName and setId write it, so whichever is called last wins.
     */
    private String name;
    
    /**
     * Key looked up in the session Context to get the user id passed to the provider. When it is
     * null, the provider receives a null user id.
     */
    private String userIdField;
        
    @Override
    public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response) {

        if(openMonitor) accessInfo.newAccess();

        // 初始化TaskInfo.
        if (!isInit) {
            // The second check inside the lock stops two concurrent first requests from both
            // initializing the provider.
            synchronized (this) {
                if (!isInit) {
                    try {
                        String rootPath = (String) request.getAttribute(GENEConstance.ATTR_ROOTPATH);
                        taskInfoProvider.initializeFrom(rootPath);
                        // Reached only when initializeFrom returns normally; any exception leaves
                        // the flag false.
                        isInit = true;
                    }
                    catch (Exception e) {
                        Trace.logError(GENEConstance.GENE_MVC, "Failed to initialize taskinfo!", e);
                        // This error text is written before the XML content type is set, so it
                        // goes out without that header.
                        outputContent(response, "Internal error!");
                        return null;
                    }
                }
            }
        }

        // The response is marked as non-cacheable because the menu depends on the session that
        // asks for it.
        response.setContentType("text/xml; charset=UTF-8");
        response.addHeader("Cache-Control", "no-cache");

        String cmd = request.getParameter("cmd");
        try {
            // Looks up the session without creating one; any failure here is ignored.
            getSessionManager().getSession(request, response, false);
        }
        catch(Exception e) { }

        if (taskInfoProvider == null) {
            outputContent(response, "Internal error!");
            Trace.logError(GENEConstance.GENE_MVC, "TaskInfoProvider not initialize for TaskInfoController!");
            return null;
        }

        // The XML is written straight to the response, so no view is returned on any path.
        doGetTaskTree(request, response);
        return null;
    }
    /**
     * 获取功能点树.
     * 
     * @param request
     * @param response
     */
    private void doGetTaskTree(HttpServletRequest request, HttpServletResponse response) {
        String userId = null;
        Context sessionCtx = null;
        try {
            // With no session, getAttribute on null throws, the exception is swallowed, and
            // sessionCtx stays null, so the provider then receives a null context.
            Session session = getSessionManager().getSession(request, response, false);
            sessionCtx = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
        }
        catch(Exception e) {}
        
        // 从上下文中获取userId.
        if (userIdField != null) {
            try {
                // A null sessionCtx or a failed lookup leaves userId null instead of aborting the
                // request.
                userId = (String) sessionCtx.getDataValue(userIdField);
            }
            catch(Exception e) {}
        }
        
        List childs = taskInfoProvider.getTaskInfos(sessionCtx, userId, null);
        // Only a null list is an error. An empty list still yields a TaskModel element with no
        // children.
        if (childs == null) {
            outputContent(response, "Internal error!");
            Trace.logError(GENEConstance.GENE_MVC, "TaskInfoProvider return null for ");
            return;
        }

        StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<TaskModel>\n");
        buildTaskTree(childs, buf, request, response);
        buf.append("</TaskModel>");

        // The full XML is also printed to standard output on every request.
        System.out.println(buf.toString());
        outputContent(response, buf.toString());
    }

    /**
     * 对url进行编码.
     * 
     * @return 编码后的url
     * @param url
     */
    private String encodeURL(HttpServletRequest request, HttpServletResponse response, String url) {
        // Uses the parent's session manager for a GET encoding when one is present; otherwise it
        // falls back to the servlet container's encodeURL.
        if(sessionManager != null) {
            return sessionManager.encodeURL(request, response, url, "GET");
        }
        else return response.encodeURL(url);
    }

    /**
     * 构建功能点树.
     * 
     * @param childs
     *            子功能点
     * @param buf
     *            构造的XML
     */
    private void buildTaskTree(List childs, StringBuffer buf, HttpServletRequest request, HttpServletResponse response) {

        // The session context is used only for advert parameters below and stays null when there
        // is no session. This runs again for each nested group, because the method recurses.
        Session session = sessionManager.getSession(request, response, false);
        Context sessionContext = null;
        if (session != null) {
            sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
        }

        String ctxName = request.getContextPath();
        // A non-empty context gets a leading slash, so "app" becomes "/app" and action "menu.do" becomes
        // "/app/menu.do".
        if (ctxName.length() > 0 && !ctxName.startsWith("/")) ctxName = new StringBuilder("/").append(ctxName).toString();

        String catalog;
        String url;
        String target;
        String label;
        String value;

        // Items that are neither a PBTaskGroup nor a PBTaskInfo produce no output.
        for(int i = 0; i < childs.size(); i++) {
            Object obj = childs.get(i);
            if (obj instanceof PBTaskGroup) {
                PBTaskGroup group = (PBTaskGroup)obj;
                buf.append("\n<TaskGroup id=\"").append(normalizeTextValue(group.getId())).append("\" ");
                // dftTaskId is written only when present. catalog and label are always written,
                // and a null value becomes an empty attribute.
                if (group.getDftTaskId() != null) buf.append(" dftTaskId=\"").append(normalizeTextValue(group.getDftTaskId())).append("\" ");
                catalog = group.getCatalog();
                buf.append(" catalog=\"").append(normalizeTextValue(catalog)).append("\" ");
                label = group.getName();
                label = getResourceValue(request, label);
                buf.append(" label=\"").append(normalizeTextValue(label)).append("\" ");
                if ((url = group.getAction()) != null) {
                    // 通过session对url进行编码.
                    buf.append(" action=\"");
                    // Absolute http or https actions pass through unchanged. A relative one gets
                    // the context path and a slash, so with an empty context path "menu.do"
                    // becomes "/menu.do".
                    if(!url.startsWith("http://") && !url.startsWith("https://")) {
                       url = new StringBuilder(ctxName).append("/").append(url).toString();
                       url = encodeURL(request, response, url);
                    }
                    buf.append(normalizeTextValue(url));
                    buf.append("\" ");
                }

                if ((target = group.getTarget()) != null) {
                    buf.append(" target=\"").append(normalizeTextValue(target)).append("\" ");
                }
                // A group with children opens an element and recurses into them; a group without
                // children is written as a self-closing element.
                if ((group.getChilds()!=null) && (group.getChilds().size()>0)) {
                    buf.append(">");
                    buildTaskTree(group.getChilds(), buf, request, response);
                    buf.append("\n</TaskGroup>");
                } else {
                    buf.append("/>");
                }
            } else if (obj instanceof PBTaskInfo) {
                PBTaskInfo task = (PBTaskInfo)obj;
                buf.append("\n<TaskInfo id=\"").append(normalizeTextValue(task.getId())).append("\" ");
                buf.append(" action=\"");
                // Task actions get the same absolute check, prefixing and encoding as group
                // actions.
                if(!(url = task.getAction()).startsWith("http://") && !url.startsWith("https://")) {
                    url = new StringBuilder(ctxName).append("/").append(url).toString();
                    url = encodeURL(request, response, url);
                }
                buf.append(normalizeTextValue(url));
                buf.append("\" ");

                catalog = task.getCatalog();
                buf.append(" catalog=\"").append(normalizeTextValue(catalog)).append("\" ");
                label = task.getName();
                label = getResourceValue(request, label);
                buf.append(" label=\"").append(normalizeTextValue(label)).append("\" ");

                if ((target = task.getTarget()) != null) {
                    buf.append(" target=\"").append(normalizeTextValue(target)).append("\" ");
                }

                // Records whether ">" has already been written. Each of the three child sections
                // below writes it only when this is still false, so the start tag is closed
                // exactly once.
                boolean hasChild = false;
                RelativeTask rt;
                // Any non-null list opens the element, even an empty one, and that gives
                // "<TaskInfo ...>" followed by "</TaskInfo>".
                if (task.getRelativeTasks() != null) {
                    buf.append(">");
                    List list = task.getRelativeTasks();
                    for(int k = 0; k < list.size(); k++) {
                        rt = (RelativeTask)list.get(k);
                        buf.append("\n<relatedTask taskId=\"").append(normalizeTextValue(rt.getTaskId())).append("\"/>");
                    }
                    hasChild = true;
                }

                HelpItem ht;
                if (task.getHelpItems() != null) {
                    if (!hasChild) buf.append(">");
                    hasChild = true;

                    List list = task.getHelpItems();
                    for(int k = 0; k < list.size(); k++) { 
                        ht = (HelpItem)list.get(k);
                        buf.append("\n<helpItem label=\"").append(normalizeTextValue(getResourceValue(request, ht.getLabel()))).append("\" ");
                        // 添加链接前缀.
                        value = new StringBuilder(ctxName).append("/").append(ht.getHref()).toString();
                        
                        if (ht.getWebContext() != null) {
                            value = new StringBuilder("/").append(ht.getWebContext()).append("/").append(ht.getHref()).toString();
                        }
                        else {
                            if (helpWebContext != null)
                              value = new StringBuilder("/").append(helpWebContext).append("/").append(ht.getHref()).toString();
                        }
                        buf.append("href=\"").append(normalizeTextValue(value)).append("\"/>");
                    }
                }

                if (task.getAdvertInfo() != null) {
                    if (!hasChild) buf.append(">");
                    hasChild = true;

                    AdvertInfo advertInfo = task.getAdvertInfo();
                    buf.append("\n<advertItem href=\"");

                    // The advert link prefix is chosen in this order: the advert's own web
                    // context, then advertWebContext, then the request's context path.
                    StringBuffer hrefBuf = new StringBuffer();
                    if (advertInfo.getWebContext() != null) {
                        hrefBuf.append(new StringBuilder("/").append(advertInfo.getWebContext()).append("/").append(advertInfo.getHref()).toString());
                    }
                    else {
                        if (advertWebContext != null) {
                            hrefBuf.append(new StringBuilder("/").append(advertWebContext).append("/").append(advertInfo.getHref()).toString());
                        }
                        else {
                          hrefBuf.append(new StringBuilder(ctxName).append("/").append(advertInfo.getHref()).toString());
                        }
                    }
                    
                    if (advertInfo.getAppendParam() != null) {
                      // The names are separated by ";". For example, "taskId;custNo" yields
                      // "?taskId=T01&custNo=..." when the session holds custNo.
                      StringTokenizer tk = new StringTokenizer(advertInfo.getAppendParam(), ";");
                      boolean isFirst = true;
                      while (tk.hasMoreTokens()) {
                        String paramName = tk.nextToken();
                        if ("taskId".equals(paramName)) {
                          if (isFirst) {
                              hrefBuf.append("?");
                              isFirst = false;
                          }
                          else hrefBuf.append("&");
                          
                          hrefBuf.append(paramName);
                          hrefBuf.append("=");
                          // The task id is appended as-is, without URL encoding.
                          hrefBuf.append(task.getId());
                          continue;
                        }
                        
                        // With no session context, only taskId can be appended. A name whose
                        // lookup throws or yields null is left out.
                        if (sessionContext != null) {
                          try {
                              // Session values are URL-encoded as UTF-8. A null value makes encode
                              // throw, and the catch skips it. isFirst changes only after encoding
                              // succeeds, so a skipped name never takes the "?" position.
                              value = URLEncoder.encode((String) sessionContext.getDataValue(paramName), "UTF-8");
                            if (isFirst) {
                              hrefBuf.append("?");
                              isFirst = false;
                            }
                            else hrefBuf.append("&");
                            
                            hrefBuf.append(paramName);
                            hrefBuf.append("=");
                            hrefBuf.append(value);
                          }
                          catch (Exception e) {
                            continue;
                          }
                        }
                      }
                    }
                    
                    // The whole href is escaped, so "&" between parameters becomes "&amp;" inside
                    // the attribute.
                    buf.append(normalizeTextValue(hrefBuf.toString())).append("\"/>");
                }

                // A task with any related task, help item or advert gets a closing tag; otherwise
                // its start tag is self-closed.
                if(hasChild) buf.append("\n</TaskInfo>");
                else buf.append("/>");
            }
        }
    }

    /**
     * Writes the text as UTF-8 bytes. A write failure is only logged, so the client may get an
     * empty or partial body.
     */
    private void outputContent(HttpServletResponse response, String content) {
        try {
            response.getOutputStream().write(content.getBytes("UTF-8"));
        }
        catch (Exception e) {
            Trace.logError(GENEConstance.GENE_MVC, "Failed to output taskInfo content.", e);
        }
    }

    @Override
    public String getName() {
        return name;
    }


    public void setName(String value) {
        this.name = value;
    }

    /**
     * Writes the same field as setName, so getName returns the id when this is called last.
     */
    public void setId(String value) {
        this.name = value;
    }
        
    /**
     * Returning -1 means the last-modified time is unknown, so no conditional GET can answer with
     * a cached copy.
     */
    public long getLastModified(HttpServletRequest request) {
        return -1;
    }

    /**
     * Does nothing; the provider is initialized lazily by the first doRequest instead.
     */
    public void initialize() {

    }

    public TaskInfoProvider getTaskInfoProvider() {
        return taskInfoProvider;
    }

    public void setTaskInfoProvider(TaskInfoProvider taskInfoProvider) {
        this.taskInfoProvider = taskInfoProvider;
    }


    public String getUserIdField() {
        return userIdField;
    }


    public void setUserIdField(String userIdField) {
        this.userIdField = userIdField;
    }

    public String getAdvertWebContext() {
      return advertWebContext;
    }

    public void setAdvertWebContext(String advertWebContext) {
      this.advertWebContext = advertWebContext;
    }

    
    public String getHelpWebContext() {
        return helpWebContext;
    }

    public void setHelpWebContext(String helpWebContext) {
        this.helpWebContext = helpWebContext;
    }

    /**
     * Escapes the four characters that would break a double-quoted XML attribute and leaves an
     * apostrophe unchanged. null becomes "". For example, "a<b&c" becomes "a&lt;b&amp;c".
     */
    protected String normalizeTextValue(String s) {
        StringBuffer str = new StringBuffer();
        int len = (s != null) ? s.length() : 0;
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '<':
                str.append("&lt;");
                break; 
            case '>':
                str.append("&gt;");
                break; 
            case '&':
                str.append("&amp;");
                break; 
            case '"':
                str.append("&quot;");
                break; 
            default:
                str.append(ch);
            } 
        } 
        return str.toString();
    }
}
