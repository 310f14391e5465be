/*
 * Passes the JSON text and the target class straight to fastjson's JSON.parseObject.
 */
package com.aldarex.life.sujrb.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON to bean (fastjson).
 */
public class JsonUtils {

	public static <T> T toBean(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}
}
