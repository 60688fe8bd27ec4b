/*
 * Converts between plain Java values and JMS messages by testing the runtime type in a fixed order
 * (String, byte array, Map, then any Serializable) and maps message kinds back the same way.
 * Anything else, including null, raises MessageConversionException. The order matters because
 * String and common Map types are also Serializable, so checking Serializable earlier would
 * produce ObjectMessages for them.
 */
package com.evtetec.message.jms.converter;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * 简单消息转换器：String↔TextMessage，byte[]↔BytesMessage，Map↔MapMessage，Serializable↔ObjectMessage
 */
public class SimpleMessageConverter implements MessageConverter {

	@Override
	public Message toMessage(Object object, Session session) throws JMSException, MessageConversionException {
		if (object instanceof String) {
			return session.createTextMessage((String) object);
		} else if (object instanceof byte[]) {
			BytesMessage message = session.createBytesMessage();
			message.writeBytes((byte[]) object);
			return message;
		} else if (object instanceof Map) {
			MapMessage message = session.createMapMessage();
			// A non-String key stops conversion with an exception, and the partly filled message
			// is never returned. Values go through MapMessage.setObject, which under JMS accepts
			// only primitive wrappers, String and byte arrays.
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
				if (!(entry.getKey() instanceof String)) {
					throw new MessageConversionException("MapMessage的key必须是String：" + entry.getKey());
				}
				message.setObject((String) entry.getKey(), entry.getValue());
			}
			return message;
		} else if (object instanceof Serializable) {
			return session.createObjectMessage((Serializable) object);
		}
		// For a null object the message text names null instead of a class.
		throw new MessageConversionException("不能转换的消息对象：" + (object == null ? null : object.getClass().getName()));
	}

	@Override
	public Object fromMessage(Message message) throws JMSException, MessageConversionException {
		if (message instanceof TextMessage) {
			return ((TextMessage) message).getText();
		} else if (message instanceof BytesMessage) {
			BytesMessage bytesMessage = (BytesMessage) message;
			// The long body length is cast to int to size the array, and readBytes fills it from
			// the body.
			byte[] bytes = new byte[(int) bytesMessage.getBodyLength()];
			bytesMessage.readBytes(bytes);
			return bytes;
		} else if (message instanceof MapMessage) {
			MapMessage mapMessage = (MapMessage) message;
			// A HashMap is used, so the order of the message's names is not kept.
			Map<String, Object> map = new HashMap<>();
			Enumeration<?> names = mapMessage.getMapNames();
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				map.put(name, mapMessage.getObject(name));
			}
			return map;
		} else if (message instanceof ObjectMessage) {
			return ((ObjectMessage) message).getObject();
		}
		// The text includes the message's string form, or "null" for a null message.
		throw new MessageConversionException("不能转换的JMS消息：" + message);
	}
}
