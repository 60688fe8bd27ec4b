/*
 * Starts the workflow backend as a Spring Boot application that scans all com.evtetec packages
 * with horizon.properties loaded. Data access goes through a primary routing data source whose
 * fallback is an unconfigured Tomcat JDBC pool. The application also swaps in its own event
 * multicaster, loads the JMS and BlazeDS servlets at startup and serves web content from a path
 * relative to the working directory.
 */
package com.evtetec.boot.web;

import com.evtetec.cache.api.modules.redis.HorizonApplicationEventMulticaster;
import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.core.listener.HorizonWorkflowStartupListener;
import com.evtetec.datasource.DynamicDataSource;
import com.evtetec.datasource.config.impl.DatabaseConnectionInfoImpl;
import com.evtetec.message.jms.JmsSupport;

import flex.messaging.MessageBrokerServlet;

import java.io.File;
import java.util.HashMap;

import javax.servlet.ServletRegistration;
import javax.sql.DataSource;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.PropertySource;

/**
 * 工作流后端的启动类，从仓库根目录启动
 */
@SpringBootApplication(scanBasePackages = "com.evtetec")
@PropertySource("classpath:workflow-conf/properties/horizon.properties")
public class HorizonWorkflowApplication {

	public static void main(String[] args) {
		SpringApplication.run(HorizonWorkflowApplication.class, args);
	}

	/**
	 * 启动监听器，在SpringContextHolder持有容器之后注册
	 */
	@Bean
	public ServletListenerRegistrationBean<HorizonWorkflowStartupListener> horizonWorkflowStartupListener(SpringContextHolder holder) {
		// The holder argument is never read; requesting it only makes Spring create that bean
		// first.
		return new ServletListenerRegistrationBean<>(new HorizonWorkflowStartupListener());
	}

	/**
	 * 系统数据库连接信息，由 HorizonWorkflowStartup 从 dbconfig 填充
	 */
	@Bean
	public DatabaseConnectionInfoImpl systemConnectionInfo() {
		DatabaseConnectionInfoImpl info = new DatabaseConnectionInfoImpl();
		// Same as the field default; the other settings stay empty here.
		info.setDatasourceType("tomcat");
		return info;
	}

	@Bean(destroyMethod = "close")
	public org.apache.tomcat.jdbc.pool.DataSource defaultDataSource() {
		return new org.apache.tomcat.jdbc.pool.DataSource();
	}

	@Bean
	@Primary
	public DynamicDataSource horizonDynamicDatasource(DataSource defaultDataSource) {
		DynamicDataSource dynamicDataSource = new DynamicDataSource();
		// Must precede setTargetDataSources, whose override runs afterPropertiesSet and resolves
		// the default target only if it is already set.
		dynamicDataSource.setDefaultTargetDataSource(defaultDataSource);
		// No named targets yet, so every lookup key falls back to the default pool.
		dynamicDataSource.setTargetDataSources(new HashMap<>());
		return dynamicDataSource;
	}

	/**
	 * 容器的事件分发器：SuperEvent 经 redis 发到集群的各节点
	 */
	@Bean("applicationEventMulticaster")
	public HorizonApplicationEventMulticaster applicationEventMulticaster() {
		// This bean name is what the application context looks up to replace its built-in
		// multicaster.
		return new HorizonApplicationEventMulticaster();
	}

	/**
	 * JMS 消息收发：启动时由 Tomcat 加载的 servlet（构造失败只记录日志）
	 */
	@Bean
	public ServletContextInitializer jmsSupport() {
		return servletContext -> {
			// Registered by class, so the servlet container, not Spring, creates the instance.
			ServletRegistration.Dynamic registration = servletContext.addServlet("jmsSupport", JmsSupport.class);
			registration.setLoadOnStartup(1);
			registration.addMapping("/jmsSupport");
		};
	}

	/**
	 * 设计器的 Flex 远程调用（BlazeDS）：/messagebroker/amf
	 */
	@Bean
	public ServletRegistrationBean<MessageBrokerServlet> messageBrokerServlet() {
		ServletRegistrationBean<MessageBrokerServlet> registration = new ServletRegistrationBean<>(new MessageBrokerServlet(), "/messagebroker/*");
		registration.addInitParameter("services.configuration.file", "classpath:/flex/services-config.xml");
		registration.setLoadOnStartup(1);
		return registration;
	}

	/**
	 * 从仓库根目录启动时，web根目录为 src/main/webapp
	 */
	@Bean
	public WebServerFactoryCustomizer<ConfigurableServletWebServerFactory> documentRoot() {
		// Resolved against the working directory, so starting from another folder finds no web
		// content.
		return factory -> factory.setDocumentRoot(new File("src/main/webapp"));
	}
}
