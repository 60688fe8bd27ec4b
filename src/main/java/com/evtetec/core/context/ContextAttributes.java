package com.evtetec.core.context;

/**
 * 上下文属性
 */
public interface ContextAttributes {

	/**
	 * 设置所有的属性
	 */
	void setAttributes();
}
