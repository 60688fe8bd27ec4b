/*
 * Cache-layer exception type that passes each constructor form straight to HorizonException.
 */
package com.evtetec.cache.api.exception;

import com.evtetec.exception.HorizonException;

/**
 * App Cache Exception
 */
public class HCacheException extends HorizonException {
	private static final long serialVersionUID = -5188810081982986942L;

	public HCacheException() {
		super();
	}

	public HCacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public HCacheException(String message) {
		super(message);
	}

	public HCacheException(Throwable cause) {
		super(cause);
	}

	/**
	 * Returns itself without recording a stack trace, so creating one stays cheap but a trace
	 * shows no frames.
	 */
	@Override
	public synchronized Throwable fillInStackTrace() {
		return this;
	}

}
