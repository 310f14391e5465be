/*
 * Adds nothing to OutBaseVo except a toListSqlString that returns null.
 */
package com.aldarex.life.credit.vo.output;

import java.util.List;

public class RegUploadVo extends OutBaseVo {

	@Override
	public List<String> toListSqlString() {
		return null;
	}
	
}
