/*
 * Holds the Spring ApplicationContext in a static field so that code outside the container can
 * look up beans and publish events through static methods. Spring sets the field through
 * setApplicationContext when it creates the bean, and destroy clears it when the context closes.
 * Every static accessor except clearHolder and loadFactories first asserts that the field is set.
 * When an event is a SuperEvent, publishEvent first stamps it with the current data source name
 * and with the session attributes of the current Context.
 */
package com.evtetec.core.common.service;

import com.evtetec.core.common.event.SuperEvent;
import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;
import com.evtetec.datasource.util.DataSourceContextHolder;

import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.NoUniqueBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.stereotype.Service;

@Service("horizonSpringContextHolder")
@Lazy(false)
public class SpringContextHolder implements ApplicationContextAware, DisposableBean {

	// 私有成员变量
	private static ApplicationContext applicationContext = null;
	private static Logger logger = LoggerFactory.getLogger(SpringContextHolder.class);

	/**
	 * getApplicationContext,获取Spring容器
	 * @return
	 */
	public static ApplicationContext getApplicationContext() {
		assertContextInjected();
		return applicationContext;
	}

	/**
	 * publishEvent, 发布一个事件
	 */
	public static void publishEvent(ApplicationEvent event){
		assertContextInjected();
		// isAssignableFrom also accepts subclasses of SuperEvent, and a null event fails here on
		// getClass().
		if(SuperEvent.class.isAssignableFrom(event.getClass())){
			((SuperEvent)event).setDbIdentifer(DataSourceContextHolder.getDataSourceName());
			Context context = ContextFactory.INSTANCE.getContext();
			Map<String, Object> contextAttributes = new HashMap<>();
			contextAttributes.put("HORIZON_SESSION_USER_ID", context.getUserId());
			contextAttributes.put("HORIZON_SESSION_DEPT_ID",context.getDeptId());
			contextAttributes.put("HORIZON_SESSION_DEPT_NAME",context.getDeptName());
			contextAttributes.put("HORIZON_SESSION_TENANT_CODE",context.getTenantCode());
			contextAttributes.put("HORIZON_SESSION_TENANT_IDENTIFIER",context.getTenantIdentifier());
			contextAttributes.put("HORIZON_SESSION_TENANT_NAME",context.getTenantName());
			contextAttributes.put("HORIZON_SESSION_TENANT_CODE",context.getTenantCode());
			context = new Context();

			((SuperEvent)event).setContextAttributes(contextAttributes);
		}
		// Every event reaches the container, whether or not it is a SuperEvent.
		applicationContext.publishEvent(event);
	}

	/**
	 * getBean,从Spring容器中取得Bean.
	 * @param name
	 * @param <T>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		assertContextInjected();
		// An unknown name yields null instead of NoSuchBeanDefinitionException, and an unchecked
		// cast to the wrong type surfaces as a ClassCastException at the caller.
		if(!applicationContext.containsBean(name)){
			return null;
		}
		return (T) applicationContext.getBean(name);
	}

	/**
	 * getBean,从Spring容器中取得Bean.
	 * @param requiredType
	 * @param <T>
	 * @return
	 */
	public static <T> T getBean(Class<T> requiredType) {
		assertContextInjected();
		// No match returns null, while several matches are logged and rethrown.
		try {
			return applicationContext.getBean(requiredType);
		} catch (NoUniqueBeanDefinitionException e) {
			logger.error("存在多个InstanceInitProperties", e);
			throw e;
		} catch (NoSuchBeanDefinitionException e) {
			return null;
		}
	}

	/**
	 * 清除SpringContextHolder中的ApplicationContext为Null.
	 */
	public static void clearHolder() {
		// This does not assert first, and after it runs every asserting accessor throws until a
		// context is injected again.
		logger.debug("清除SpringContextHolder中的ApplicationContext:{}", applicationContext);
		applicationContext = null;
	}

	/**
	 * setApplicationContext,实现ApplicationContextAware接口, 注入Context到静态变量中.
	 * @param applicationContext
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		// This instance method writes the static field, so if several containers create this bean,
		// the last one injected wins.
		SpringContextHolder.applicationContext = applicationContext;
	}

	//实现DisposableBean接口，在Context关闭时清理静态变量.
	@Override
	public void destroy() throws Exception {
		// Runs when the context closes, so later static calls fail fast and do not use a closed
		// container.
		SpringContextHolder.clearHolder();
	}

	/**
	 * 加载所有 spring.factories
	 */
	public static <T> List<T> loadFactories(Class<T> factoryClass) {
		// This works without an injected context, and a null class loader makes
		// SpringFactoriesLoader use its own default loader.
		return SpringFactoriesLoader.loadFactories(factoryClass, null);
	}

	/**
	 * 检查ApplicationContext不为空.
	 */
	private static void assertContextInjected() {
		boolean isOk = applicationContext != null;
		String msg = "applicaitonContext属性未注入, 请在applicationContext.xml中定义SpringContextHolder.";
		// validState throws IllegalStateException with this message when no context has been
		// injected.
		Validate.validState(isOk, msg);
	}
}
