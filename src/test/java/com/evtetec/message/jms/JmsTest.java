/*
 * Sends messages through each JmsSender overload inside the running application and checks that
 * every one reaches RecordingMessageProcess, which records each delivery in a static blocking
 * queue. These overloads use the default queue, a named queue and a hand-built connection. A
 * FlowMessage names its handler with setDoWithClass. The plain string and the map carry no
 * handler, yet the test expects them in the same queue, so the configured queueReceiverClass must
 * also feed RecordingMessageProcess for those asserts to pass.
 */
package com.evtetec.message.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.message.jms.converter.MessageConversionException;
import com.evtetec.message.jms.converter.SimpleMessageConverter;
import com.evtetec.message.jms.entity.FlowMessage;
import com.evtetec.message.jms.entity.JmsConnect;
import com.evtetec.message.jms.properties.JmsProperties;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 在启动的程序中通过 JmsSender 发送消息，由消息指定的处理类或配置的 queueReceiverClass 处理
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class JmsTest {

	/**
	 * Waits at most ten seconds and returns null on timeout, so a lost message fails an assertion
	 * instead of hanging the test.
	 */
	private static Object receive() throws InterruptedException {
		return RecordingMessageProcess.RECEIVED.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void messagesReachTheirProcess() throws Exception {
		// Clearing first stops a message left over from an earlier test from being read as this
		// test's delivery.
		RecordingMessageProcess.RECEIVED.clear();
		FlowMessage message = new FlowMessage();
		message.setDoWithClass(RecordingMessageProcess.class.getName());

		JmsSender.sendMessage(message);
		assertEquals(RecordingMessageProcess.class.getName(), ((FlowMessage) receive()).getDoWithClass());

		JmsSender.sendMessage(JmsProperties.getJmsPropsValue("queueName"), message);
		assertNotNull(receive());

		// The connection is built from the same JMS properties the default sender reads, with
		// empty credentials, to exercise the explicit-connection overload.
		JmsConnect connect = new JmsConnect();
		connect.setInitialContextFactory(JmsProperties.getJmsPropsValue("initialContextFactory"));
		connect.setProviderUrl(JmsProperties.getJmsPropsValue("providerUrl"));
		connect.setQueueName(JmsProperties.getJmsPropsValue("queueName"));
		connect.setSecurityPrincipal("");
		connect.setSecurityCredentials("");
		JmsSender.sendMessage(connect, message);
		assertNotNull(receive());

		// 没有指定处理类的消息交给 queueReceiverClass
		JmsSender.sendMessage("流程消息");
		assertEquals("流程消息", receive());
		JmsSender.sendMessage(Collections.singletonMap("k", "v"));
		assertEquals(Collections.singletonMap("k", "v"), receive());
	}

	@Test
	void unconvertibleObjectIsRefused() {
		// A bare Object has no message form, so conversion throws before anything is sent and the
		// queue stays empty.
		assertThrows(MessageConversionException.class,
				() -> new SimpleMessageConverter().toMessage(new Object(), JmsSupport.getSession()));
		assertTrue(RecordingMessageProcess.RECEIVED.isEmpty());
	}
}
