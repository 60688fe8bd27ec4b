package com.evtetec.core.context;

import com.evtetec.utils.SessionUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 全局环境变量，用于存放一些非静态变量访问,及session共享存放及读取。
 */
public class AbstractContext implements ContextAttributes {

	/**
	 * http请求对象
	 */
	private HttpServletRequest request;
	
	/**
	 * http请求的session,请求未结束，session为null
	 */
	private volatile HttpSession session;
	
	/**
	 * 当前的请求是否有效
	 */
	private volatile boolean requestActive = true;
	
	/**
	 * 项目的绝对路径，所有请求都使用这个项目路径
	 */
	protected static String projectPath;
	
	/**
	 * 无参构造函数，不含http请求对象
	 */
	public AbstractContext(){
		
	}
	
	/**
	 * 含http请求对象的构造函数
	 * @param _request 当前http请求对象
	 */
	protected AbstractContext(HttpServletRequest _request){
		this.request = _request;
	}
	
	/**
	 * 设置工程在物理磁盘上的绝对路径
	 * @param _projectPath 工程在物理磁盘的绝对路径
	 */
	public void setProjectPath(String _projectPath){
		// Writes a static field, so every context sees the last path set.
		projectPath = _projectPath;
	}

	/**
	 * 获取当前的请求对象
	 * @return 当前的请求对象
	 */
	protected final HttpServletRequest getRequest() {
		return request;
	}
	
	/**
	 * 获取当前的session
	 * @param allowCreate 不存在时是否创建
	 * @return 当前的session
	 */
	protected final HttpSession getSession(boolean allowCreate) {
		// While the request is active, the session always comes from the request. Afterwards only
		// the stored session is returned.
		if (isRequestActive()) {
			return request.getSession(allowCreate);
		}
		// Once the request has ended, no new session can be created.
		if (this.session == null && allowCreate) {
			throw new IllegalStateException(
					"session已失效，request请求已结束 不能创建新的session!");
		}
		return this.session;
	}

	/**
	 * 请求结束后触发的事件，标记当前请求已失效
	 */
	protected final void requestCompleted() {
		// volatile so other threads see the request as ended.
		this.requestActive = false;
	}

	/**
	 * 判断当前的请求是否还是有效的，通过生命周期判断，而不是能否获取到 request 请求
	 * @return true 或者false,true表示还是有效的，反之则否
	 */
	protected final boolean isRequestActive() {
		return this.requestActive;
	}

	/**
	 * 设置所有的属性到request
	 */
	@Override
	public void setAttributes() {
		
	}
	
	/**
	 * 获取属性
	 * @param key key值
	 * @return 属性值
	 */
	protected final String getAttribute(String key) {
		// A non-String value stored under the key gives a ClassCastException.
		return (String) SessionUtil.getAttribute(key);
	}
}
