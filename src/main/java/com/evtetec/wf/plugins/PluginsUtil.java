/*
 * Returns one shared instance from both getMultiInstance and getSingleInstance. The organization
 * and form plugins are looked up in the Spring context on each call rather than held.
 */
package com.evtetec.wf.plugins;

import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.wf.expand.impl.IOrganizationInterface;
import com.evtetec.wf.rule.form.IFormInfo;

/**
 * 工作流插件：组织机构与表单由容器中的实现提供
 */
public class PluginsUtil {

	private static final PluginsUtil INSTANCE = new PluginsUtil();

	/** 按租户取插件 */
	public static PluginsUtil getMultiInstance() {
		return INSTANCE;
	}

	/** 全局的插件 */
	public static PluginsUtil getSingleInstance() {
		return INSTANCE;
	}

	public IOrganizationInterface getOrganization(String tenantCode) {
		// tenantCode is not used, so every tenant gets the same bean.
		return SpringContextHolder.getBean(IOrganizationInterface.class);
	}

	public IFormInfo getFormInfo() {
		return SpringContextHolder.getBean(IFormInfo.class);
	}
}
