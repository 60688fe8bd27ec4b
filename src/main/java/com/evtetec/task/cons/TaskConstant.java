/*
 * Shared constants for the Quartz service: numeric codes for interval units and trigger kinds,
 * "1"/"0" flags for durability and run recording, operation names, and the separators used to
 * write and parse job parameter strings.
 */
package com.evtetec.task.cons;

public class TaskConstant {

	/**
	 * Codes read by setRepeatInterval; values outside 0–3 fall to its default branch.
	 */
	public static final int TRIGGER_INTERVAL_TYPE_MILSEC = 0;
	public static final int TRIGGER_INTERVAL_TYPE_SEC = 1;
	public static final int TRIGGER_INTERVAL_TYPE_MIN = 2;
	public static final int TRIGGER_INTERVAL_TYPE_HOUR = 3;
	/**
	 * job持久化在quartz的表中， true：持久化， false：不持久化
	 */
	public static final String JOBSTOREDURABLY_TRUE = "1";
	public static final String JOBSTOREDURABLY_FALSE = "0";
	/**
	 * 是否记录job任务的运行情况 true：记录， false：不记录
	 */
	public static final String JOBRUNRECORDFLAG_TRUE = "1";
	public static final String JOBRUNRECORDFLAG_FALSE = "0";

	public static final int TRIGGER_TYPE_SIMPLE = 0;
	public static final int TRIGGER_TYPE_CRON = 1;
	/** 暂停 */
	public static final String OPERTYPE_PAUSE = "pause";
	/** 恢复 */
	public static final String OPERTYPE_RESUME = "resume";

	public static final String SPLIT_SEMICOLON = ";";
	public static final String SPLIT_EQUALSIGN = "=";
	public static final String SPLIT_COMMA = ",";

}
