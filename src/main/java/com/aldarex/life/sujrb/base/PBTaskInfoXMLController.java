/*
 * Serves the navigation task tree as XML. On the first request the TaskInfoProvider is initialized
 * once from the request's root path attribute, then the provider's top-level list is walked
 * recursively into TaskGroup and TaskInfo elements carrying related tasks, help items and advert
 * links. Labels pass through getResourceValue and every attribute through normalizeTextValue, and
 * the text is written as UTF-8 straight to the response. doRequest always returns null, so no view
 * is rendered after the output. Setters supply the provider, the help and advert web contexts, and
 * the name.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.taskInfo.AdvertInfo;
import com.aldarex.gene.web.taskInfo.HelpItem;
import com.aldarex.gene.web.taskInfo.RelativeTask;
import com.aldarex.gene.web.taskInfo.TaskGroup;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;

import java.net.URLEncoder;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PBTaskInfoXMLController extends GENERequestController {
	
	/**
	 * volatile lets the unlocked first check see the true written inside the synchronized block.
	 */
	protected volatile boolean isInit = false;
	
	/**
	 * Prefix for help hrefs whose item has no web context of its own.
	 */
	private String helpWebContext = null;
	
	/**
	 * Prefix for advert hrefs whose advert has no web context of its own.
	 */
	private String advertWebContext = null;
	
	protected TaskInfoProvider taskInfoProvider = null;
	
	/**
	 *  控制器名称
	 */
	private String name;
	
	/**
	 * 用户ID字段
	 */
	private String userIdField;

	/**
	 * 业务请求响应方法。消息内容由request对象传入，响应内容由response对象返回。
	 * 输入：请求消息
	 * 返回：响应消息
	 * 
	 * @param request
	 *            请求消息
	 * @param response
	 *            响应消息
	 * @return ModelAndView
	 */
	@Override
	public ModelAndView doRequest(HttpServletRequest request, HttpServletResponse response){
		if(openMonitor){
			accessInfo.newAccess();
		}
		// Double-checked locking lets only one thread initialize. A failure leaves isInit false,
		// so the next request tries again, and this one gets "Internal error!".
		if(!isInit){
			synchronized (this) {
				if(!isInit){
					try{
					    String rootPath = (String)request.getAttribute(GENEConstance.ATTR_ROOTPATH);
					    taskInfoProvider.initializeFrom(rootPath);		    
					    isInit = true;
					}catch (Exception ex) {
						GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to initialize taskinfo!",ex);
						outputContent(response,"Internal error!");
						return null;
					}
				}
			}
		}

		// Headers are set before any content is written to the output stream.
		response.setContentType("text/xml; charset=UTF-8");
		response.addHeader("Cache-Control", "no-cache");

		request.getParameter("cmd");
		// 用于加载页面的session
		try {
            // Loads an existing session without creating one; any exception is ignored.
            getSessionManager().getSession(request, response, false);
        } catch (Exception e1) { }
		
		if(taskInfoProvider == null){
			outputContent(response,"Internal error!");
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"TaskInfoProvider not initialize for TaskInfoController!");
			return null;
		}
		// 导航树展开或定位到节点获取整树
		doGetTaskTree(request,response);
        return null;
		
	}
	
	/**
	 * 获取任务树
	 * 
	 * @param request
	 * @param response
	 */
	private void doGetTaskTree(HttpServletRequest request, HttpServletResponse response){
		// A null reply ends the request with "Internal error!" instead of XML.
		List childs = taskInfoProvider.getTaskInfos(null,null,null);
		
		if(childs == null){
			outputContent(response,"Internal error!");
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"TaskInfoProvider return null for ");
			return;
		}
		
		// Every element built below is wrapped in a single TaskModel root.
		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<TaskModel>\n");
		buildTaskTree(childs,buf,request,response);	
		buf.append("</TaskModel>");
		
		outputContent(response,buf.toString());
	}
	
	private String encodeURL(HttpServletRequest request, HttpServletResponse response,String url){
		// Prefers the session manager's GET encoding and otherwise falls back to the servlet's
		// encodeURL.
		if(sessionManager != null){
	        return sessionManager.encodeURL(request,response,url,"GET");
		}
	    return response.encodeURL(url);	
	}

	private void buildTaskTree(List childs,StringBuffer buf,HttpServletRequest request, HttpServletResponse response){
		// The session is looked up without creating one; with no session, sessionContext stays
		// null and advert parameters other than taskId are left out. Each recursion level repeats
		// this lookup.
		Session session = sessionManager.getSession(request,response,false);
		Context sessionContext = null;
		if(session != null){
			sessionContext = (Context)session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}
		
		// Elements that are neither TaskGroup nor TaskInfo are skipped.
		for(int i=0;i<childs.size();i++){
			Object child = childs.get(i);
			if(child instanceof TaskGroup){
				TaskGroup group = (TaskGroup)child;
				buf.append("\n<TaskGroup id=\"").append(normalizeTextValue(group.getId())).append("\" ");
				if(group.getDftTaskId() != null){
					buf.append(" dftTaskId=\"").append(normalizeTextValue(group.getDftTaskId())).append("\" ");
				}
				String label = group.getName();
				// Ids, names, actions, targets and hrefs go through normalizeTextValue.
				label = getResourceValue(request,label);
				buf.append(" name=\"").append(normalizeTextValue(label)).append("\" ");
				String url;
				if((url = group.getAction()) != null){
					buf.append(" action=\"").append((normalizeTextValue(url))).append("\" ");
				}
				String target;
				if((target = group.getTarget()) != null){
					buf.append(" target=\"").append(normalizeTextValue(target)).append("\" ");
				}
				
				// A group with children gets an open and close tag around the recursive output;
				// otherwise it is self-closing.
				if(group.getChilds() !=null && group.getChilds().size()>0){
					buf.append(">");
					buildTaskTree(group.getChilds(),buf,request, response);
					buf.append("\n</TaskGroup>");
				}else{
					buf.append("/>");
				}
			}else if(child instanceof TaskInfo){
				TaskInfo task = (TaskInfo)child;
				buf.append("\n<TaskInfo id=\"").append(normalizeTextValue(task.getId())).append("\" ");
				String url = task.getAction();
				// The action is always written; a null action becomes an empty attribute.
				buf.append(" action=\"").append(normalizeTextValue(url)).append("\" ");
				String label = task.getName();
				label = getResourceValue(request,label);
				buf.append(" name=\"").append(normalizeTextValue(label)).append("\" ");
				String target;
				if((target = task.getTarget()) != null){
					buf.append(" target=\"").append(normalizeTextValue(target)).append("\" ");
				}
				
				// hasChild makes the '>' appear only once before the first nested element and
				// decides between a closing tag and "/>". A non-null but empty list still produces
				// an open and close pair.
				boolean hasChild = false;
				if(task.getRelativeTasks() != null){
					buf.append(">");
					List list = task.getRelativeTasks();
					for(int k=0;k<list.size();k++){
						RelativeTask rt = (RelativeTask)list.get(k);
						buf.append("\n<relatedTask taskId=\"").append(normalizeTextValue(rt.getTaskId())).append("\"/>");
					}
					hasChild = true;
				}
				
				if(task.getHelpItems() != null){
					if(!hasChild){
						buf.append(">");
					}
					hasChild = true;
					List list = task.getHelpItems();
					for(int k=0;k<list.size();k++){
						HelpItem ht = (HelpItem)list.get(k);
						buf.append("\n<helpItem label=\"").append(normalizeTextValue(getResourceValue(request,ht.getLabel()))).append("\"");
						buf.append(" href=\"");
						String value = ht.getHref();
						// The item's own web context wins, then helpWebContext, otherwise the raw
						// href; context "help" and href "a.html" give "/help/a.html".
						if(ht.getWebContext() != null){
							value = "/"+ht.getWebContext()+"/"+ht.getHref();
						}else if(helpWebContext != null){
							value = "/"+helpWebContext+"/"+ht.getHref();
						}
						
						buf.append(normalizeTextValue(value)).append("\"");
						buf.append("/>");
					}
				}
				
				if(task.getAdvertInfo() != null){
					if(!hasChild){
						buf.append(">");
					}
					hasChild = true;
					AdvertInfo advertInfo = task.getAdvertInfo();
					buf.append("\n<advertItem href=\"");
					StringBuffer hrefBuf = new StringBuffer();
					// The same precedence as help items applies, using advertWebContext.
					if(advertInfo.getWebContext() != null){
						hrefBuf.append("/").append(advertInfo.getWebContext()).append("/").append(advertInfo.getHref());
					}else if(advertWebContext != null){
						hrefBuf.append("/").append(advertWebContext).append("/").append(advertInfo.getHref());
					}else{
						hrefBuf.append(advertInfo.getHref());
					}
					
					if(advertInfo.getAppendParam() != null){
						// appendParam holds parameter names separated by ';'. "taskId" takes the
						// task id, and other names are read from the session context. The first
						// appended parameter gets '?', and later ones get '&'. Example:
						// "taskId;userNo" for task T1 gives "?taskId=T1&userNo=" followed by the
						// URL-encoded session value.
						StringTokenizer tk = new StringTokenizer(advertInfo.getAppendParam(),";");
						boolean isFirst = true;
						while(tk.hasMoreTokens()){
							String paramName = tk.nextToken();
							if(paramName.equals("taskId")){
								if(isFirst){
									hrefBuf.append("?");
									isFirst = false;
								}else{
									hrefBuf.append("&");
								}
								
								hrefBuf.append(paramName).append("=").append(task.getId());
							}else if(sessionContext != null){
								try{
									// The lookup comes before any append, so a name that throws or yields
									// null is skipped entirely, separator included.
									String value = URLEncoder.encode((String)sessionContext.getDataValue(paramName), "UTF-8");
									if(isFirst){
										hrefBuf.append("?");
										isFirst = false;
									}else{
										hrefBuf.append("&");
									}
									
									hrefBuf.append(paramName).append("=").append(value);
								}catch(Exception ex){
								}
							}
						}
					}
					// Escaping the finished href turns the '&' separators into "&amp;", as an XML
					// attribute needs.
					buf.append(normalizeTextValue(hrefBuf.toString()));
					buf.append("\"");
					buf.append("/>");
				}
				
				if(hasChild){
					buf.append("\n</TaskInfo>");
				}else{
					buf.append("/>");			
				}
			}
		}
	}
	
	/**
	 * 返回数据
	 * @param response
	 * @param content
	 */
	private void outputContent(HttpServletResponse response,String content){
		try{
			// Writes the raw bytes directly; write errors are only logged.
			response.getOutputStream().write(content.getBytes("UTF-8"));
		}catch(Exception ex){
			GENELog.log(GENEConstance.GENE_MVC,GENELog.ERROR,0,"Failed to output taskInfo content.",ex);
		}
	}
	
	/**
	 * 获取对应名称
	 * 
	 * @return name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * 设置名称
	 * 
	 * @param value
	 *            控制器名称
	 */
	public void setName(String value) {
		name = value;
	}

	/**
	 * 设置ID
	 * @param value
	 */
	public void setId(String value) {
		// Sets the same field as setName, so the id and the name are the same value.
		name = value;
	}

	/**
	 * 返回最后修改时间
	 * 
	 * @param request
	 *            请求对象
	 * @return 最后修改时间
	 */	
	public long getLastModified(HttpServletRequest request) {
		// -1 tells the servlet layer that no modification time is known.
		return -1;
	}
	
	/**
	 * 标准实现无初始化功能
	 */
	public void initialize() {}

	/**
	 * 获取资源信息提供者
	 * 
	 * @return 返回资源信息提供者
	 */
	public TaskInfoProvider getTaskInfoProvider() {
		return taskInfoProvider;
	}

	/**
	 * 设置任务信息提供者
	 * 
	 * @param taskInfoProvider 任务信息提供者
	 */
	public void setTaskInfoProvider(com.aldarex.gene.web.taskInfo.TaskInfoProvider taskInfoProvider) {
		this.taskInfoProvider = taskInfoProvider;
	}

	/**
	 * 获取用户ID字段
	 * 
	 * @return 用户ID字段
	 */
	public String getUserIdField() {
		return userIdField;
	}

	/**
	 * 设置用户ID字段
	 * 
	 * @param userIdField 用户ID字段
	 */
	public void setUserIdField(String userIdField) {
		this.userIdField = userIdField;
	}

	/**
	 * 获取广告web上下文信息
	 * 
	 * @return 广告web上下文信息
	 */
	public String getAdvertWebContext() {
		return advertWebContext;
	}

	/**
	 * 设置广告web上下文信息
	 * 
	 * @param advertWebContext 广告web上下文信息
	 */
	public void setAdvertWebContext(String advertWebContext) {
		this.advertWebContext = advertWebContext;
	}

	/**
	 * 获取帮助web上下文信息
	 * 
	 * @return 帮助web上下文信息
	 */
	public String getHelpWebContext() {
		return helpWebContext;
	}

	/**
	 * 设置帮助web上下文信息
	 * 
	 * @param helpWebContext 帮助web上下文信息
	 */
	public void setHelpWebContext(String helpWebContext) {
		this.helpWebContext = helpWebContext;
	}
	
	/**
	 * 转义XML特殊字符
	 * @param s 输入字符串
	 * @return 返回字符串
	 */
	protected String normalizeTextValue(String s){
		// A null input gives an empty string. Only <, >, & and the double quote are replaced, and
		// apostrophes pass through: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		StringBuffer str =new StringBuffer();
		int len = (s != null) ? s.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '<': {
					str.append("&lt;");
					break;
				}
				case '>': {
					str.append("&gt;");
					break;
				}
				case '&': {
					str.append("&amp;");
					break;
				}
				case '"': {
					str.append("&quot;");
					break;
				}
				default: {
					str.append(ch);
				}
			}
		}
		return str.toString();
	}

}
