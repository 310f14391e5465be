/*
 * Supplies the task list for one activity item within a configured task group by delegating
 * getTaskInfos to PBMenuTree.getUserTaskInfo with the context, taskGroupName and the passed
 * activity item id. The task group name passed on each call is ignored in favour of the field set
 * by setTaskGroupName. The help, relative-task and single-task lookups return null, and
 * initializeFrom does nothing.
 */
package com.aldarex.life.sujrb.base;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.web.taskInfo.TaskInfo;
import com.aldarex.gene.web.taskInfo.TaskInfoProvider;

import java.util.List;

/**
* 功能: 树形柜员权限配置工具类
*/
public class SUJRBTaskInfoProvider implements TaskInfoProvider{
	
	/**
	 * 树形柜员权限主键
	 */
	private String taskGroupName; 
	
	public List getHelpItems(Context a_oGENEContext, String a_sActivityItemId, String a_sTaskGroupName) {
		return null;
	}

	public List getRelativeTasks(Context a_oGENEContext,
			String a_sActivityItemId, String a_sTaskGroupName) {
		return null;
	}

	public TaskInfo getTaskInfo(Context a_oGENEContext,
			String a_sActivityItemId, String a_sTaskGroupName) {
		return null;
	}

	@Override
	public List getTaskInfos(Context a_oGENEContext,
			String a_sActivityItemId, String a_sTaskGroupName) {
		List ls = null;	
		// SUJRBTaskInfoJSONController passes the session entity's role id as a_sActivityItemId, so
		// the returned tree is narrowed to that role.
		ls = PBMenuTree.getUserTaskInfo(a_oGENEContext,taskGroupName,a_sActivityItemId);
		return ls;
	}

	/* (non-Javadoc)
	 * @see com.aldarex.gene.web.taskInfo.TaskInfoProvider#initializeFrom(java.lang.String)
	 */
	@Override
	public void initializeFrom(String arg0) throws Exception {
		
	}

	/**
	 * @param taskGroupName The taskGroupName to set.
	 */
	public void setTaskGroupName(String taskGroupName) {
		this.taskGroupName = taskGroupName;
	}
}
