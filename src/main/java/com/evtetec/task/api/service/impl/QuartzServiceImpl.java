/*
 * Builds Quartz jobs from job beans and registers them on a scheduler passed in by the caller.
 * scheduleJob drives the flow: it loads and checks the job class, builds a JobDetail whose data
 * map parseJobPara fills, attaches an optional listener created by reflection, rejects a job key
 * that already exists, then turns each trigger bean into a simple or cron trigger through
 * parseTriggerBean. parseJobMapToStr reverses the parameter parsing and leaves out the three
 * bookkeeping keys that parseJobPara adds. The class holds no state of its own.
 */
package com.evtetec.task.api.service.impl;

import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.JobListener;
import org.quartz.Matcher;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.impl.matchers.KeyMatcher;
import com.evtetec.task.adapter.AbstractEntityTaskAdapter;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.api.service.IQuartzService;
import com.evtetec.task.cons.TaskConstant;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.utils.DateUtil;
import com.evtetec.utils.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class QuartzServiceImpl implements IQuartzService {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(QuartzServiceImpl.class);

	@Override
	public void scheduleJob(JobBean jobBean, Scheduler scheduler)
			throws HorizonTaskException {
		// A null bean is ignored without error and nothing is scheduled.
		if (jobBean != null) {
			String jobName = jobBean.getJobName();
			String jobGroup = jobBean.getJobGroup();
			//1:校验job任务类地址,
			Class<AbstractEntityTaskAdapter> jobclass = getJobClass(jobBean
					.getJobClass());
			
			//2:构建jobDetail
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);

			// Durability is on only when the flag equals TaskConstant.JOBSTOREDURABLY_TRUE; null
			// or any other value gives a non-durable job.
			String storeDurably = jobBean.getStoreDurably();
			boolean jobDurability = storeDurably != null
					&& storeDurably.equals(TaskConstant.JOBSTOREDURABLY_TRUE);

			JobDetail detail = 
					JobBuilder.newJob(jobclass)
						.withIdentity(jobKey)
						.storeDurably(jobDurability)
						.withDescription(jobBean.getDescription()).build();
			// The data map must be filled before the first scheduleJob call below, which hands
			// this detail to the scheduler.
			parseJobPara(jobBean, detail);

			JobListener listener = getJobListener(jobBean.getJobListener());

			try {
				if (listener != null) {
					//如果有自定义监听器。就加入task
					Matcher<JobKey> matcher = KeyMatcher.keyEquals(jobKey);
					scheduler.getListenerManager().addJobListener(listener, matcher);
				}

				// Duplicates are rejected before any trigger is built, so an existing job and its
				// triggers are left as they are.
				if (scheduler.checkExists(jobKey)) {
					LOGGER.error("Job with name: " + jobName + " group :"
							+ jobGroup + " exists already.");
					throw new HorizonTaskException(
							"\u4fdd\u5b58\u5931\u8d25\uff0c\u7f16\u7801\uff1a" + jobName
									+ ", \u5206\u7ec4\u7f16\u7801\uff1a" + jobGroup
									+ " \u7684\u4efb\u52a1\u5df2\u5b58\u5728\u3002");
				}

				// The first trigger is stored together with the new detail; after that the job
				// exists, so later triggers attach to the stored job by key. With two trigger
				// beans the calls are scheduleJob(detail, t1) and then scheduleJob(t2).
				for (int i = 0; i < jobBean.getJobTriggers().length; i++) {
					TriggerBean tb = jobBean.getJobTriggers()[i];
					Trigger trigger = parseTriggerBean(tb, jobKey);
					if (scheduler.checkExists(jobKey)) {
						scheduler.scheduleJob(trigger);
					} else {
						scheduler.scheduleJob(detail, trigger);
					}
				}

			} catch (SchedulerException e) {
				// Any SchedulerException from listener registration, the existence check or
				// scheduling is rethrown as HorizonTaskException carrying the Quartz message.
				LOGGER.error("Schedule Job with name: " + jobName + " group :"
						+ jobGroup + " Fail.");
				throw new HorizonTaskException(
						"\u4fdd\u5b58\u5931\u8d25.\u539f\u56e0:"
								+ e.getMessage());
			}
		}
	}

	/**
	 * Loads the named class without running its static initializers and accepts it only if it
	 * extends AbstractEntityTaskAdapter; a missing class or any other type ends in
	 * HorizonTaskException.
	 */
	private Class<AbstractEntityTaskAdapter> getJobClass(String jobclass)
			throws HorizonTaskException {
		Class<AbstractEntityTaskAdapter> task = null;
		try {
			Class<?> clazz = Class.forName(jobclass, false,
					QuartzServiceImpl.class.getClassLoader());
			if (!AbstractEntityTaskAdapter.class.isAssignableFrom(clazz)) {
				LOGGER.error("class is not a task adapter with classname:" + jobclass);
				throw new HorizonTaskException(
						"\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4efb\u52a1\u5168\u7c7b\u540d\u662f\u5426\u586b\u5199\u6b63\u786e");
			}
			task = (Class<AbstractEntityTaskAdapter>) clazz;
		} catch (ClassNotFoundException e) {
			LOGGER.error("can not find class with classname:" + jobclass);
			throw new HorizonTaskException(
					"\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u4efb\u52a1\u5168\u7c7b\u540d\u662f\u5426\u586b\u5199\u6b63\u786e");
		}
		return task;
	}

	/**
	 * Returns null when StringUtil.hasValue rejects the name, so no listener is registered;
	 * otherwise the class must implement JobListener and have an accessible no-argument
	 * constructor, because newInstance creates it.
	 */
	private JobListener getJobListener(String jobListener)
			throws HorizonTaskException {
		JobListener listener = null;
		if (StringUtil.hasValue(jobListener)) {
			try {
				Class<?> clazz = Class.forName(jobListener, false,
						QuartzServiceImpl.class.getClassLoader());
				if (!JobListener.class.isAssignableFrom(clazz)) {
					LOGGER.error("class is not a job listener with classname:"
							+ jobListener);
					throw new HorizonTaskException(
							"\u5b9e\u4f8b\u5316\u5931\u8d25\uff0cclassname:"
									+ jobListener);
				}
				listener = (JobListener) clazz.newInstance();
			} catch (InstantiationException e) {
				LOGGER.error("can not create an instance with classname:"
						+ jobListener);
				throw new HorizonTaskException(
						"\u5b9e\u4f8b\u5316\u5931\u8d25\uff0cclassname:"
								+ jobListener);
			} catch (IllegalAccessException e) {
				LOGGER.error("can not access class with classname:"
						+ jobListener);
				throw new HorizonTaskException(
						"\u7c7b\u62d2\u7edd\u8bbf\u95ee\uff0cclassname:"
								+ jobListener);
			} catch (ClassNotFoundException e) {
				LOGGER.error("can not find class with classname:" + jobListener);
				throw new HorizonTaskException(
						"\u627e\u4e0d\u5230\u7c7b\uff0cclassname:"
								+ jobListener);
			}
		}
		return listener;
	}

	/**
	 * Reads semicolon-separated key=value pairs into the job data map. A pair with no '=' or no
	 * value maps to an empty string, and a value ends at a second '=': "a=1;b;c=;d=x=y" gives
	 * a→"1", b→"", c→"", d→"x".
	 */
	@Override
	public void parseJobPara(JobBean jobBean, JobDetail jobDetail) {
		String para = jobBean.getJobPara();
		/*
		 *解析job执行需要的参数
		 */
		if (para != null && !"".equals(para)) {
			String[] paraArr = para.split(TaskConstant.SPLIT_SEMICOLON);
			int len = paraArr.length;
			for (int i = 0; i < len; i++) {
				String[] paraInfo = paraArr[i].split(TaskConstant.SPLIT_EQUALSIGN);
				// 没有值或没有等号的参数值为空串
				jobDetail.getJobDataMap().put(paraInfo[0], paraInfo.length > 1 ? paraInfo[1] : "");
			}
		}
		/*
		 * 将任务记录需要的参数也放入jobDetail
		 */
		if (TaskConstant.JOBRUNRECORDFLAG_TRUE
				.equals(jobBean.getJobRunRecordFlag())) {
			// The run-record settings are stored only when recording is switched on, so a job with
			// the flag off carries neither key.
			jobDetail.getJobDataMap().put("jobrunrecordflag",
					jobBean.getJobRunRecordFlag());
			jobDetail.getJobDataMap().put("keeprunrecorddays",
					jobBean.getKeepRunRecordDays());
		}
		// Stored for every job, under a key that parseJobMapToStr filters out again.
		jobDetail.getJobDataMap().put("tk_horizon_trigger_rec_dbidentifier",
				jobBean.getDbIdentifier());
		
		// Applied last, so entries from the bean's own map overwrite parsed parameters and
		// bookkeeping keys with the same name.
		jobDetail.getJobDataMap().putAll(jobBean.getDataMap());
	}

	/**
	 * Returns "" for a null or empty map; otherwise writes each user key as key=value followed by
	 * ';', in the map's key order. For example {a="1", b=""} gives "a=1;b=;", which parseJobPara
	 * reads back into the same pairs.
	 */
	@Override
	public String parseJobMapToStr(JobDataMap dataMap) {
		if (dataMap == null || dataMap.isEmpty()) {
			return "";
		}
		String[] keys = dataMap.getKeys();
		StringBuilder sb = new StringBuilder();
		int len = keys.length;
		for (int i = 0; i < len; i++) {
			if (!"jobrunrecordflag".equals(keys[i])
					&& !"keeprunrecorddays".equals(keys[i]) 
					&& !"tk_horizon_trigger_rec_dbidentifier".equals(keys[i])) {
				sb.append(keys[i])
						.append(TaskConstant.SPLIT_EQUALSIGN)
						.append(dataMap.getString(keys[i]))
						.append(TaskConstant.SPLIT_SEMICOLON);
			}
		}
		return sb.toString();
	}

	/**
	 * A null bean or a type other than simple or cron yields null.
	 */
	@Override
	public Trigger parseTriggerBean(TriggerBean triggerBean, JobKey jobKey) {
		Trigger trigger = null;
		if (triggerBean != null) {
			int triggerType = triggerBean.getTriggerType();
			switch (triggerType) {
			case TaskConstant.TRIGGER_TYPE_SIMPLE: {
				trigger = parseSimpleTriggerBean(triggerBean, jobKey);
			}
				break;
			case TaskConstant.TRIGGER_TYPE_CRON: {
				trigger = parseCronTriggerBean(triggerBean, jobKey);
			}
				break;
			default:
				break;
			}
		}
		return trigger;
	}

	/**
	 * The trigger name joins the bean's name with the job name and group, so "t1" for job "report"
	 * in group "daily" becomes "t1_report_daily"; beans that reuse a trigger name under different
	 * jobs get distinct keys.
	 */
	private Trigger parseSimpleTriggerBean(TriggerBean triggerBean, JobKey jobKey) {
		String name = triggerBean.getTriggerName() + "_" + jobKey.getName()
				+ "_" + jobKey.getGroup();
		String group = triggerBean.getTriggerGroup();
		TriggerBuilder<Trigger> simpleTriggerBuilder = 
				TriggerBuilder.newTrigger().withIdentity(name, group);
		
		// Start and end text are read with this minute-precision pattern; with no start time the
		// trigger starts at the next whole second.
		String dateFormat = "yyyy-MM-dd HH:mm";
		if (StringUtil.hasValue(triggerBean.getStartTime())) {
			simpleTriggerBuilder.startAt(DateUtil.getDate(
					triggerBean.getStartTime(), dateFormat));
		} else {
			simpleTriggerBuilder.startAt(DateBuilder.evenSecondDateAfterNow());
		}
		if (StringUtil.hasValue(triggerBean.getEndTime())) {
			simpleTriggerBuilder.endAt(DateUtil.getDate(triggerBean.getEndTime(), dateFormat));
		}

		SimpleScheduleBuilder simpleScheduleBuilder = SimpleScheduleBuilder.simpleSchedule();
		// The interval is set before the repeat count, so the count chosen below replaces the
		// repeatForever that setRepeatInterval applies for an unknown interval type.
		setRepeatInterval(triggerBean.getIntervalType(), simpleScheduleBuilder,
				triggerBean.getRepeatInterval());
		// A negative count repeats forever; 0 fires once, and n fires n+1 times in all.
		if (triggerBean.getRepeatCount() >= 0) {
			simpleScheduleBuilder.withRepeatCount(triggerBean.getRepeatCount());
		} else {
			simpleScheduleBuilder.repeatForever();
		}

		simpleTriggerBuilder.withSchedule(simpleScheduleBuilder);
		return simpleTriggerBuilder.forJob(jobKey).build();
	}

	private Trigger parseCronTriggerBean(TriggerBean triggerBean, JobKey jobKey) {
		String name = triggerBean.getTriggerName() + "_" + jobKey.getName()
				+ "_" + jobKey.getGroup();
		String group = triggerBean.getTriggerGroup();
		TriggerBuilder<Trigger> cronTriggerBuilder = TriggerBuilder.newTrigger().withIdentity(name, group);
		// CronScheduleBuilder.cronSchedule parses the expression here and throws an unchecked
		// exception when it is invalid.
		cronTriggerBuilder.withSchedule(CronScheduleBuilder.cronSchedule(triggerBean.getCronExpress()));
		return cronTriggerBuilder.forJob(jobKey).build();
	}
	
	/**
	 * Maps intervalType 0–3 to milliseconds, seconds, minutes or hours, taking intervalValue in
	 * that unit, so type 2 with value 5 gives a five-minute interval; any other type sets no
	 * interval and only marks the schedule to repeat forever.
	 */
	@Override
	public void setRepeatInterval(int intervalType, 
			SimpleScheduleBuilder simpleScheduleBuilder, int intervalValue) {
		switch (intervalType) {
		case TaskConstant.TRIGGER_INTERVAL_TYPE_MILSEC:
			simpleScheduleBuilder.withIntervalInMilliseconds(intervalValue);
			break;
		case TaskConstant.TRIGGER_INTERVAL_TYPE_SEC:
			simpleScheduleBuilder.withIntervalInSeconds(intervalValue);
			break;
		case TaskConstant.TRIGGER_INTERVAL_TYPE_MIN:
			simpleScheduleBuilder.withIntervalInMinutes(intervalValue);
			break;
		case TaskConstant.TRIGGER_INTERVAL_TYPE_HOUR:
			simpleScheduleBuilder.withIntervalInHours(intervalValue);
			break;
		default:
			simpleScheduleBuilder.repeatForever();
		}
	}
}
