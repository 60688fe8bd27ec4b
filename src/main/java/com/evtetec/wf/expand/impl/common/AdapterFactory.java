/*
 * Hands out one FlowStartTask created when the class loads, so every caller schedules through the
 * same instance.
 */
package com.evtetec.wf.expand.impl.common;

import com.evtetec.wf.expand.impl.ITaskInterface;

/**
 * 工作流扩展的适配
 */
public class AdapterFactory {

	private static final ITaskInterface TASK = new FlowStartTask();

	public static ITaskInterface getTaskInterface() {
		return TASK;
	}
}
