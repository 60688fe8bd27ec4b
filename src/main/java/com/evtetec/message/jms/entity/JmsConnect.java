/*
 * Serializable bean holding JMS connection settings as strings: an initial context factory, a
 * provider URL, a queue name, a principal with its credentials, and a receiver switch. No value is
 * checked or interpreted here. Each field is only stored and returned by its getter and setter, so
 * any field may be null or empty.
 */
package com.evtetec.message.jms.entity;

import java.io.Serializable;

/**
 * JMS连接信息
 */
public class JmsConnect implements Serializable {

	private static final long serialVersionUID = 1L;

	private String initialContextFactory;
	private String providerUrl;
	private String queueName;
	private String securityPrincipal;
	/**
	 * Stored exactly as given. No code here compares it to anything, so its case and spelling are
	 * not checked.
	 */
	private String securityCredentials;
	/** on：启动消息接收 */
	private String isReceiver;

	public String getInitialContextFactory() {
		return initialContextFactory;
	}

	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
	}

	public String getProviderUrl() {
		return providerUrl;
	}

	public void setProviderUrl(String providerUrl) {
		this.providerUrl = providerUrl;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}

	public String getSecurityPrincipal() {
		return securityPrincipal;
	}

	public void setSecurityPrincipal(String securityPrincipal) {
		this.securityPrincipal = securityPrincipal;
	}

	public String getSecurityCredentials() {
		return securityCredentials;
	}

	public void setSecurityCredentials(String securityCredentials) {
		this.securityCredentials = securityCredentials;
	}

	public String getIsReceiver() {
		return isReceiver;
	}

	public void setIsReceiver(String isReceiver) {
		this.isReceiver = isReceiver;
	}
}
