/*
 * Holds one method argument as declared type, parameter name and value, fixed at construction.
 */
package com.evtetec.cache.api.service.aop.entity;

/**
 * 方法参数：类型、参数名及参数值
 */
public class MethodArgSource {

	private final Class<?> argType;
	private final String argName;
	/**
	 * Not checked for null; argType stays usable when the value is null.
	 */
	private final Object argValue;

	public MethodArgSource(Class<?> argType, String argName, Object argValue) {
		this.argType = argType;
		this.argName = argName;
		this.argValue = argValue;
	}

	public Class<?> getArgType() {
		return argType;
	}

	public String getArgName() {
		return argName;
	}

	public Object getArgValue() {
		return argValue;
	}
}
