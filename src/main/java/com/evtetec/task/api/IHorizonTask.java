package com.evtetec.task.api;

import org.quartz.Trigger;
import com.evtetec.task.api.model.JobBean;
import com.evtetec.task.api.model.TriggerBean;

import java.util.List;

/**
 * 任务调度的统一接口，通过这个接口进行所有任务调度的管理
 * 
 */
public interface IHorizonTask {

	/**
	 * 启动整个任务调度系统
	 * 
	 * @return
	 */
	boolean startup();

	/**
	 * 关闭当前的所有的任务
	 * 
	 * @return
	 */
	boolean shutdown();

	/**
	 * 当前的任务调度系统是否已经启动
	 * 
	 * @return
	 */
	boolean isStarted();

	/**
	 * 加载一个任务进入到当前的调度系统当中，以便进行相关的调度
	 * 
	 * @param job {@link JobBean} 具体的Job的Bean实体对象
	 * @return boolean 值
	 */
	boolean scheduleJob(JobBean job);

	/**
	 * 为某个任务进行定时调度
	 * 
	 * @param trigger 一个Trigger对象
	 * @param jobName 一个Job对象的名称
	 * @param jobGroup 一个 Job 对象的分组
	 * @return
	 */
	boolean scheduleJob(TriggerBean trigger, String jobName, String jobGroup);

	/**
	 * 暂停某个Job
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return boolean值
	 */
	boolean pauseJob(String jobName, String jobGroup);

	/**
	 * 通过 Trigger 的名称和组来定位并暂停一个Trigger
	 * 
	 * @param triggerName Trigger key name
	 * @param triggerGroup Trigger key group
	 * @return
	 */
	boolean pauseTrigger(String triggerName, String triggerGroup);

	/**
	 * 暂停所有的系统的运行的Job
	 * 
	 * @return
	 */
	boolean pauseAll();

	/**
	 * 恢复某个JOB任务的运行
	 * 
	 * @param jobName Job key name
	 * @param jobGroup Job key group
	 * @return
	 */
	boolean resumeJob(String jobName, String jobGroup);

	/**
	 * 恢复某个Trigger的运行，以便其按照正常的周期运行
	 * 
	 * @param triggerName Trigger key name
	 * @param groupName Trigger key group name
	 * @return
	 */
	boolean resumeTrigger(String triggerName, String groupName);

	/**
	 * 对调度系统中的所有的Job操作的恢复，并非是具体到某个Job
	 * 
	 * @return
	 */
	boolean resumeAll();

	/**
	 * 从当前任务调度器中删除某个Trigger
	 * 
	 * @param triggerName
	 * @param triggerGroup
	 * @return
	 */
	boolean unscheduleJob(String triggerName, String triggerGroup);

	/**
	 * 删除某个Job任务
	 * 
	 * @param jobName
	 * @param jobGroup
	 * @return
	 */
	boolean deleteJob(String jobName, String jobGroup);

	/**
	 * 判断是否存在某个任务
	 * 
	 * @param jobName
	 * @param groupName
	 * @return
	 */
	boolean checkExistsJob(String jobName, String groupName);

	/**
	 * 判断是否存在某个任务的触发器
	 * 
	 * @param triggerName
	 * @param groupName
	 * @return
	 */
	boolean checkExistsTrigger(String triggerName, String groupName);

	/**
	 * 获得指定的Job的所有的Trigger触发器
	 * 
	 * @param jobName
	 * @param groupName
	 * @return
	 */
	List<Trigger> getTriggersOfJob(String jobName, String groupName);

	/**
	 * 得到某个任务当前的运行参数
	 * 
	 * @param jobName Job 名称
	 * @param jobGroup Job 放置的组
	 * @return 与Job相关的参数
	 */
	String getJobPara(String jobName, String jobGroup);

	/**
	 * 得到调度器的名称
	 * 
	 * @return
	 */
	String getSchedulerName();

	/**
	 * 得到某个名称和Group的Job的Bean对象的定义
	 * 
	 * @param jobName 某个Job的名称
	 * @param jobGroup Job设置的所在的某个Group的名称
	 * @return 一个Job的Bean的定义
	 */
	JobBean getJob(String jobName, String jobGroup);

	/**
	 * 得到当前的Quartz的相关的表的前缀
	 * 
	 * @return
	 */
	public String getQuartzTablePrefix();
}
