/*
 * Gives subclass controllers the current HttpServletRequest through an injected field.
 */
package com.evtetec.core.common.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类：注入当前请求（按请求代理）
 */
public abstract class SuperController {

	/**
	 * Only usable while a request is being handled on the calling thread.
	 */
	@Autowired
	protected HttpServletRequest req;
}
