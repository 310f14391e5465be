/* Stand-in for the GENE framework (com.aldarex.gene): a menu entry of a task tree, built from a task file. */
package com.aldarex.gene.web.taskInfo;

import java.util.ArrayList;
import java.util.List;

public class TaskInfo {

	private String id;

	private String name;

	private String action;

	private String target;

	private TaskGroup parent;

	private List relativeTasks;

	private List helpItems;

	private AdvertInfo advertInfo;

	public TaskInfo() {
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

	/** Null when the entry has none. */
	public List getRelativeTasks() {
		return relativeTasks;
	}

	public void addRelativeTask(RelativeTask task) {
		if (relativeTasks == null) {
			relativeTasks = new ArrayList();
		}
		relativeTasks.add(task);
	}

	/** Null when the entry has none. */
	public List getHelpItems() {
		return helpItems;
	}

	public void addHelpItem(HelpItem item) {
		if (helpItems == null) {
			helpItems = new ArrayList();
		}
		helpItems.add(item);
	}

	public AdvertInfo getAdvertInfo() {
		return advertInfo;
	}

	public void setAdvertInfo(AdvertInfo advertInfo) {
		this.advertInfo = advertInfo;
	}
}
