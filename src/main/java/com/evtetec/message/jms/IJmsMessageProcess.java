package com.evtetec.message.jms;

/**
 * 自定义消息处理类
 */
public interface IJmsMessageProcess {
	/**
	 * 消息处理
	 */
	public void doMsgProcess(Object msg);
}
