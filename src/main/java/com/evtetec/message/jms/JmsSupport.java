/*
 * Builds and holds the process-wide JMS resources. On construction it reads connection settings
 * from JmsProperties, opens a started queue connection through a JNDI lookup, creates a
 * non-transacted auto-acknowledge session and the default queue, and stores them in public static
 * fields that JmsSender and JmsReceiver reuse. It also offers helpers that build separate
 * connections, sessions and queues from a JmsConnect, and it starts a JmsReceiver when isReceiver
 * is "on". The constructor must run before the no-argument getters are used, because they read the
 * static fields it sets. Errors are logged and show up as null returns, not exceptions.
 */
package com.evtetec.message.jms;

import com.evtetec.message.jms.entity.JmsConnect;
import com.evtetec.message.jms.properties.JmsProperties;

import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jms支持类
 */
public class JmsSupport extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LoggerFactory.getLogger(JmsSupport.class);
    /**
     * Shared by every instance and caller; each construction replaces all three with newly created
     * objects.
     */
    public static QueueConnection connection = null;
    public static QueueSession session = null;
    public static Queue queue = null;

    public JmsSupport() {
        String initialContextFactory = JmsProperties.getJmsPropsValue("initialContextFactory");
        String providerUrl = JmsProperties.getJmsPropsValue("providerUrl");
        String queueName = JmsProperties.getJmsPropsValue("queueName");
        String securityPrincipal = JmsProperties.getJmsPropsValue("securityPrincipal");
        String securityCredentials = JmsProperties.getJmsPropsValue("securityCredentials");
        String isReceiver = JmsProperties.getJmsPropsValue("isReceiver");
        JmsConnect jmsConnect = new JmsConnect();
        jmsConnect.setInitialContextFactory(initialContextFactory);
        jmsConnect.setProviderUrl(providerUrl);
        jmsConnect.setQueueName(queueName);
        jmsConnect.setSecurityPrincipal(securityPrincipal);
        jmsConnect.setSecurityCredentials(securityCredentials);
        jmsConnect.setIsReceiver(isReceiver);
        // Order matters: the session needs the connection, and getQueue(String) creates the queue
        // on the static session, so that session must already be set.
        connection = createJmsConnection(jmsConnect);
        session = getSession(connection);
        queue = getQueue(jmsConnect.getQueueName());
        // The listener gets its own connection and session built from jmsConnect rather than the
        // shared ones.
        startJmsListener(jmsConnect);
    }

    /**
     * Jms上下文生成
     *
     * @param jmsConnect
     * @return
     */
    public static QueueConnection createJmsConnection(JmsConnect jmsConnect) {
        QueueConnection tempConnection = null;
        try {
            // Holds the JNDI environment under the standard Context property names; Properties.put
            // throws NullPointerException for a null value, and that exception is not caught here.
            Properties jmsProperties = new Properties();
            //initialContextFactory
            jmsProperties.put("java.naming.factory.initial", jmsConnect.getInitialContextFactory());
            //providerUrl
            jmsProperties.put("java.naming.provider.url", jmsConnect.getProviderUrl());
            //securityPrincipal
            jmsProperties.put("java.naming.security.principal", jmsConnect.getSecurityPrincipal());
            //securityCredentials
            jmsProperties.put("java.naming.security.credentials", jmsConnect.getSecurityCredentials());
            Context jmsContext = new InitialContext(jmsProperties);
            // 创建连接工程
            QueueConnectionFactory factory = (QueueConnectionFactory) jmsContext
                    .lookupLink("QueueConnectionFactory");
            // The principal and credentials used for the JNDI login also authenticate the queue
            // connection.
            tempConnection = factory.createQueueConnection(
                    jmsConnect.getSecurityPrincipal(),
                    jmsConnect.getSecurityCredentials());
            //开始连接
            try {
                // A failed start is logged, but the unstarted connection is still returned, and
                // consumers on it receive no messages while it stays stopped.
                tempConnection.start();
            } catch (JMSException e) {
                logger.error("JMS 上下文启动失败 " + e);
            }
        } catch (NamingException e) {
            logger.error("JMS 实例化上下文失败 " + e);
        } catch (JMSException e) {
            logger.error("JMS 实例化连接工厂失败" + e);
        }
        // Null when the JNDI lookup or the connection creation fails.
        return tempConnection;
    }

    /**
     * 获取传入JMS连接信息连接
     *
     * @return
     */
    public static QueueConnection getConnection(JmsConnect jmsConnect) {
        return createJmsConnection(jmsConnect);
    }

    /**
     * 获取连接
     *
     * @return
     */
    public static QueueConnection getConnection() {
        return connection;
    }

    /**
     * 获取JMS 连接session
     *
     * @return
     */
    public static QueueSession getSession(QueueConnection queueConnection) {
        QueueSession queueSession = null;

        try {
            // A null connection, such as one returned by a failed createJmsConnection, gives a
            // null session rather than an exception.
            if (null != queueConnection) {
                queueSession = queueConnection.createQueueSession(false,
                        Session.AUTO_ACKNOWLEDGE);
            }
        } catch (JMSException e) {
            logger.error("JMS 实例化session失败" + e);
        }

        return queueSession;
    }

    /**
     * 获取session
     *
     * @return
     */
    public static QueueSession getSession() {
        try {
            // Creates the shared session only when none exists yet; it reads the static
            // connection, so it depends on the constructor having run.
            if (null == session) {
                session = connection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            }
        } catch (JMSException e) {
            logger.error("JMS 实例化session失败" + e);
        }
        return session;
    }

    /**
     * 获取消息队列
     *
     * @param queueSession 消息上下文
     * @param queueName    队列名称
     * @return
     */
    public static Queue getQueue(QueueSession queueSession, String queueName) {
        Queue tempQueue = null;
        try {
            tempQueue = queueSession.createQueue(queueName);
        } catch (JMSException e) {
            logger.error("JMS 实例化消息队列失败" + e);
        }
        return tempQueue;
    }

    /**
     * 获取消息队列
     *
     * @param queueName 队列名称
     * @return
     */
    public static Queue getQueue(String queueName) {
        Queue tempQueue = null;
        try {
            // Unlike the two-argument overload, this uses the static shared session, so it fails
            // if the constructor has not run.
            tempQueue = session.createQueue(queueName);
        } catch (JMSException e) {
            logger.error("JMS 实例化消息队列失败" + e);
        }
        return tempQueue;
    }

    /**
     * 获取消息队列
     *
     * @return
     */
    public static Queue getQueue() {
        return queue;
    }

    /**
     * 开启消息队列监听器
     */
    public static void startJmsListener(JmsConnect jmsConnect) {
        // Only the exact lowercase value "on" starts a receiver; null or any other value, such as
        // "ON", leaves the listener off.
        if ("on".equals(jmsConnect.getIsReceiver())) {
            JmsReceiver jmsReceiver = new JmsReceiver();
            jmsReceiver.messageReceiver(jmsConnect);
        }
    }
}
