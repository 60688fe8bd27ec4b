/*
 * Reports a failed conversion between objects and JMS messages as a JMSException; the two-argument
 * form attaches the cause through initCause.
 */
package com.evtetec.message.jms.converter;

import javax.jms.JMSException;

/**
 * 消息转换异常
 */
@SuppressWarnings("serial")
public class MessageConversionException extends JMSException {

    public MessageConversionException(String msg) {
		super(msg);
	}

	public MessageConversionException(String msg, Throwable cause) {
		super(msg);
		initCause(cause);
	}
}
