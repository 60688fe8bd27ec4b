/*
 * Reads user and tenant values from the HTTP session under fixed HORIZON_SESSION_* attribute names
 * through SessionUtil, casting each value to String.
 */
package com.evtetec.third;

import com.evtetec.utils.SessionUtil;

import javax.servlet.http.HttpSession;

/**
 * 会话中的用户与租户信息（HORIZON_SESSION_* 属性）
 */
public class SessionInfo {

	private static String get(HttpSession session, String key) {
		// The cast throws ClassCastException if the stored attribute is not a String.
		return (String) SessionUtil.getAttribute(session, key);
	}

	public String getUserId(HttpSession session) {
		return get(session, "HORIZON_SESSION_USER_ID");
	}

	public String getUserName(HttpSession session) {
		return get(session, "HORIZON_SESSION_USER_NAME");
	}

	public String getTenantCode(HttpSession session) {
		return get(session, "HORIZON_SESSION_TENANT_CODE");
	}

	public String getTenantName(HttpSession session) {
		return get(session, "HORIZON_SESSION_TENANT_NAME");
	}

	/**
	 * Returns the stored identifier attribute directly; no lookup by tenant code happens here.
	 */
	public String getDbIdentifierByTenantCode(HttpSession session) {
		return get(session, "HORIZON_SESSION_TENANT_IDENTIFIER");
	}
}
