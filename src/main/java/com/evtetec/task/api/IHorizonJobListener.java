package com.evtetec.task.api;

import org.quartz.JobListener;

/**
 * 定义任务的监听器，用来监听所有的任务的运行的周期
 * 
 */
public interface IHorizonJobListener extends JobListener {
}
