/*
 * Loads menu tree definitions from task files under the application root into a static map, and
 * registers every leaf's id and action with PBStandard. It then builds per-user copies of a named
 * tree, keeping only leaves whose business code the user may use. initialize must run before the
 * menu methods, or TASK_GROUP_MAP stays empty and getUserTaskInfo returns null. Business codes are
 * read from fsp_bsndef through LifeDBAccess, and the connection is released in a finally block.
 * buildUserMenuTree copies groups and leaves recursively, and userHasMenu maps each leaf's action
 * to a business code through the table that initialize filled.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.component.factory.ComponentFactory;
import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.gene.data.IndexedCollection;
import com.aldarex.gene.data.KeyedCollection;
import com.aldarex.life.base.LifeDBAccess;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.base.Trace;
import com.aldarex.life.exception.TranFailException;
import com.aldarex.life.sujrb.vipclient.PBTaskGroup;
import com.aldarex.life.sujrb.vipclient.PBTaskInfo;
import com.aldarex.life.sujrb.vipclient.PBTaskInfoParser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <P>视觉聚焦直销银行菜单类</P>
 */
public class PBMenuTree {

	/** 组件工厂名 */
	private static final String COMPONENT_FACTORY_NAME = "taskInfo";
	
	/**
	 * The path is appended straight after rootPath and before the group file name, giving for
	 * example rootPath + "/WEB-INF/mvcs/sujrb/" + "taskInfo.tsk", so the slashes at both ends are
	 * needed.
	 */
	private static final String TASK_FILE_LOCATION = "/WEB-INF/mvcs/sujrb/";
	
	/** 联机菜单名 */
	private static String[] TASK_GROUP_NAME = {"taskInfo.tsk"};
	
	/** 联机菜单集 */
	private static Map TASK_GROUP_MAP = new HashMap();
	
	/**
	 * 获取用户业务列表SQL
	 */
	private static final String SQL_USER_BSN = 
		"SELECT BDF_BSNCODE FROM fsp_bsndef";
	
	/**
	 * 获取企业用户业务列表SQL
	 */
	private static final String SQL_USER_BSN_PB = 
		"SELECT BDF_BSNCODE," +
		"BDF_NAME," +
		"BDF_DESC," +
		"BDF_BSNLVL," +
		"BDF_STT," +
		"BDF_ISQUICKMENU " +
		"FROM fsp_bsndef " +
		"where BDF_STT='0' AND BDF_BSNCODE in" +
		"(select RSR_BSNCODE from fsp_role_bsn_rel where RSR_ROLEID=? AND RSR_STT='0')";
	
	/**
	 * 构造函数
	 */
	private PBMenuTree() {
	}
	
	/**
	 * 初始化联机菜单树
	 * @param rootPath 应用运行路径
	 * @throws TranFailException
	 */
	public static void initialize(String rootPath) throws TranFailException {
		
		//实例化组件工厂
		ComponentFactory factory = new ComponentFactory();
		
		//实例化组件解析器(为体现组件工厂通用性设计)
		PBTaskInfoParser parser = new PBTaskInfoParser();
		// The parser and the factory hold references to each other, and both links are set before
		// any file is parsed.
		factory.setComponentParser(parser);
		parser.setComponentFactory(factory);
		
		// One factory is reused for every group; each pass reinitializes it with that group's file
		// under the same factory name.
		for (int i=0, size=TASK_GROUP_NAME.length; i<size; i++) {
			String groupName = TASK_GROUP_NAME[i];
			
			//初始化菜单组件工厂
			factory.initializeComponentFactory(
				COMPONENT_FACTORY_NAME,
				rootPath + TASK_FILE_LOCATION + groupName);
			
			//获取菜单树根节点
			PBTaskGroup rootTaskGroup = null;
			try {
				// The cast assumes the file's root component is a PBTaskGroup; a
				// ClassCastException is caught here too and is wrapped as a TranFailException.
				rootTaskGroup = (PBTaskGroup)factory.getRootComponent();
			} catch(Exception ex) {
				Trace.logError("LifeAction", "解析菜单文件异常", ex);
				throw new TranFailException(ex);
			}
			
			//保存菜单根节点
			TASK_GROUP_MAP.put(groupName, rootTaskGroup);
			
			//菜单缓存哈希表
			Map taskInfoMap = new HashMap();
			//菜单业务关联信息
			Map refMap = new HashMap();
			
			List taskInfoList;
			
			//取得所有菜单组件
			for (Iterator iter=(taskInfoList=getAllTaskInfo(rootTaskGroup)).iterator(); iter.hasNext(); ) {
				// The id maps to its leaf, and the action maps to its id. If two leaves share an
				// action or an id, the later leaf in tree order overwrites the earlier one.
				PBTaskInfo taskInfo = (PBTaskInfo)iter.next();
				taskInfoMap.put(taskInfo.getId(), taskInfo);
				refMap.put(taskInfo.getAction(), taskInfo.getId());
			}
			
			// These tables are what userHasMenu and buildQuickMenu later consult through
			// PBStandard, so filtering only works for actions found in the loaded files.
			PBStandard.initializeMenuTable(taskInfoMap, refMap);
		}
	}
	
	/**
	 * 获取当前用户所有菜单信息
	 * @param sessionContext SESSION上下文
	 * @param taskGroupName 菜单树名称
	 * @return
	 */
	public static List getAllUserTaskInfo(Context sessionContext, String taskGroupName) {
		//获取当前用户所有交易
		Set userBusinessHashSet = getAllUserTaskHash(sessionContext);
		//返回用户的交易
		return getUserTaskInfo(sessionContext, taskGroupName, userBusinessHashSet);
	}
	
	/**
	 * 获取当前用户所有交易代码
	 *
	 * @param sessionCtx
	 * @return
	 */
	public static Set getAllUserTaskHash(Context sessionCtx) {
		String sql;
		sql = SQL_USER_BSN;
		List sqlParamList;
		List resultList;
		
		Connection conn = null;
		Set businessCodeSet = new HashSet();
		try {
			// A null session context is treated the same as having no logon type.
			String sessionLogonType = sessionCtx == null ? null : (String)sessionCtx.get("session_logonType");
			String roleId = "00";
			if ("2".equals(sessionLogonType)) {
				roleId = "01";
			}
			// SQL_USER_BSN takes no parameter: every business code defined, whatever the role
			sqlParamList = new ArrayList();
			resultList = LifeDBAccess.queryMultipleResult(conn = LifeDBAccess.getConnection(), sql, sqlParamList, 1);
			for (Iterator iter=resultList.iterator(); iter.hasNext(); ) {
				List row = (List)iter.next();
				String businessCode = (String)row.get(0);
				// Rows with a null code are skipped, so the set never holds null.
				if(null != businessCode)
					businessCodeSet.add(businessCode);
			}
			return businessCodeSet;
		} catch(TranFailException ex) {
			// A failed query is not rethrown: a rollback is attempted and the empty set is
			// returned, so callers cannot tell an error from a user with no business codes.
			try {
				//事务回滚
				if (conn != null) {
					conn.rollback();
				}
			} catch(SQLException sqlEx) {
				Trace.logError("LifeJDBC", "JDBC异常", sqlEx);
			}
			return businessCodeSet;
		} finally {
			// Release runs on success and on failure; a release error is only logged.
			try {
				//释放数据库连接资源
				LifeDBAccess.releaseConnection(conn);
			} catch(TranFailException ex) {
				Trace.logError("LifeJDBC", "JDBC异常", ex);
			}
		}
		
		
	}
	/**
	 * 获取用户菜单信息
	 * @param sessionContext SESSION上下文
	 * @param taskGroupName 菜单树名称
	 * @param roleId 用户角色
	 * @return
	 */
	public static List getUserTaskInfo(
		Context sessionContext,
		String taskGroupName,
		String roleId) {
		
		//获取菜单信息
		Set userBusinessHashSet = getUserTaskHash(sessionContext, roleId);
		
		//返回用户的交易
		return getUserTaskInfo(sessionContext, taskGroupName, userBusinessHashSet);
	}
	
	/**
	 * 获取当前用户所有功能菜单信息
	 * @param sessionContext SESSION上下文
	 * @param taskGroupName 菜单树名称
	 * @return
	 */
	public static List getUserTaskInfo(Context sessionContext, String taskGroupName,
			Set userBusinessHashSet) {
		
		// An unknown group name, or a call made before initialize, gives null instead of an empty
		// list.
		PBTaskGroup rootTaskGroup = (PBTaskGroup)TASK_GROUP_MAP.get(taskGroupName);
		
		if (rootTaskGroup == null) {
			return null;
		}
		
		// Display names are always resolved in this fixed language.
		String language = "ZH_CN";
		
		try {
			PBTaskGroup userTaskGroup = new PBTaskGroup();
			//构造功能菜单
			if("1".equals(LifeStandard.getSystemParam("PB_MENU_SHOW_TYPE"))) {
				//不按用户交易过滤菜单
				buildUserMenuTree(rootTaskGroup, userTaskGroup, null, language);
			}else{
				// A null set passed in the branch above makes userHasMenu accept every leaf; here
				// the caller's set filters the leaves.
				buildUserMenuTree(rootTaskGroup, userTaskGroup, userBusinessHashSet,
						language);
			}
			
			// The caller gets the children of a synthetic root; the root's own id, name and
			// default task are copied but are not returned.
			List resultList = userTaskGroup.getChilds();
			
			return resultList;
		} catch(TranFailException ex) {
			// A leaf whose action has no business code throws from userHasMenu, and this discards
			// the whole menu, not just that leaf.
			Trace.logError("LifeAction", "获取用户菜单失败", ex);
			return null;
		}
	}
	
	/**
	 * Builds a group named "我的网银" with showWelcome.do as its default task. It adds one leaf for
	 * each entry of the session's iQuickMenu collection, copying id, action and catalog from the
	 * PBStandard entry for that entry's businessCode.
	 */
	private static PBTaskGroup buildQuickMenu(Context sessionContext, String language) {
		PBTaskGroup result = new PBTaskGroup();
		result.setName(LifeStandard.getResouceDisplayAt("我的网银", language));
		result.setDftTaskId("showWelcome.do");
		
		try{
			IndexedCollection iColl = (IndexedCollection)sessionContext.getDataElement("iQuickMenu");
			int iCollSize = iColl.size();
			for(int i=0; i<iCollSize; i++) {
				KeyedCollection quickMenuKColl = (KeyedCollection) iColl.getElementAt(i);
				//根据交易代码取出菜单信息
				PBTaskInfo businessInfo = PBStandard.getTaskInfo((String)quickMenuKColl.getDataValue("businessCode"));
				PBTaskInfo task = new PBTaskInfo();
				task.setId(businessInfo.getId());
				task.setAction(businessInfo.getAction());
				task.setCatalog(businessInfo.getCatalog());
				task.setName(LifeStandard.getResouceDisplayAt(businessInfo.getName(), language));
				result.addTaskInfo(task);
			}
		}catch(GENEException e){
			// A GENEException is only logged, and the group is returned with whatever leaves were
			// added before it.
			Trace.logError("LifeAction", "获取快捷菜单失败", e);
		}
		return result;
	}
	/**
	 * 获取该菜单树所有业务节点
	 */
	private static List getAllTaskInfo(PBTaskGroup taskGroup) {
		// Flattens the tree depth-first, keeping document order. For a root with children [leafA,
		// group(leafB, leafC), leafD], the result is [leafA, leafB, leafC, leafD].
		List result = new ArrayList();
		List childs = taskGroup.getChilds();
		
		for(int i=0, size=childs.size(); i<size; i++) {
			if(childs.size() == 0) {
				return result;
			}
			
			Object obj = childs.get(i);
			
			if(obj instanceof PBTaskGroup) {
				result.addAll(getAllTaskInfo((PBTaskGroup)obj));
			} else if(obj instanceof PBTaskInfo) {
				result.add(obj);
			}
		}
		
		return result;
	}
	
	/**
	 * 构造用户功能菜单
	 * @param defaultTaskTree 默认功能菜单
	 * @param userTaskTree 用户功能菜单
	 * @param userBusinessHashSet 用户交易代码集(为null时不过滤)
	 * @throws TranFailException
	 */
	private static void buildUserMenuTree(
		PBTaskGroup defaultTaskTree,
		PBTaskGroup userTaskTree,
		Set userBusinessHashSet,
		String language) throws TranFailException {
		
		// For a null source tree, the target group is left as it is.
		if(defaultTaskTree == null) {
			return ;
		}
		
		//功能菜单分组ID
		userTaskTree.setId(defaultTaskTree.getId());
		//功能菜单分组名称
		userTaskTree.setName(LifeStandard.getResouceDisplayAt(defaultTaskTree.getName(), language));
		//默认加载功能菜单ID
		userTaskTree.setDftTaskId(defaultTaskTree.getDftTaskId());
		
		List childs = defaultTaskTree.getChilds();
		
		for(int i=0, size=childs.size(); i<size; i++) {
			if(childs.size() == 0) {
				return;
			}
			
			Object obj = childs.get(i);
			
			if(obj instanceof PBTaskGroup) {
				PBTaskGroup defaultSubTaskTree = (PBTaskGroup)obj;
				
				PBTaskGroup userSubTaskTree = new PBTaskGroup();
				
				buildUserMenuTree(defaultSubTaskTree, userSubTaskTree, userBusinessHashSet, language);
				
				// A subgroup is attached only if filtering left it at least one child. For
				// example, a group whose two leaves both fail userHasMenu is dropped. Because the
				// check runs after the recursion, a group holding only such emptied groups is
				// dropped as well.
				if(userSubTaskTree.getChilds() != null && userSubTaskTree.getChilds().size() > 0) {
					userSubTaskTree.setParent(userTaskTree);
					
					userSubTaskTree.setCatalog(defaultSubTaskTree.getCatalog());
					userSubTaskTree.setAction(defaultSubTaskTree.getAction());
					
					userTaskTree.addTaskGroup(userSubTaskTree);
				}
			} else if(obj instanceof PBTaskInfo) {
				PBTaskInfo taskInfo = (PBTaskInfo)obj;
				if(taskInfo.getAction() == null || taskInfo.getId() == null)
					System.out.println(taskInfo.getId());
				// A fresh copy holding the localized name is added, so the shared tree in
				// TASK_GROUP_MAP is never altered by per-user builds.
				if(userHasMenu(userBusinessHashSet, taskInfo.getAction())) {
					PBTaskInfo task = new PBTaskInfo();
					
					task.setId(taskInfo.getId());
					task.setName(LifeStandard.getResouceDisplayAt(taskInfo.getName(), language));
					task.setAction(taskInfo.getAction());
					task.setParent(userTaskTree);
					task.setCatalog(taskInfo.getCatalog());
					
					userTaskTree.addTaskInfo(task);
				}
			}
		}
	}
	
	/**
	 * 获取用户菜单码值（用于关联用户菜单与功能菜单）
	 * @param sessionContext SESSION上下文
	 * @param roleId 用户角色
	 * @return
	 */
	private static Set getUserTaskHash(Context sessionContext, String roleId) {
		
		//查询用户权限内的交易交易信息
		try {
			Map userBusinessHash;
			userBusinessHash = null;
			
			Connection conn = null;
			String sql;
			List sqlParamList;
			List resultList;
			try {
				sql =
					SQL_USER_BSN_PB;
				
				sqlParamList = new ArrayList();
				// The role id binds the single placeholder in SQL_USER_BSN_PB. Only active
				// definitions (BDF_STT='0') that have an active role relation for this role are
				// returned.
				sqlParamList.add(roleId);
			
				resultList = LifeDBAccess.queryMultipleResult(conn = LifeDBAccess.getConnection(), sql, sqlParamList, 1);
				
				userBusinessHash = getUserBusinessHash(resultList);
			} catch(TranFailException ex) {
				try {
					//事务回滚
					if (conn != null) {
						conn.rollback();
					}
				} catch(SQLException sqlEx) {
					Trace.logError("LifeJDBC", "JDBC异常", sqlEx);
					// A failed rollback replaces the original error with a GENEException.
					throw new GENEException(sqlEx);
				}
				throw ex;
			} finally {
				//释放数据库连接资源
				LifeDBAccess.releaseConnection(conn);
			}

			// Only the keys matter; the map values are placeholders.
			return userBusinessHash.keySet();
		} catch(GENEException ex) {
			Trace.logError("LifeAction", "获取用户交易列表错误", ex);
			// Errors that reach this catch give an empty set, and with an empty set every leaf
			// checked by userHasMenu is filtered out.
			return new HashSet();
		}
	}
	
	private static Map getUserBusinessHash(List resultList) {
		
		HashMap businessHash = new HashMap();
		
		for (Iterator iter=resultList.iterator(); iter.hasNext(); ) {
			List row = (List)iter.next();
		
			String businessCode = (String)row.get(0);

			// The value 0 is a placeholder, and a repeated code just overwrites its own entry.
			if(null != businessCode)
				businessHash.put(businessCode, 0);
		}
		
		return businessHash;
	}
	
	/**
	 * 判读用户是否有对应功能菜单权限
	 * @param userBusinessHashSet
	 * @param action
	 * @return
	 * @throws TranFailException
	 */
	private static boolean userHasMenu(Set userBusinessHashSet, String action) throws TranFailException {
		
		// A null set means no filtering, and every leaf is shown.
		if(userBusinessHashSet == null) {
			return true;
		}
		
		//菜单业务关联
		String businessCode = PBStandard.getActionBusinessCode(action);
		
		// A missing action-to-code mapping is treated as a configuration error: the exception
		// propagates through buildUserMenuTree.
		if (businessCode==null) {
			Trace.logWarning("LifeAction", "EBLN0000未定义菜单代码"+action+"所关联的交易代码");
			throw new TranFailException("EBLN0000", "未定义菜单代码"+action+"所关联的交易代码", false);
		}
		
		//判断用户是否有权限
		return userBusinessHashSet.contains(businessCode);
	}
}
