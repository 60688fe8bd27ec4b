/*
 * Exposes the platform's task API over a Quartz Scheduler fetched from HorizonScheduleUtil on each
 * call, turning name and group pairs into JobKey or TriggerKey lookups. Converting beans into
 * Quartz objects and formatting job data is handed to the injected IQuartzService, while this
 * class does the existence checks and runs the scheduler's lifecycle. As an init hook, start and
 * destory tie the scheduler to application startup and shutdown, and every IHorizonJobListener
 * bean is registered before the scheduler starts. A SchedulerException caught here is logged and
 * rethrown wrapped in HorizonTaskException, so a scheduler error never shows up as a false return.
 */
package com.evtetec.task.api.impl;

import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.core.init.HorizonInitAble;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import com.evtetec.task.api.IHorizonJobListener;
import com.evtetec.task.api.IHorizonTask;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;
import com.evtetec.task.api.service.IQuartzService;
import com.evtetec.task.cons.TaskConstant;
import com.evtetec.task.exception.HorizonTaskException;
import com.evtetec.task.quartz.util.HorizonScheduleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Title:  HorizonTaskImpl.java   
 * @Description:   Horizon Task调度器实现 
 */
@Service("horizonTask")
public class HorizonTaskImpl implements IHorizonTask, HorizonInitAble {
	
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HorizonTaskImpl.class);
	
	/**
	 * Turns JobBean and TriggerBean into Quartz objects and renders a JobDataMap as a string;
	 * Spring injects it, so these methods only work on the Spring-managed bean.
	 */
	@Autowired
	private IQuartzService quartzService;
	

	@Override
	public boolean startup() {
		try{
			Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
			// Collects every Spring bean that implements IHorizonJobListener; when there are none,
			// the log reports 0 and only the scheduler start below takes place.
			Map<String,IHorizonJobListener> maps = SpringContextHolder.getApplicationContext().getBeansOfType(IHorizonJobListener.class);
			if(maps != null){//存在注册的JobListener
				Collection<IHorizonJobListener> values = maps.values();
				int size = values != null ? values.size() : 0;
				LOGGER.info("task获取到:" + size + " 个Listener");
				if(values != null){
					for(IHorizonJobListener jobListener : values){
						// Listeners are added before scheduler.start() so they are already
						// attached when the first trigger fires and receive every execution.
						scheduler.getListenerManager().addJobListener(jobListener);//注册自定义的jobListener
					}
				}
			}
			scheduler.start();//开始
			return true;
		}catch(SchedulerException e){
			LOGGER.error("启动任务调度器失败" + e.getMessage());
			// Because the error is rethrown, startup either returns true or throws; it never
			// returns false.
			throw new HorizonTaskException("启动任务调度器失败",e);
		}
	}

	@Override
	public boolean shutdown() {
		try {
			Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
			// Calls shutdown() without waiting for running jobs to finish; Quartz does not allow a
			// scheduler instance to be started again after shutdown.
			scheduler.shutdown();
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("关闭任务调度器失败.");
			throw new HorizonTaskException("关闭任务调度器失败",e);
		}
	}

	@Override
	public boolean isStarted() {
		try {
			Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
			return scheduler.isStarted();
		} catch (SchedulerException e) {
			LOGGER.error("获取调度器是否启动状态失败.");
			throw new HorizonTaskException("获取调度器是否启动状态失败",e);
		}
	}

	@Override
	public boolean scheduleJob(JobBean jobBean) {
		// Unlike the other operations, no SchedulerException is caught here; true is returned
		// whenever quartzService.scheduleJob returns normally.
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		quartzService.scheduleJob(jobBean, scheduler);
		return true;
	}
	
	
	@Override
	public boolean scheduleJob(TriggerBean triggerBean, String jobName, String jobGroup){
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			// Quartz rejects scheduleJob(trigger) when the trigger's job key is unknown, so a
			// missing job is reported as false instead of an exception.
			if(scheduler.checkExists(jobKey)){//判断job是存在
				// parseTriggerBean is given jobKey so that the built trigger fires this existing
				// job.
				Trigger trigger = quartzService.parseTriggerBean(triggerBean, jobKey);
				scheduler.scheduleJob(trigger);
				return true;
			}
			// 任务不存在，没有调度触发器
			return false;
		} catch (SchedulerException e) {
			LOGGER.error("Schedule job fail.");
			throw new HorizonTaskException("运行任务失败.原因:",e);
		}
	}

	@Override
	public boolean pauseJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			// Quartz pauses every trigger of the job; an unknown job is not an error, so true is
			// returned for it too.
			scheduler.pauseJob(jobKey);
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Pause job with name: " + jobName + " group :" + jobGroup + " fail." );
			throw new HorizonTaskException("暂停任务失败.原因:",e);
		}
	}

	@Override
	public boolean pauseTrigger(String triggerCode, String triggerGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerCode, triggerGroup);
			// An unknown trigger key is not an error; the call does nothing and true is still
			// returned.
			scheduler.pauseTrigger(triggerKey);
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Pause trigger with name: " + triggerCode + " group :" + triggerGroup + " fail." );
			throw new HorizonTaskException("暂停触发器失败.原因:",e);
		}
	}

	@Override
	public boolean pauseAll() {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			// Pauses every trigger group; triggers added to a paused group afterwards also start
			// paused until resumeAll.
			scheduler.pauseAll();
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Pause All Job Fail.");
			throw new HorizonTaskException("暂停所有任务失败.原因:",e);
		}
	}

	@Override
	public boolean resumeJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			// Resumes every trigger of the job; any trigger whose fire time passed while it was
			// paused is handled by that trigger's misfire instruction.
			scheduler.resumeJob(jobKey);
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Resume job with name: " + jobName + " group :" + jobGroup + " fail." );
			throw new HorizonTaskException("唤醒任务失败.原因:",e);
		}
	}
	
	@Override
	public boolean resumeTrigger(String triggerCode, String triggerGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerCode, triggerGroup);
			// An unknown trigger key does nothing and still returns true, matching pauseTrigger.
			scheduler.resumeTrigger(triggerKey);
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Resume trigger with name: " + triggerCode + " group :" + triggerGroup + " fail." );
			throw new HorizonTaskException("唤醒触发器失败.原因:",e);
		}
	}

	@Override
	public boolean resumeAll() {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			// Also lifts the paused state of the groups, so triggers added to them afterwards are
			// no longer paused.
			scheduler.resumeAll();
			return true;
		} catch (SchedulerException e) {
			LOGGER.error("Resume All Job Fail.");
			throw new HorizonTaskException("唤醒所有任务失败.原因:",e);
		}
	}

	@Override
	public boolean unscheduleJob(String triggerCode, String triggerGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerCode, triggerGroup);
			// Returns Quartz's own result: true if a trigger was found and removed, false if none
			// matched. A non-durable job whose last trigger is removed is deleted as well.
			return scheduler.unscheduleJob(triggerKey);
		} catch (SchedulerException e) {
			LOGGER.error("Unschedule trigger with name: " + triggerCode + " group :" + triggerGroup + " fail." );
			throw new HorizonTaskException("取消触发器失败.原因:",e);
		}
	}

	@Override
	public boolean deleteJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			// A job that does not exist counts as already deleted, so calling this again returns
			// true; Quartz's deleteJob also removes every trigger of the job.
			if(!scheduler.checkExists(jobKey)){//判断job是存在
				return true;
			}
			return scheduler.deleteJob(jobKey);
		} catch (SchedulerException e) {
			LOGGER.error("Batch delete job fail.");
			throw new HorizonTaskException("删除任务失败.原因:",e);
		}
	}

	@Override
	public boolean checkExistsJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			return scheduler.checkExists(jobKey);
		} catch (SchedulerException e) {
			LOGGER.error("CheckExists jobKey fail.");
			throw new HorizonTaskException("判断失败.原因:",e);
		}
	}

	@Override
	public boolean checkExistsTrigger(String triggerCode, String triggerGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerCode, triggerGroup);
			return scheduler.checkExists(triggerKey);
		} catch (SchedulerException e) {
			LOGGER.error("CheckExists triggerKey fail.");
			throw new HorizonTaskException("判断失败.原因:",e);
		}
	}

	@Override
	public List<Trigger> getTriggersOfJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			// Copied into a new ArrayList so callers can change the returned list freely; an
			// unknown job gives an empty list.
			return new ArrayList<Trigger>(scheduler.getTriggersOfJob(jobKey));
		} catch (SchedulerException e) {
			LOGGER.error("getTriggersOfJob fail.");
			throw new HorizonTaskException("获取任务的触发器信息失败.原因:",e);
		}
	}

	@Override
	public String getJobPara(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			JobDetail detail = scheduler.getJobDetail(jobKey);
			// A missing job gives an empty string, while getJob returns null in the same case.
			if(detail == null){
				return "";
			}
			return quartzService.parseJobMapToStr(detail.getJobDataMap());
		} catch (SchedulerException e) {
			LOGGER.error("getJobDetail fail.");
			throw new HorizonTaskException("获取任务参数失败.原因:",e);
		}
	}

	@Override
	public String getSchedulerName() {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			return scheduler.getSchedulerName();
		} catch (SchedulerException e) {
			LOGGER.error("getSchedulerName fail.");
			throw new HorizonTaskException("获取调度器实例名.原因:",e);
		}
	}


	@Override
	public JobBean getJob(String jobName, String jobGroup) {
		Scheduler scheduler = HorizonScheduleUtil.getDefaultSchedule();//调度器
		try {
			JobKey jobKey = JobKey.jobKey(jobName, jobGroup);
			JobDetail detail = scheduler.getJobDetail(jobKey);
			if(detail == null){
				return null;
			}
			JobBean jobBean = new JobBean();
			jobBean.setJobName(jobName);
			jobBean.setJobGroup(jobGroup);
			// Records the fully qualified class name, e.g. a job class com.acme.ReportJob is
			// stored as "com.acme.ReportJob".
			jobBean.setJobClass(detail.getJobClass().getName());
			jobBean.setJobPara(quartzService.parseJobMapToStr(detail.getJobDataMap()));
			jobBean.setDescription(detail.getDescription());
			// Maps the JobDetail durability flag back to the TaskConstant string values that
			// JobBean stores.
			String isStore = detail.isDurable() ? TaskConstant.JOBSTOREDURABLY_TRUE : TaskConstant.JOBSTOREDURABLY_FALSE;
			jobBean.setStoreDurably(isStore);
			return jobBean;
		} catch (SchedulerException e) {
			LOGGER.error("getJobDetail fail.");
			throw new HorizonTaskException("获取任务信息失败.原因:",e);
		}
	}

	@Override
	public String getQuartzTablePrefix() {
		// Reads the prefix from HorizonScheduleUtil without calling the scheduler, so there is no
		// SchedulerException to wrap.
		return HorizonScheduleUtil.getQuartzTablePrefix();
	}
	

	// 随系统启动和关闭任务调度器（不依赖数据源）
	@Override
	public void start() {
		// The boolean result is discarded; a failed start reaches the init caller as a
		// HorizonTaskException.
		startup();
	}

	@Override
	public void destory() {
		// As with start, a failed shutdown reaches the caller as a HorizonTaskException instead of
		// a return value.
		shutdown();
	}

	@Override
	public int getSort() {
		return 5;
	}
}
