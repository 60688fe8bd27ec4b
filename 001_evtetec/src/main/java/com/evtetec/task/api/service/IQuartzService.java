package com.evtetec.task.api.service;

import com.evtetec.quartz.JobDataMap;
import com.evtetec.quartz.JobDetail;
import com.evtetec.quartz.JobKey;
import com.evtetec.quartz.Scheduler;
import com.evtetec.quartz.SimpleScheduleBuilder;
import com.evtetec.quartz.Trigger;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.exception.HorizonTaskException;

public interface IQuartzService {
	void scheduleJob(JobBean jobBean, Scheduler scheduler)
			throws HorizonTaskException;
	
	void parseJobPara(JobBean jobBean, JobDetail jobDetail);
	
	String parseJobMapToStr(JobDataMap map);
	
	Trigger parseTriggerBean(TriggerBean trigger, JobKey jobKey);
	
	void setRepeatInterval(int intervalType, 
			SimpleScheduleBuilder simpleScheduleBuilder, int intervalValue);
}
