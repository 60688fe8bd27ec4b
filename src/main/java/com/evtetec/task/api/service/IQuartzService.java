/*
 * Contract for turning job and trigger beans into Quartz jobs and triggers on a scheduler, and for
 * converting job parameters to and from delimited text.
 */
package com.evtetec.task.api.service;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.exception.HorizonTaskException;

public interface IQuartzService {
	void scheduleJob(JobBean jobBean, Scheduler scheduler)
			throws HorizonTaskException;
	
	void parseJobPara(JobBean jobBean, JobDetail jobDetail);
	
	String parseJobMapToStr(JobDataMap map);
	
	Trigger parseTriggerBean(TriggerBean trigger, JobKey jobKey);
	
	/**
	 * Applies the interval unit chosen by intervalType to the given builder, changing it in place.
	 */
	void setRepeatInterval(int intervalType, 
			SimpleScheduleBuilder simpleScheduleBuilder, int intervalValue);
}
