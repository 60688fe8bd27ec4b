/*
 * Job listener found by component scanning that counts every finished job execution in a static
 * counter. TaskTest reads the counter before and after scheduling a job to confirm that the
 * listener was attached to that job.
 */
package com.evtetec.task;

import com.evtetec.task.api.IHorizonJobListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

/**
 * 测试用的任务监听器：由组件扫描注册，启动调度器时加到所有任务上
 */
@Component
public class RecordingJobListener implements IHorizonJobListener {

	static final AtomicInteger EXECUTED = new AtomicInteger();

	@Override
	public String getName() {
		return "recordingJobListener";
	}

	@Override
	public void jobToBeExecuted(JobExecutionContext context) {
	}

	@Override
	public void jobExecutionVetoed(JobExecutionContext context) {
	}

	@Override
	public void jobWasExecuted(JobExecutionContext context, JobExecutionException jobException) {
		EXECUTED.incrementAndGet();
	}
}
