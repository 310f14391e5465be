package com.aldarex.life.sujrb.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the menu tree from a flat list: each menu goes under the menu whose code is its
 * parentId; menus whose parent is not in the list are the roots. The list order is kept.
 */
public class MenuTree {

	private final List<Menu> menus;

	public MenuTree(List<Menu> menus) {
		this.menus = menus;
	}

	public List<Menu> builTree() {
		Map<String, Menu> byCode = new HashMap<String, Menu>();
		for (Menu m : menus) {
			byCode.put(m.getCode(), m);
		}
		List<Menu> roots = new ArrayList<Menu>();
		for (Menu m : menus) {
			Menu parent = m.getParentId() == null ? null : byCode.get(m.getParentId());
			if (parent == null || parent == m) {
				roots.add(m);
			} else {
				parent.getChildren().add(m);
			}
		}
		return roots;
	}
}
