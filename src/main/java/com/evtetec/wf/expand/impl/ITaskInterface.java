package com.evtetec.wf.expand.impl;

import java.util.Map;

/**
 * 流程的定时启动任务
 */
public interface ITaskInterface {

	/**
	 * 增加定时启动任务：startTime（yyyy-MM-dd HH:mm）、repeatInterval（分钟，0为只启动一次）、flowid、identifier、tenantid
	 */
	void addFlowStartTask(Map<String, Object> para);

	/**
	 * 删除流程的定时启动任务，任务不存在时不做处理
	 */
	void deleteFlowStartTask(String flowid);
}
