/*
 * Blanks recordTotal and pageTotal in the context when they equal "0", so an empty result shows
 * empty totals instead of zeros.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

/**
 * 根据查询结果返回总页面数和记录数；结果可以没有或只有1个或有多个。
 * 若没有则总页面数和记录数为空，若有则正常赋值。
 * 
 *
 */
public class DefaultPageAction extends LifeAction {

	public String execute(Context context) throws GENEException {

		if (((String) context.getDataValue("recordTotal")).equals("0"))
			context.setDataValue("recordTotal", "");
		// Each total is checked on its own; only an exact "0" string is replaced.
		if (((String) context.getDataValue("pageTotal")).equals("0"))
			context.setDataValue("pageTotal", "");

		return "0";
	}
}
