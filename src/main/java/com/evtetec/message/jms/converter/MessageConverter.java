package com.evtetec.message.jms.converter;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Session;

/**
 * 消息转换器
 */
public interface MessageConverter {

    /**
     * Convert a Java object to a JMS Message.
     * 
     * @param object
     *            the object to convert
     * @param session
     *            Session object to use when creating a message object
     * @return the JMS Message
     * @throws JMSException
     *             may be thrown if there is an internal JMS Provider error
     * @throws MessageConversionException
     *             may be thrown if there is an error converting the Object
     */
    Message toMessage(Object object, Session session) throws JMSException, MessageConversionException;

    /**
     * Convert a JMS Message to an Object
     * 
     * @param message
     *            the JMS Message
     * @return the Object
     * @throws JMSException
     *             may be thrown if there is an internal JMS Provider error
     * @throws MessageConversionException
     *             may be thrown if there is an error converting the Object
     */
    Object fromMessage(Message message) throws JMSException, MessageConversionException;

}
