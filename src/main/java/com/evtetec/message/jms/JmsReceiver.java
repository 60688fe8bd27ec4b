/*
 * Registers itself as the asynchronous listener on a JMS queue, then converts each arriving
 * message to an object, picks a handler class and passes the object to it. The handler name comes
 * from the message's FlowMessage doWithClass value, or from the queueReceiverClass property when
 * the message names none. Setup goes through JmsSupport: one overload opens a fresh connection and
 * session from connection details, and the other reuses JmsSupport's shared session.
 */
package com.evtetec.message.jms;

import com.evtetec.message.jms.converter.MessageConverter;
import com.evtetec.message.jms.converter.SimpleMessageConverter;
import com.evtetec.message.jms.entity.FlowMessage;
import com.evtetec.message.jms.entity.JmsConnect;
import com.evtetec.message.jms.properties.JmsProperties;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JMS消息接收器
 */
public class JmsReceiver extends Thread implements MessageListener {
    private static final Logger logger = LoggerFactory.getLogger(JmsReceiver.class);
    private MessageConverter messageConverter;
    /**
     * Read once when the class loads; this fallback handler name applies to every message that
     * does not name its own.
     */
    private static String className = JmsProperties.getJmsPropsValue("queueReceiverClass");

    /**
     * 消息接收方法
     *
     * @param jmsConnect 连接信息
     */
    public void messageReceiver(JmsConnect jmsConnect) {
        QueueConnection connection = JmsSupport.createJmsConnection(jmsConnect);
        QueueSession queueSession = JmsSupport.getSession(connection);

        MessageConsumer consumer = null;
        try {
            Queue queue = queueSession.createQueue(jmsConnect.getQueueName());
            consumer = queueSession.createReceiver(queue);
            logger.info("start jms listener.....");
            // After this call the provider delivers messages to onMessage; the consumer is held
            // only in a local variable, so nothing here closes or stops it.
            consumer.setMessageListener(this);

        } catch (JMSException e) {
            logger.error("JMS创建消息接收连接失败" + e);
        }
    }

    /**
     * 消息接收方法
     *
     * @param queueName 接收队列
     */
    public void messageReceiver(String queueName) {
        // Uses JmsSupport's shared session, which depends on the static connection set up by the
        // JmsSupport constructor.
        QueueSession queueSession = JmsSupport.getSession();

        MessageConsumer consumer = null;
        try {
            Queue queue = queueSession.createQueue(queueName);
            consumer = queueSession.createReceiver(queue);
            logger.info("start jms listener.....");
            consumer.setMessageListener(this);

        } catch (JMSException e) {
            logger.error("JMS创建消息接收连接失败" + e);
        }
    }

    /**
     * 消息处理方法
     *
     * @param message
     */
    @Override
    public void onMessage(Message message) {

        try {
            messageConverter = new SimpleMessageConverter();
            Object messageObj = messageConverter.fromMessage(message);
            String classUrl=getClassUrl(messageObj);
            IJmsMessageProcess process = JmsMessageProcessFactory.getInstance(classUrl);
            // A null handler means the class could not be resolved or built, and the factory has
            // already logged why; the message is then dropped.
            if (process != null) {
                process.doMsgProcess(messageObj);
            }
        } catch (JMSException e) {
            logger.error("JMS消息接收处理失败" + e);
        }


    }

    /**
     * 获取消息处理类路径
     * @param messageObj
     * @return
     */
    private String getClassUrl(Object messageObj)
    {
        String classUrl=null;
        try{
            // A non-FlowMessage object throws ClassCastException here, and a null one throws
            // NullPointerException on the next line. Both are caught and logged, which leaves
            // classUrl null so the configured default is used.
            FlowMessage messageEntity=(FlowMessage)messageObj;
            classUrl=messageEntity.getDoWithClass();
        }catch (Exception e)
        {
            logger.error("JMS消息对象转MessageEntity失败"+e);
        }
        if(null==classUrl||"".equals(classUrl))
        {
            classUrl=className;
        }

        return classUrl;
    }

}
