/*
 * Outputs the logged-in back-end user name stored in the session, ignoring the inherited root and
 * file attributes.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.SessionUtil;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 获取当前系统的后台登录用户的用户名。
 * 
 */
public class UserInfoTag extends ContextPathTag {

	@Override
	protected String getRoot() {
		String root = super.getRoot();
		if (null != root && root.trim().length() > 0) {
			return root;
		}

		return root;
	}

	@Override
	protected String getTagContents() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpSession session = request.getSession();
		// A missing attribute prints an empty string; request.getSession() creates a session when
		// none exists.
		return Objects.toString(SessionUtil.getAttribute(session, "HORIZON_SESSION_USER_NAME"), "");
	}

	private static final long serialVersionUID = 1L;
}
