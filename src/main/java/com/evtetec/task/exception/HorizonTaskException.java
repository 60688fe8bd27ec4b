/*
 * Task-scheduling error built on HorizonException. It takes a message and, optionally, a wrapped
 * cause.
 */
package com.evtetec.task.exception;

import com.evtetec.exception.HorizonException;

/**
 * 任务调度异常
 */
public class HorizonTaskException extends HorizonException {

	private static final long serialVersionUID = 1L;

	public HorizonTaskException(String message) {
		super(message);
	}

	public HorizonTaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
