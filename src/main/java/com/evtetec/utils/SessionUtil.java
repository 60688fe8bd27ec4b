/*
 * Keeps values in one map per HTTP session, stored as a session attribute keyed by "HORIZON_" plus
 * the session id. Each value is wrapped in a SessionValueItem that records the time it was set.
 * Every operation reaches the session through getSession, which reads the request bound to the
 * current thread by Spring's RequestContextHolder. Lookups return null when any piece is missing
 * or of an unexpected type, rather than throwing.
 */
package com.evtetec.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * SESSION 工具类
 *
 */
public class SessionUtil {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SessionUtil.class);
	
	private SessionUtil() { }
	
	public static Object getAttribute(String attrKey) {
		return getAttribute(null, attrKey);
	}
	
	/**
	 * 获取SESSION Map 中底值
	 * @param session
	 * @param attrKey map 的KEY 
	 * @return
	 */
	public static Object getAttribute(HttpSession session, String attrKey) {
		Preconditions.checkNotNull(attrKey, "请求的参数 attrKey 为 null ");
		
		// 不在请求中（定时任务、消息、测试线程）时没有会话
		if (RequestContextHolder.getRequestAttributes() == null) {
			return null;
		}
		// For a session id such as ABC, the map lives under the attribute HORIZON_ABC.
		String sessionId = "HORIZON_" + getSession().getId();
		Object mapObject = getSession().getAttribute(sessionId);
		
		if (mapObject == null) {
			return null;
		}
		
		if (!(mapObject instanceof Map)) {
			LOGGER.error("预期的对象不是Map类型");
			return null;
		}
		
		Map map = (Map) mapObject;
		
		Object objs = map.get(attrKey);
		
		if (objs == null) {
			// A missing key is logged only at warn level, unlike the structural problems below,
			// which are logged as errors.
			LOGGER.warn("KEY 为 {} 的对象不存在", attrKey);
			return null;
		}
		
		if (!(objs instanceof SessionValueItem)) {
			LOGGER.error("非法的数据结构：非预期的 SessionValueItem 对象");
			return null;
		}
		
		SessionValueItem item = (SessionValueItem) objs;
		
		return item.getValue();
	}
	
	
	/**
	 * 设置SESSION Map 中底值
	 * @param session
	 * @param attrKey map 的KEY 
	 * @param value map 的值
	 */
	public static void setAttribute(HttpSession session, String attrKey, String value) {
		Preconditions.checkNotNull(session, "请求的参数 session 为 null ");
		Preconditions.checkNotNull(attrKey, "请求的参数 attrKey 为 null ");
		
		// After the warning, a null value is still stored, wrapped in an item.
		if (value == null) {
			LOGGER.warn("指定的KEY {} 值对象为 null", attrKey);
		}
		
		String sessionId = "HORIZON_" + getSession().getId();
		Object sessionObject = getSession().getAttribute(sessionId);
		
		Map<String, SessionValueItem> mapObject = (Map<String, SessionValueItem>) sessionObject;
		
		if (mapObject == null) {
			// The map is created on the first write to a session.
			mapObject = Maps.newHashMap();
		}
		
		if (!(mapObject instanceof Map)) {
			LOGGER.error("预期的对象不是Map类型");
			return;
		}
		
		long timeMillis = System.currentTimeMillis();
		
		SessionValueItem svi = new SessionValueItem(value, timeMillis);

		mapObject.put(attrKey, svi);
		
		// Storing the map again is what places a newly created map in the session on the first
		// write.
		session.setAttribute(sessionId, mapObject);
	}
	
	/**
	 * 删除SESSION Map 
	 * @param session
	 * @param attrKey map 的KEY 
	 */
	public static void removeAttribute(HttpSession session, String attrKey) {
		Preconditions.checkNotNull(attrKey, "请求的参数 attrKey 为 null ");
		
		String sessionId = "HORIZON_" + getSession().getId();
		Object mapObject = getSession().getAttribute(sessionId);
		if (mapObject == null) {
			LOGGER.error("SESSION 预期的 Map 类型对象不存在");
			return;
		}
		
		if (!(mapObject instanceof Map)) {
			LOGGER.error("预期的对象不是Map类型");
			return;
		}
		
		Map attributeMap = (Map) mapObject;
		attributeMap.remove(attrKey);
	}
	
	
	/**
	 * 获取当前会话
	 * @return HttpSession
	 */
	public static HttpSession getSession() {
		// Unlike getAttribute, this has no guard for a missing request, so callers outside a
		// request thread fail here; getSession(true) creates a session when none exists.
		HttpServletRequest req = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        return req.getSession(true);
	}
}
