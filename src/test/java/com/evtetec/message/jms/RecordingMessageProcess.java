/*
 * Test message handler that adds every delivered message to a shared blocking queue, which tests
 * poll.
 */
package com.evtetec.message.jms;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 测试用的消息处理类：记录收到的消息
 */
public class RecordingMessageProcess implements IJmsMessageProcess {

	static final BlockingQueue<Object> RECEIVED = new LinkedBlockingQueue<>();

	@Override
	public void doMsgProcess(Object msg) {
		RECEIVED.add(msg);
	}
}
