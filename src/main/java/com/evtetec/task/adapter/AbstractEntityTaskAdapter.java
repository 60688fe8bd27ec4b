/*
 * Adapts a Quartz job to a boolean execute() supplied by subclasses. Quartz calls
 * execute(JobExecutionContext), which exposes the job detail's data map and the context to the
 * helper methods, then runs the subclass logic. A false result becomes a JobExecutionException
 * naming the job key. The helpers read from that map, so they only see job data once the Quartz
 * entry point has run.
 */
package com.evtetec.task.adapter;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import com.evtetec.task.api.HorizonTaskFactory;
import com.evtetec.task.api.IHorizonTask;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.exception.HorizonTaskException;

import java.util.HashMap;
import java.util.Map;

/**
 * 创建具体的Job的适配类
 * 
 */
public abstract class AbstractEntityTaskAdapter implements Job {

	protected abstract boolean execute();

	protected Map<String, Object> jobDataMap = new HashMap<String, Object>();

	@Override
	public void execute(JobExecutionContext jobContext) throws JobExecutionException {
		jobDataMap = jobContext.getJobDetail().getJobDataMap();
		// Storing the context in the map is what lets getJobContext and getJobBean find it later.
		jobDataMap.put("jobContext", jobContext);
		if (!execute()) {
			throw new JobExecutionException("任务执行失败：" + jobContext.getJobDetail().getKey());
		}
	}

	/**
	 * 得到JobDataMap中key对应的值
	 * 
	 * @param key JobDataMap 的key值
	 * @return
	 */
	protected Object getValue(Object key) {
		return jobDataMap.get(key);
	}

	/**
	 * 得到具体的当前的上下文环境
	 * 
	 * @return
	 */
	protected JobExecutionContext getJobContext() {
		return (JobExecutionContext) jobDataMap.get("jobContext");
	}

	/**
	 * 根据JobKey找到具体的作业Bean
	 * 
	 * @return
	 * @throws HorizonTaskException
	 */
	protected JobBean getJobBean() throws HorizonTaskException {

		IHorizonTask api = HorizonTaskFactory.newInstance().getHorizonTask();

		JobKey jobKey = getJobContext().getJobDetail().getKey();

		JobBean jobBean = api.getJob(jobKey.getName(), jobKey.getGroup());

		return jobBean;
	}

}
