/*
 * A ThreadLocal with a name, which NamedThreadLocal shows in toString.
 */
package com.evtetec.core.context;

import org.springframework.core.NamedThreadLocal;

/**
 * 保存上下文的线程变量
 */
public class ContextThreadLocal<T> extends NamedThreadLocal<T> {

	public ContextThreadLocal(String name) {
		super(name);
	}
}
