package com.evtetec.wf;

import com.evtetec.wf.entity.db.DBLog;

import java.util.List;

/**
 * 工作流操作
 */
public interface IWorkflowOperator {

	/**
	 * 流程实例的历史记录，按时间排序
	 */
	List<DBLog> getHistory(String workid, String dbIdentifier);
}
