/*
 * Sends one object to a JMS queue after converting it with SimpleMessageConverter. With explicit
 * connection details it opens its own connection, session and sender and closes all three when
 * done. With a queue name, or none, it borrows JmsSupport's shared session and closes only the
 * sender, so the shared session and connection stay open for later sends. JMS failures are logged,
 * not thrown, so callers get no signal that a send failed.
 */
package com.evtetec.message.jms;

import com.evtetec.message.jms.converter.MessageConverter;
import com.evtetec.message.jms.converter.SimpleMessageConverter;
import com.evtetec.message.jms.entity.JmsConnect;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JMS发送器
 *
 */
public class JmsSender {
    private static Logger logger = LoggerFactory.getLogger("JmsSender");

    /**
     * 消息发送器
     *
     * @param jmsConnect 消息队列连接信息
     * @param messageObj 待发送消息
     */
    public static void  sendMessage(JmsConnect jmsConnect, Object messageObj)
    {
        QueueConnection connection = JmsSupport.createJmsConnection(jmsConnect);
        QueueSession queueSession = JmsSupport.getSession(connection);
        Queue queue = JmsSupport.getQueue(queueSession, jmsConnect.getQueueName());

        QueueSender sender=null;
        try {
            sender = queueSession.createSender(queue);
            MessageConverter messageConverter = new SimpleMessageConverter();
            Message message = messageConverter.toMessage(messageObj, queueSession);
            sender.send(message);
        } catch (JMSException e) {
            logger.error("JMS消息发送连接失败" + e);
        }finally {
            // Closed in reverse order of creation (sender, session, connection); each helper skips
            // null, so the later closes still run after a failed setup step.
            closeQueueSender(sender);
            closeQueueSession(queueSession);
            closeQueueConnection(connection);
        }
    }

    /**
     * 消息发送器
     * @param queueName 队列名称
     * @param messageObj 待发送消息
     */
    public static void  sendMessage(String queueName,Object messageObj)
    {
        QueueSession queueSession = JmsSupport.getSession();
        Queue queue;
        // A null or empty name selects the default queue that JmsSupport built from the queueName
        // property; for example, sendMessage(obj) passes "" and takes this path.
        if(null!=queueName&&!"".equals(queueName)){
            queue = JmsSupport.getQueue(queueName);
        }else{
            queue = JmsSupport.getQueue();
        }
        QueueSender sender=null;
        try {
            sender = queueSession.createSender(queue);
            MessageConverter messageConverter = new SimpleMessageConverter();
            Message message = messageConverter.toMessage(messageObj, queueSession);
            sender.send(message);
        } catch (JMSException e) {
            logger.error("JMS消息发送连接失败" + e);
        }finally {
            // Only the sender is closed because the session belongs to JmsSupport and must stay
            // open for other callers.
            closeQueueSender(sender);
        }
    }

    /**
     * 消息发送器
     * @param messageObj 待发送消息
     */
    public static void  sendMessage(Object messageObj)
    {
        sendMessage("",messageObj);
    }

    /**
     * 消息队列SESSION释放
     * @param queueSession
     */
    private static void closeQueueSession(QueueSession queueSession){
        // Each close helper logs and swallows its own JMSException, so one failed release does not
        // stop the next.
        if(null!=queueSession){
            try {
                queueSession.close();
            } catch (JMSException e) {
                logger.error("JMS连接Session资源释放失败"+e);
            }
        }
    }

    /**
     * 消息队列链接释放
     * @param connection
     */
    private static void closeQueueConnection(QueueConnection connection){
        if(null!=connection){
            try {
                connection.close();
            } catch (JMSException e) {
                logger.error("JMS链接资源释放失败"+e);
            }
        }

    }

    /**
     * 消息队列发送连接释放
     * @param sender
     */
    private static void closeQueueSender(QueueSender sender){
        if(null!=sender){
            try {
                sender.close();
            } catch (JMSException e) {
                logger.error("JMS消息发送连接释放失败"+e);
            }
        }
    }
}
