/*
 * Single-instance factory for the calling thread's Context, read from ContextHolder.
 */
package com.evtetec.core.context;

import com.evtetec.core.context.holder.ContextHolder;

/**
 * 上下文工厂
 */
public enum ContextFactory {
	INSTANCE;

	/**
	 * 获取当前线程的上下文，没有则新建
	 */
	public Context getContext() {
		ContextAttributes attributes = ContextHolder.getContext();
		if (attributes instanceof Context) {
			return (Context) attributes;
		}
		// When none is held, a new Context is returned but not stored, so each such call gets a
		// different object.
		return new Context();
	}
}
