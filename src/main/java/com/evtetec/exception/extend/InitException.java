/*
 * Unchecked initialization failure that always carries both a message and a cause through
 * HorizonException.
 */
package com.evtetec.exception.extend;

import com.evtetec.exception.HorizonException;

/**
 * 初始化异常
 */
public class InitException extends HorizonException {

	private static final long serialVersionUID = 1L;

	public InitException(String message, Throwable cause) {
		super(message, cause);
	}
}
