/*
 * Unchecked exception, through HorizonException, that ConnectionProviderJNDI throws when no data
 * source is registered under the given name.
 */
package com.evtetec.db.xconnection;

import com.evtetec.exception.HorizonException;

/**
 * 无效的数据库标识
 */
public class InvalidIdentifierException extends HorizonException {

	private static final long serialVersionUID = 1L;

	public InvalidIdentifierException(String message) {
		super(message);
	}
}
