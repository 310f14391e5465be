/*
 * A task group that adds a string catalog field, which defaults to "0", with a getter and a
 * setter.
 */
package com.aldarex.life.sujrb.vipclient;

import com.aldarex.gene.web.taskInfo.TaskGroup;

public class PBTaskGroup extends TaskGroup {
	private String catalog = "0";

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}
	
}
