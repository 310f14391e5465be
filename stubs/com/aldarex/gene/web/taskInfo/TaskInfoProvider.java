/* Stand-in for the GENE framework (com.aldarex.gene): gives the task tree (menu) shown to a user. */
package com.aldarex.gene.web.taskInfo;

import com.aldarex.gene.core.Context;

import java.util.List;

public interface TaskInfoProvider {

	/** Reads the provider's files under the web application's root path. */
	void initializeFrom(String rootPath) throws Exception;

	/** The TaskGroup and TaskInfo children under the item, for the session context. */
	List getTaskInfos(Context sessionContext, String itemId, String taskGroupName);
}
