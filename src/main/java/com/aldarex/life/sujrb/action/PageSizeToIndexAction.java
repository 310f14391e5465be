/*
 * Turns a paging start position and page size from the context into a page index, stored as
 * pageIndex, by rounding the quotient up.
 */
package com.aldarex.life.sujrb.action;

import com.aldarex.gene.core.Context;
import com.aldarex.gene.core.GENEException;
import com.aldarex.life.base.LifeAction;

/**
 * 
 * <pre>
 * 功能：根据翻页起始位置和每页条数计算页码
 * </pre>
 * 
 * <p>
 * <b>继承:</b>
 * </p>
 * com.aldarex.life.base.LifeAction
 * 
 * 
 * @see com.aldarex.life.base.LifeAction
 */
public class PageSizeToIndexAction extends LifeAction {

	public String execute(Context context) throws GENEException {
		
		int startPos = Integer.valueOf((String)context.getDataValue("turnPageBeginPos"));
		int pageSize = Integer.valueOf((String)context.getDataValue("turnPageShowNum"));
		int index;
		// Example: start 20 with size 10 gives 2, and start 21 gives 3; a page size of 0 throws
		// ArithmeticException.
		if(startPos%pageSize == 0){
			index = startPos/pageSize;
		}else{
			index = startPos/pageSize +1;
		}
		context.setDataValue("pageIndex", String.valueOf(index));
		return "0";
	}
}
