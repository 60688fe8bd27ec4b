/*
 * Schedules CountingJob through the IHorizonTask from HorizonTaskFactory with simple and cron
 * triggers. The tests check run counts, the parameters that reach the job, pause and resume,
 * deletion, and refusal of classes that cannot run as jobs. CountingJob writes into static
 * concurrent maps keyed by job name, and the tests read those maps after sleeping, so the
 * assertions depend on real scheduler timing. Each test uses its own job name, so the shared maps
 * don't mix results.
 */
package com.evtetec.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.HorizonTaskFactory;
import com.evtetec.task.api.IHorizonTask;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.cons.TaskConstant;
import com.evtetec.task.exception.HorizonTaskException;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 通过 HorizonTaskFactory 调度、暂停、恢复、删除任务
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaskTest {

	/**
	 * Written from scheduler threads and read from the test thread, hence concurrent maps keyed by
	 * job name.
	 */
	static final Map<String, AtomicInteger> RUNS = new ConcurrentHashMap<>();
	static final Map<String, Object> PARAMS = new ConcurrentHashMap<>();

	/** 记录运行次数与参数的任务 */
	public static class CountingJob extends AbstractEntityTaskAdapter {
		@Override
		protected boolean execute() {
			// The job name comes from the Quartz context, so one class can serve several scheduled
			// jobs and still keep separate counts.
			String name = getJobContext().getJobDetail().getKey().getName();
			RUNS.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
			// Joins p1 from jobPara, extra from the data map and the bean's job name, e.g.
			// "v1,x,simple", showing that both parameter sources reach the job.
			PARAMS.put(name, getValue("p1") + "," + getValue("extra") + "," + getJobBean().getJobName());
			return true;
		}
	}

	/**
	 * Every job is in group "test", carries jobPara "p1=v1;p2=v2" plus the data-map entry extra=x,
	 * and has exactly the one given trigger.
	 */
	private static JobBean job(String name, TriggerBean trigger) {
		JobBean job = new JobBean();
		job.setJobName(name);
		job.setJobGroup("test");
		job.setJobClass(CountingJob.class.getName());
		job.setJobPara("p1=v1;p2=v2");
		job.getDataMap().put("extra", "x");
		job.setJobTriggers(new TriggerBean[] { trigger });
		return job;
	}

	private static int runs(String name) {
		// A name that has never run counts as zero, and no entry is added to the map.
		return RUNS.getOrDefault(name, new AtomicInteger()).get();
	}

	@Test
	void simpleTriggerFiresRepeatCountPlusOneTimes() throws Exception {
		IHorizonTask task = HorizonTaskFactory.newInstance().getHorizonTask();
		assertTrue(task.isStarted());
		TriggerBean trigger = new TriggerBean();
		trigger.setTriggerName("t");
		trigger.setTriggerGroup("test");
		trigger.setTriggerType(TaskConstant.TRIGGER_TYPE_SIMPLE);
		trigger.setIntervalType(TaskConstant.TRIGGER_INTERVAL_TYPE_MILSEC);
		// A repeat count of 1 at 300 ms gives two firings, at start and about 300 ms later, both
		// well inside the 2.5 s sleep.
		trigger.setRepeatInterval(300);
		trigger.setRepeatCount(1);
		int listened = RecordingJobListener.EXECUTED.get();
		assertTrue(task.scheduleJob(job("simple", trigger)));
		Thread.sleep(2500);

		assertEquals(2, runs("simple"));
		assertEquals("v1,x,simple", PARAMS.get("simple"));
		// Compared with ">=" because the listener is shared by all jobs, so other jobs firing
		// meanwhile also raise the counter.
		assertTrue(RecordingJobListener.EXECUTED.get() >= listened + 2);
		// 非持久任务在触发器完成后被移除
		assertFalse(task.checkExistsJob("simple", "test"));
	}

	@Test
	void cronJobPausesAndResumes() throws Exception {
		IHorizonTask task = HorizonTaskFactory.newInstance().getHorizonTask();
		TriggerBean trigger = new TriggerBean();
		trigger.setTriggerName("c");
		trigger.setTriggerGroup("test");
		trigger.setTriggerType(TaskConstant.TRIGGER_TYPE_CRON);
		trigger.setCronExpress("0/1 * * * * ?");
		JobBean cron = job("cron", trigger);
		// The trailing "p3=" checks that a key with an empty value survives into getJobPara as
		// "p3=;".
		cron.setJobPara("p1=v1;p2=v2;p3=");
		task.scheduleJob(cron);
		// The trigger is registered as triggerName_jobName_group, here "c_cron_test".
		assertTrue(task.checkExistsTrigger("c_cron_test", "test"));
		assertEquals(CountingJob.class.getName(), task.getJob("cron", "test").getJobClass());
		String para = task.getJobPara("cron", "test");
		// getJobPara returns jobPara and data-map entries alike as key=value; pairs; only
		// containment is checked, because the order is not fixed.
		assertTrue(para.contains("p1=v1;") && para.contains("p2=v2;") && para.contains("extra=x;") && para.contains("p3=;"), para);
		assertEquals(1, task.getTriggersOfJob("cron", "test").size());
		Thread.sleep(2200);
		assertTrue(runs("cron") >= 1);

		task.pauseJob("cron", "test");
		// The short wait lets a firing already under way finish, so the count sampled next stays
		// fixed while the job is paused.
		Thread.sleep(300);
		int paused = runs("cron");
		// Two seconds covers two cron periods, so an unchanged count shows that nothing fired
		// during the pause.
		Thread.sleep(2000);
		assertEquals(paused, runs("cron"));

		task.resumeJob("cron", "test");
		Thread.sleep(2200);
		assertTrue(runs("cron") > paused);
		assertTrue(task.deleteJob("cron", "test"));
		assertFalse(task.checkExistsJob("cron", "test"));
	}

	@Test
	void classThatIsNotAnAdapterIsRefused() {
		// Both a class that is not a task adapter and a class that does not exist are refused with
		// HorizonTaskException, and no trigger is left registered under the job's name.
		JobBean job = job("wrong", new TriggerBean());
		job.setJobClass(String.class.getName());
		assertThrows(HorizonTaskException.class, () -> HorizonTaskFactory.newInstance().getHorizonTask().scheduleJob(job));
		job.setJobClass("com.evtetec.NoSuchJob");
		assertThrows(HorizonTaskException.class, () -> HorizonTaskFactory.newInstance().getHorizonTask().scheduleJob(job));
		assertEquals(Collections.emptyList(), HorizonTaskFactory.newInstance().getHorizonTask().getTriggersOfJob("wrong", "test"));
	}
}
