/*
 * Unchecked base exception; DBException, InitException and InvalidIdentifierException extend it,
 * so catching it also catches them. The constructors mirror RuntimeException's so that a message,
 * a cause, or both can be carried.
 */
package com.evtetec.exception;

/**
 * 系统运行时异常
 */
public class HorizonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public HorizonException() {
		super();
	}

	public HorizonException(String message) {
		super(message);
	}

	public HorizonException(String message, Throwable cause) {
		super(message, cause);
	}

	public HorizonException(Throwable cause) {
		super(cause);
	}
}
