/*
 * Provides one shared IWorkflowOperator. Its history query reads every TW_HZ_LOG row of an
 * instance, ordered by LOGTIME, as DBLog objects.
 */
package com.evtetec.wf;

import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.tools.AccessUtil;

import java.util.Collections;

/**
 * 工作流操作的工厂
 */
public class WorkflowFactory {

	/**
	 * workid is bound as a parameter, and dbIdentifier selects the database the query runs
	 * against.
	 */
	private static final IWorkflowOperator OPERATOR = (workid, dbIdentifier) -> AccessUtil.getInstance().getMultiObject(
			"SELECT * FROM TW_HZ_LOG WHERE WORKID=? ORDER BY LOGTIME", Collections.singletonList(workid), DBLog.class, dbIdentifier);

	public static IWorkflowOperator getWorkFlowOperator() {
		return OPERATOR;
	}
}
