/*
 * Quartz helpers that turn the checked SchedulerException and IOException into the unchecked
 * HorizonTaskException.
 */
package com.evtetec.task.quartz.util;

import com.evtetec.task.exception.HorizonTaskException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Quartz调度器工具
 */
public class HorizonScheduleUtil {

	/**
	 * 默认调度器（按 quartz.properties 创建）
	 */
	public static Scheduler getDefaultSchedule() {
		try {
			return StdSchedulerFactory.getDefaultScheduler();
		} catch (SchedulerException e) {
			throw new HorizonTaskException("获取调度器失败", e);
		}
	}

	/**
	 * Quartz数据表前缀
	 */
	public static String getQuartzTablePrefix() {
		Properties properties = new Properties();
		// The file is read from the classpath root on every call. A missing file is not an error;
		// it just leaves the map empty.
		try (InputStream in = HorizonScheduleUtil.class.getResourceAsStream("/quartz.properties")) {
			if (in != null) {
				properties.load(in);
			}
		} catch (IOException e) {
			throw new HorizonTaskException("读取quartz.properties失败", e);
		}
		// Falls back to "QRTZ_" when the file or the key is absent.
		return properties.getProperty("org.quartz.jobStore.tablePrefix", "QRTZ_");
	}
}
