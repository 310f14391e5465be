/*
 * Answers a request with the menu tree for the caller's role, written as a JSON array. doRequest
 * sets no-cache and JavaScript content headers and hands off to doGetTaskTree. That method finds
 * the caller's MVCEntity under the request's app-key parameter, in the sessionData_cache cache or
 * in the matching session depending on the cacheServiceFlag setting. The entity's role id drives
 * querySql, and each row becomes a Menu. The list is arranged by MenuTree.builTree and written
 * through outputContent. Failures end with a short plain-text message or, for query errors, with
 * nothing written.
 */
package com.aldarex.life.sujrb.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aldarex.gene.core.GENEConstance;
import com.aldarex.gene.log.GENELog;
import com.aldarex.gene.session.Session;
import com.aldarex.gene.web.servlet.ModelAndView;
import com.aldarex.gene.web.servlet.mvc.GENERequestController;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.MVCEntity;
import com.aldarex.life.base.TEntity;
import com.aldarex.life.base.Trace;
import com.aldarex.life.cache.Cache;
import com.aldarex.life.exception.TranFailException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GifsTaskInfoJSONController extends GENERequestController{
	
	//按角色获取可管理菜单的查询sql
	String querySql = "SELECT BDF_BSNCODE,BDF_NAME,BDF_BSNPAR,BDF_PAGEPATH,BDF_LEVEL FROM fsp_role_bsn_rel LEFT JOIN "
			+ "fsp_bsndef ON RSR_BSNCODE=BDF_BSNCODE  WHERE RSR_ROLEID=? AND BDF_STT='0' AND RSR_STT='0'  ORDER BY BDF_LEVEL,BDF_SEQNO";
	
	private String helpWebContext = null;

	private String advertWebContext = null;

	protected TaskInfoProvider taskInfoProvider = null;

	private String name;
	
	private String userIdField;

	public ModelAndView doRequest(HttpServletRequest request,
			HttpServletResponse response) {
		// When monitoring is on, each request is counted before any work.
		if (openMonitor)
			this.accessInfo.newAccess();

		response.addHeader("Cache-Control", "no-cache");
		response.setContentType("application/x-javascript; charset=utf-8");
		
		doGetTaskTree(request,response);
		
		return null;
	}

	private void doGetTaskTree(HttpServletRequest request,
			HttpServletResponse response) {

		// The same parameter value is both the lookup key for the cache or session map and the
		// attribute name holding the MVCEntity.
		String parameter = request
				.getParameter(TEntity.appKeyFieldname);

		String cacheServiceFlag = LifeStandard.getSelfDefineSettingsValue("cacheServiceFlag");
		
		MVCEntity mvcEntity = null;

		// With cacheServiceFlag "true", session data comes from sessionData_cache. If the cache
		// cannot be obtained, the request ends with "Internal error!".
		if ("true".equals(cacheServiceFlag)) {
			Cache cahce;
			try {
				cahce = LifeStandard.getCache("sessionData_cache");
			} catch (TranFailException e1) {
				GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0, "Failed to get session cache!", e1);
				outputContent(response, "Internal error!");
				return;
			}
			// A cache miss leaves mvcEntity null, which is handled by the check below.
			mvcEntity = (MVCEntity) cahce.get(parameter);
		} else {
			Session session = (Session) this.sessionManager.getSessions().get(parameter);
			if (session == null) {
				outputContent(response, "Session invalid!");
				return;
			}
			mvcEntity = (MVCEntity) session.getAttribute(parameter);
			session.getAttribute(GENEConstance.ATTR_CONTEXT);
		}

		// Without mvcEntity the request ends with "Session invalid!". Its role selects the menus.
		if (mvcEntity == null) {
			outputContent(response, "Session invalid!");
			return;
		}
		String roleId = mvcEntity.getRoleId();
		List<Menu> childs = new ArrayList<Menu>();
		try 
	    { 
	   	   Connection connection = null;
	   	   PreparedStatement sourcePstm = null;
	   	   ResultSet resultSet = null;
	   	   
	   	   try 
	   	   {
	   		   connection =	LifeDBAccess.getConnection();
	   		   sourcePstm = connection.prepareStatement(querySql);
	   		   sourcePstm.setString(1, roleId);
   			   resultSet = sourcePstm.executeQuery(); 
   			   while(resultSet.next())
	   			{
	   				String code = resultSet.getString(1);
	   				String name = resultSet.getString(2);
	   				String parentId = resultSet.getString(3);
	   				String pagePath = resultSet.getString(4);
	   				Menu item = new Menu(code,parentId,name,pagePath);
	   				childs.add(item);
	   			}
			}
			catch(TranFailException tfe)
			{ 
			   try
			   {
				   if(connection!=null)
					 connection.rollback();
			   }
			   catch(SQLException se1)
			   {
			   	   Trace.logError("LifeJDBC", "JDBC异常",se1);
			   }
			}
	   	   finally
	   	   {
		   	  // Statement, result set and connection are released whether or not the query
		   	  // succeeded.
		   	  LifeDBAccess.cleanResources(sourcePstm, resultSet);
		   	  LifeDBAccess.releaseConnection(connection);
	   	   }
	    }
	    catch(Exception ee)
	    {
	   	   Trace.logError("LifeAction", "获取用户交易列表错误", ee);
	   	   return;
	    }

		MenuTree tree = new MenuTree(childs);
		childs = tree.builTree();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("TaskModel", childs);
		// The menu list is serialized to JSON text and reparsed as a JSONArray, so the body is a
		// JSON array of the built menus.
		String result = JSONArray.parse(JSON.toJSONString(childs)).toString();
		outputContent(response, result);
	}

	private void outputContent(HttpServletResponse response, String content) 
	{
		try 
		{
			// Bytes are UTF-8 to match the charset declared in doRequest; a write failure is only
			// logged.
			response.getOutputStream().write(content.getBytes("UTF-8"));
		} 
		catch (Exception e) 
		{
			GENELog.log(GENEConstance.GENE_MVC, GENELog.ERROR, 0,
					"Failed to output taskInfo content.", e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/**
	 * setId and setName both write name, so either configuration key sets it.
	 */
	public void setId(String value) {
		this.name = value;
	}

	public long getLastModified(HttpServletRequest request) {
		return -1;
	}

	public void initialize() {
	}

	public TaskInfoProvider getTaskInfoProvider() {
		return this.taskInfoProvider;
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
}
