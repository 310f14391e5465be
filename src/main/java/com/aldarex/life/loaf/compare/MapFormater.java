/*
 * Translates a value through the map passed to the constructor, keeping the input when there is no
 * mapping or the mapping is empty. For example, {"1":"Yes"} maps "1" to "Yes" and leaves "2"
 * unchanged.
 */
package com.aldarex.life.loaf.compare;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于进行对dataMap或IColl中获取的值进行显示值转换，translateMap的Key为值，Value为显示值
 */
public class MapFormater implements IFormater  {

	private Map translateMap = new HashMap();

	public MapFormater(Map translateMap) {
		this.translateMap = translateMap;
	}

	@Override
	public String format(String originalValue) {
		String newValue = null;
		if ((newValue = (String) translateMap.get(originalValue)) == null
				|| newValue.length() == 0) {
			newValue = originalValue;
		}
		return newValue;
	}
}
