/*
 * Copies map entries into an object's fields by name through reflection, searching the object's
 * class and then each superclass in turn.
 */
package com.aldarex.life.base;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * 通过反射给对象字段赋值
 */
public class LifeBeanRefUtil {

	private LifeBeanRefUtil() {
	}

	/**
	 * 把values中的每个值写入bean中同名的字段(含父类中声明的、非public的字段)；
	 * 没有同名字段的键被忽略，值与字段类型不符时抛出IllegalArgumentException
	 */
	public static void setFieldValue(Object bean, Map<String, Object> values) {
		for (Iterator<Map.Entry<String, Object>> it = values.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> entry = it.next();
			Field field = findField(bean.getClass(), entry.getKey());
			if (field == null) {
				continue;
			}
			try {
				// This is needed because the fields found are often private; without it field.set
				// throws IllegalAccessException.
				field.setAccessible(true);
				field.set(bean, entry.getValue());
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("字段[" + entry.getKey() + "]无法赋值", e);
			}
		}
	}

	private static Field findField(Class cls, String name) {
		// The search stops before Object, and the first match wins, so a field declared in a
		// subclass hides a same-named one further up.
		for (Class c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// 到父类中查找
			}
		}
		return null;
	}
}
