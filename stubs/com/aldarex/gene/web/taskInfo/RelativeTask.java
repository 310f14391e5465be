/* Stand-in for the GENE framework (com.aldarex.gene): a task related to a menu entry. */
package com.aldarex.gene.web.taskInfo;

public class RelativeTask {

	private String taskId;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
