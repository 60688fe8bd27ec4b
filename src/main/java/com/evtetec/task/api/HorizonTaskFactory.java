/*
 * Holds one eagerly created factory that every newInstance call returns. Its getHorizonTask looks
 * up the Spring bean named horizonTask on each call rather than caching it.
 */
package com.evtetec.task.api;

import com.evtetec.core.common.service.SpringContextHolder;

/**
 * 获取当前任务系统的统一的API
 * 
 */
public final class HorizonTaskFactory {

	private final static HorizonTaskFactory newInstance = new HorizonTaskFactory();

	private HorizonTaskFactory() {
	}

	/**
	 * 得到当前的任务工厂类
	 * 
	 * @return
	 */
	public static HorizonTaskFactory newInstance() {
		return newInstance;
	}

	/**
	 * 得到具体的处理任务调度的具体的调度类
	 * 
	 * @return
	 */
	public IHorizonTask getHorizonTask() {
		return (IHorizonTask) SpringContextHolder.getBean("horizonTask");
	}

}
