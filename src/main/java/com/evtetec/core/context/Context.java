/*
 * Resolves the signed-in user's details for one request: each getter looks up a fixed
 * HORIZON_SESSION_* key, first in attributes registered on this instance through
 * regiestContextAttribute, then through the inherited session lookup. The project path is a static
 * value shared by every context, while the context path comes from the wrapped request.
 */
package com.evtetec.core.context;

import java.util.Map;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 保存用户信息对象
 */
@SuppressWarnings("unchecked")
public class Context extends AbstractContext {

	/**
	 * 当前请求的上下文属性
	 */
	private final Map<String, Object> contextAttributes = new HashMap<String, Object>();

	/**
	 * 默认构造函数
	 */
	public Context() {

	}

	/**
	 * 初始化构造函数，设置http的请求
	 * 
	 * @param request
	 *            http请求对象
	 */
	public Context(HttpServletRequest request) {
		super(request);
	}

	public String getUserId(){
		return getAttributeFromContext("HORIZON_SESSION_USER_ID");
	}
	
	public String getUserName(){
		return getAttributeFromContext("HORIZON_SESSION_USER_NAME");
	}
	
	public String getUserLoginName(){
		return getAttributeFromContext("HORIZON_SESSION_LOGINNAME");
	}
	
	public String getDeptId(){
		return getAttributeFromContext("HORIZON_SESSION_DEPT_ID");
	}
	
	public String getDeptName(){
		return getAttributeFromContext("HORIZON_SESSION_DEPT_NAME");
	}
	
	public String getTenantCode(){
		return getAttributeFromContext("HORIZON_SESSION_TENANT_CODE");
	}
	
	public String getTenantName(){
		return getAttributeFromContext("HORIZON_SESSION_TENANT_NAME");
	}
	
	public String getTenantIdentifier(){
		return getAttributeFromContext("HORIZON_SESSION_TENANT_IDENTIFIER");
	}
	
	public String getContextPath(){
		// Needs a context built with a request, because the no-argument constructor leaves the
		// request null.
		return getRequest().getContextPath();
	}
	
	/**
	 * 获取项目的绝对路径
	 * 
	 * @return 项目的绝对路径
	 */
	public static String getProjectPath() {
		return projectPath;
	}

	/**
	 * 获取属性
	 * 
	 * @param key
	 *            属性的key值
	 * @return String 返回指定属性的值,不存在则为null
	 */
	protected final String getAttributeFromContext(String key) {
		// Uses containsKey rather than a null check, so a key registered with a null value returns
		// null instead of falling back to the session.
		if (contextAttributes.containsKey(key)) {// 先判断是否存在这个属性
			return (String) contextAttributes.get(key);
		} else {
			return super.getAttribute(key);
		}
	}

	/**
	 * 注册属性值
	 * 
	 * @param attribute
	 *            注册属性到上下文
	 */
	public void regiestContextAttribute(Map<String, Object> attribute) {
		if (attribute != null) {
			// A null map is ignored, and keys already present are overwritten by the new values.
			this.contextAttributes.putAll(attribute);
		}
	}

	 
}
