/*
 * Pairs a session value with the epoch-millisecond time it was set; with no setters, both stay
 * fixed after construction and are serialized together with the session.
 */
package com.evtetec.utils;

import java.io.Serializable;

/**
 * SESSION 值对象，记录值及其设置时间
 * 存放在 session 中，因此实现Java序列化接口
 *
 */
public class SessionValueItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private Object value;
	private long timeMillis;

	public SessionValueItem(Object value, long timeMillis) {
		super();
		this.value = value;
		this.timeMillis = timeMillis;
	}

	public Object getValue() {
		return value;
	}
	
	public long getTimeMillis() {
		return timeMillis;
	}
}
