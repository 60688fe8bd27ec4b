/*
 * Static reflection helpers that read or write a named field on an object and create an instance
 * from a class name. getFieldValue and setFieldValue both find the field through getTargetField,
 * which walks up the superclass chain, then use commons-lang3 FieldUtils for the access. Read and
 * write failures are logged and swallowed, while initClass turns each failure into an
 * InitException.
 */
package com.evtetec.utils;

import com.evtetec.exception.extend.InitException;

import java.lang.reflect.Field;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 反射工具类
 * 
 */
public final class ReflectHelper {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ReflectHelper.class);
	
	private ReflectHelper() { }

	/**
	 * 获取fieldName所对应的属性值 
	 * @param obj 要检索的对象，可能为代理对象
	 * @param fieldName
	 * @return object
	 */
	public static Object getFieldValue(Object obj, String fieldName) {
		// A null target yields null, the same result as a field that holds null.
		if (obj == null) {
			return null;
		}
		
		Field targetField = getTargetField(obj.getClass(), fieldName);

		try {
			return FieldUtils.readField(targetField, obj, true);
		} catch (IllegalAccessException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error("获取对象属性失败obj=" + obj + ",fieldName=" + fieldName, e);
			}
		}
		return null;
	}

	/**
	 * 获取代理类或父类中的属性
	 * @param targetClass
	 * @param fieldName
	 * @return
	 */
	public static Field getTargetField(Class<?> targetClass, String fieldName) {
		Field field = null;
		
		try {
			if (targetClass == null) {
				return field;
			}
			
			// The walk stops before Object, so it returns null at the top of the hierarchy when no
			// class declares the field.
			if (Object.class.equals(targetClass)) {
				return field;
			}
			
			// This looks only at fields declared on this exact class and returns null when there
			// is none; for a field declared in a parent, that null triggers one more level of
			// recursion, where it is found.
			field = FieldUtils.getDeclaredField(targetClass, fieldName, true);
			
			if (field == null) {
				field = getTargetField(targetClass.getSuperclass(), fieldName);
			}
			
		} catch (Exception e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error("获取获取代理属性失败class=" + targetClass + ",fieldName=" + fieldName, e);
			}
		}
	
		return field;
	}
	

	/**
	 * 为fieldName所对应的属性赋值
	 * @param obj 要赋值的对象
	 * @param fieldName
	 * @param value
	 * @return void
	 */
	public static void setFieldValue(Object obj, String fieldName, Object value) {
		if (null == obj) {
			return;
		}
		
		Field targetField = getTargetField(obj.getClass(), fieldName);
		
		try {
			// No force flag is passed here; getTargetField already asked for forced access, which
			// makes a non-public field accessible before this write.
			FieldUtils.writeField(targetField, obj, value);
		} catch (IllegalAccessException e) {
			if (LOGGER.isErrorEnabled()) {
				LOGGER.error("利用反射赋值时发生错误obj=" + obj + ", fieldName=" + fieldName + ",value=" + value, e);
			}
		}
	}
	
	/**
	 * 加载指定的类并创建实例
	 * @param clazzName 加载类全路径
	 * @return T
	 */
	public static <T> T initClass(String clazzName) throws InitException {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Class<?> clazz = loader.loadClass(clazzName);
			// Runs the no-argument constructor; the cast to T is unchecked, so a mismatched type
			// shows up as ClassCastException at the caller.
			return (T) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			LOGGER.info("找不到加载的类," + e.getMessage());
			throw new InitException("找不到加载的类," + e.getMessage(), e);
		} catch (InstantiationException e) {
			LOGGER.info("该类无法实例化," + e.getMessage());
			throw new InitException("该类无法实例化," + e.getMessage(), e);
		} catch (IllegalAccessException e) {
			LOGGER.info("该类无法实例化,可能缺少空参构造函数," + e.getMessage());
			throw new InitException("该类无法实例化,可能缺少空参构造函数," + e.getMessage(), e);
		}
	}
	
}
