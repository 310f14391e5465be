/* Stand-in for the GENE framework (com.aldarex.gene): a group of a task tree; its children are groups and entries in order. */
package com.aldarex.gene.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskGroup {

	private String id;

	private String name;

	private String action;

	private String dftTaskId;

	private String target;

	private TaskGroup parent;

	private List childs = new ArrayList();

	public TaskGroup() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getDftTaskId() {
		return dftTaskId;
	}

	public void setDftTaskId(String dftTaskId) {
		this.dftTaskId = dftTaskId;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public TaskGroup getParent() {
		return parent;
	}

	public void setParent(TaskGroup parent) {
		this.parent = parent;
	}

	public List getChilds() {
		return childs;
	}

	public void addTaskGroup(TaskGroup group) {
		childs.add(group);
	}

	public void addTaskInfo(TaskInfo task) {
		childs.add(task);
	}
}
