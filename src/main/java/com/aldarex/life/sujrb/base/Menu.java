package com.aldarex.life.sujrb.base;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu entry (a business of fsp_bsndef) with the entries below it; serialised to JSON.
 */
public class Menu {
	private String code;
	private String parentId;
	private String name;
	private String pagePath;
	private List<Menu> children = new ArrayList<Menu>();

	public Menu(String code, String parentId, String name, String pagePath) {
		this.code = code;
		this.parentId = parentId;
		this.name = name;
		this.pagePath = pagePath;
	}

	public String getCode() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public String getPagePath() {
		return pagePath;
	}

	public List<Menu> getChildren() {
		return children;
	}
}
