/*
 * Schedules and removes timed starts of a flow through the task module. addFlowStartTask builds a
 * simple trigger and a job whose data map carries flowid, identifier and tenantid. When the
 * trigger fires, the scheduler runs FlowStartJob, which reads those values back and starts an
 * instance as user "system". Jobs are named by flowid in GROUP, the same key that
 * deleteFlowStartTask checks and removes.
 */
package com.evtetec.wf.expand.impl.common;

import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.HorizonTaskFactory;
import com.evtetec.task.api.IHorizonTask;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.cons.TaskConstant;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.autotest.AutoTestMain;
import com.evtetec.wf.expand.impl.ITaskInterface;

import java.util.Map;

/**
 * 流程的定时启动：任务调度模块中的任务，触发时以系统用户启动流程实例并保存
 */
public class FlowStartTask implements ITaskInterface {

	/**
	 * Used as the group of both the job and its trigger, so add and delete must use the same
	 * value.
	 */
	static final String GROUP = "flowStart";

	/** 触发时启动流程实例 */
	public static class FlowStartJob extends AbstractEntityTaskAdapter {
		@Override
		protected boolean execute() {
			// The values come from the job data map filled in addFlowStartTask; the job reports
			// success only when the start result does.
			return AutoTestMain.getInstance().startInstance((String) getValue("flowid"), "system", true,
					(String) getValue("tenantid"), (String) getValue("identifier")).isSuccess();
		}
	}

	@Override
	public void addFlowStartTask(Map<String, Object> para) {
		String flowid = (String) para.get("flowid");
		TriggerBean trigger = new TriggerBean();
		trigger.setTriggerName("start");
		trigger.setTriggerGroup(GROUP);
		trigger.setTriggerType(TaskConstant.TRIGGER_TYPE_SIMPLE);
		trigger.setStartTime((String) para.get("startTime"));
		// repeatInterval may arrive as an Integer or a String, so it goes through String.valueOf
		// before parsing; a missing value becomes "null" and throws NumberFormatException.
		int interval = Integer.parseInt(String.valueOf(para.get("repeatInterval")));
		trigger.setIntervalType(TaskConstant.TRIGGER_INTERVAL_TYPE_MIN);
		trigger.setRepeatInterval(interval);
		// An interval of 30 gives repeat count -1 and a 30-minute repeat; 0 gives count 0, the
		// single start that ITaskInterface describes for repeatInterval 0.
		trigger.setRepeatCount(interval > 0 ? -1 : 0);
		JobBean job = new JobBean();
		// Naming the job by flowid is what lets deleteFlowStartTask find it from flowid alone.
		job.setJobName(flowid);
		job.setJobGroup(GROUP);
		job.setJobClass(FlowStartJob.class.getName());
		job.setDescription("流程定时启动");
		job.getDataMap().put("flowid", flowid);
		job.getDataMap().put("identifier", para.get("identifier"));
		// A null or empty tenantid is stored as "".
		job.getDataMap().put("tenantid", StringUtil.hasValue((String) para.get("tenantid")) ? para.get("tenantid") : "");
		job.setJobTriggers(new TriggerBean[] { trigger });
		HorizonTaskFactory.newInstance().getHorizonTask().scheduleJob(job);
	}

	@Override
	public void deleteFlowStartTask(String flowid) {
		IHorizonTask task = HorizonTaskFactory.newInstance().getHorizonTask();
		// Checking first turns deleting a flow that has no start job into a no-op.
		if (task.checkExistsJob(flowid, GROUP)) {
			task.deleteJob(flowid, GROUP);
		}
	}
}
