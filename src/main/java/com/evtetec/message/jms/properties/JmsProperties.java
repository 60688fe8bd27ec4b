/*
 * Loads the classpath resource /jmsconfig.properties into one static Properties table and serves
 * string values from it. getJmsPropsValue triggers the load through instanceConfig, which checks
 * again under the class lock before constructing; each constructor call replaces the shared table.
 */
package com.evtetec.message.jms.properties;

import com.evtetec.message.jms.JmsReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息配置配置文件
 */
public class JmsProperties {

	private static final Logger logger = LoggerFactory.getLogger(JmsReceiver.class);
	
	// 配置
	private static Properties properties;
	
	/**
	 * 构造方法
	 */
	public JmsProperties(){
		properties = new Properties();
		try {
			InputStream in=JmsProperties.class.getResourceAsStream("/jmsconfig.properties");
			properties.load(in);
			in.close();
		} catch (IOException e) {
			logger.error("读取JMS配置文件信息失败" + properties);
		}
	}
	
	
	public static String getJmsPropsValue(String key) {
		// An empty table counts as unloaded, so an empty file is read again on every lookup.
		if (null == properties || properties.isEmpty()) {
			instanceConfig();
		}
		return (String)properties.get(key);
	}

	/**
	 * 实例化配置文件,使用同步代码保证只初始化一次
	 */
	private static void instanceConfig() {
		synchronized (JmsProperties.class) {
			if (null == properties || properties.isEmpty()) {
				new JmsProperties();
			}
		}
	}
	
}
