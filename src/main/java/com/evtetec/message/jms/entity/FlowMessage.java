/*
 * Serializable holder for one string naming a handler class. It is read and written through a
 * plain getter and setter.
 */
package com.evtetec.message.jms.entity;

import java.io.Serializable;

/**
 * 流程消息，doWithClass 为处理该消息的 IJmsMessageProcess 类名
 */
public class FlowMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String doWithClass;

	public String getDoWithClass() {
		return doWithClass;
	}

	public void setDoWithClass(String doWithClass) {
		this.doWithClass = doWithClass;
	}
}
