/*
 * Turns a map into a query string, in the map's own iteration order.
 */
package com.aldarex.life.action;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * Map转换为URL参数串
 */
public class MapUrlParamsUtils {

	private MapUrlParamsUtils() {
	}

	/**
	 * 转换为"k1=v1&k2=v2"形式，键和值按UTF-8做URL编码，null值为空串
	 */
	public static String getUrlParamsByMap(Map<String, Object> map) {
		StringBuilder result = new StringBuilder();
		for (Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Object value = entry.getValue();
			// The separator goes before every entry but the first, so an empty map gives an empty
			// string and no trailing '&' appears.
			if (result.length() > 0) {
				result.append('&');
			}
			result.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=');
			// Values go through toString, so an Integer 12 becomes "12".
			result.append(URLEncoder.encode(value == null ? "" : value.toString(), StandardCharsets.UTF_8));
		}
		return result.toString();
	}
}
