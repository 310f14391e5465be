/*
 * Reads and writes JavaBean properties named by a string, using java.beans.PropertyDescriptor to
 * find the getter or setter and reflection to call it.
 */
package com.aldarex.life.credit.util;

import com.aldarex.gene.log.GENELog;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectUtil {
	
	private static String CREDIT_COMPONENT = "【【反射信息】】";

	/**
	 * 动态获取属性值
	 * @param obj
	 * @param field
	 * @return
	 * @throws Exception
	 */
	public static Object getMethod(Object obj,String field) throws Exception{
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = obj.getClass();
			// This constructor needs both accessors: field "name" requires getName and setName. If
			// either is missing, an IntrospectionException is thrown and caught below, and
			// getMethod returns null.
			PropertyDescriptor pd = new PropertyDescriptor(field, clazz);
			Method getMethod = pd.getReadMethod();
			Object value = getMethod.invoke(obj);
			// All three branches return the value unchanged, whatever its type.
			if(value instanceof String){
				return value;
			}else{
				if(value instanceof List){
					return value;
				}else{
					return value;
				}
			}
		} catch (SecurityException e) {
			// The other reflection failures are wrapped in a plain Exception; an exception thrown
			// by the getter itself arrives as InvocationTargetException.
			throw new Exception(e);
		} catch (IllegalArgumentException e) {
			throw new Exception(e);
		} catch (IntrospectionException e) {
			return null;
		} catch (IllegalAccessException e) {
			throw new Exception(e);
		} catch (InvocationTargetException e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * 动态设置属性值
	 * @param obj
	 * @param field
	 * @param filedValue
	 */
	public static void setMethod(Object obj,String field,String filedValue){
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = obj.getClass();
			PropertyDescriptor pd = new PropertyDescriptor(field, clazz);
			Method setMethod = pd.getWriteMethod();
			// The setter must accept a String or a supertype of it; otherwise invoke throws
			// IllegalArgumentException. A null obj throws NullPointerException, which none of
			// these catches handles.
			setMethod.invoke(obj,filedValue);
		} catch (SecurityException e) {
			// Every caught failure is logged at ERROR and swallowed, so the caller cannot tell
			// whether the property was set.
			GENELog.log(CREDIT_COMPONENT,GENELog.ERROR,0,String.valueOf(e.getMessage()));
		} catch (IllegalArgumentException e) {
			GENELog.log(CREDIT_COMPONENT,GENELog.ERROR,0,String.valueOf(e.getMessage()));
		} catch (IntrospectionException e) {
			GENELog.log(CREDIT_COMPONENT,GENELog.ERROR,0,String.valueOf(e.getMessage()));
		} catch (IllegalAccessException e) {
			GENELog.log(CREDIT_COMPONENT,GENELog.ERROR,0,String.valueOf(e.getMessage()));
		} catch (InvocationTargetException e) {
			GENELog.log(CREDIT_COMPONENT,GENELog.ERROR,0,String.valueOf(e.getMessage()));
		}
	}
}
