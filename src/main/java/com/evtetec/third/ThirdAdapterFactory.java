/*
 * Hands out one shared instance each of SessionInfo, Authority and Persistence, all created when
 * the class loads.
 */
package com.evtetec.third;

/**
 * 工作流与外部系统（会话、权责、持久化）的适配
 */
public class ThirdAdapterFactory {

	private static final SessionInfo SESSION_INFO = new SessionInfo();
	private static final Authority AUTHORITY = new Authority();
	private static final Persistence PERSISTENCE = new Persistence();

	public static SessionInfo getSessionInfo() {
		return SESSION_INFO;
	}

	/**
	 * The tenant code is ignored, so every tenant gets the same Authority.
	 */
	public static Authority getAuthorityInstance(String tenantCode) {
		return AUTHORITY;
	}

	public static Persistence getPersistenceInstance() {
		return PERSISTENCE;
	}
}
