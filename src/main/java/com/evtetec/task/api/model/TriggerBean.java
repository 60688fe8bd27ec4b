/*
 * Serializable description of one trigger. It holds a name and group, numeric codes for its kind
 * and interval unit, interval and repeat counts, start and end times as unparsed strings, and a
 * cron expression. Every value is stored as given.
 */
package com.evtetec.task.api.model;

import java.io.Serializable;

/**
 * 触发器信息：triggerType 0 简单触发器，1 cron；intervalType 0 毫秒，1 秒，2 分，3 时
 */
public class TriggerBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String triggerName;
	private String triggerGroup;
	/**
	 * Primitive int, so an unset bean reads 0.
	 */
	private int triggerType;
	/**
	 * Unit code for repeatInterval; it reads 0 unless set.
	 */
	private int intervalType;
	private int repeatInterval;
	/**
	 * Primitive int, 0 unless set.
	 */
	private int repeatCount;
	/**
	 * Text, not a Date; its format is not checked here.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Stored unchecked and kept whatever the trigger type is.
	 */
	private String cronExpress;

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getTriggerGroup() {
		return triggerGroup;
	}

	public void setTriggerGroup(String triggerGroup) {
		this.triggerGroup = triggerGroup;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public int getIntervalType() {
		return intervalType;
	}

	public void setIntervalType(int intervalType) {
		this.intervalType = intervalType;
	}

	public int getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(int repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCronExpress() {
		return cronExpress;
	}

	public void setCronExpress(String cronExpress) {
		this.cronExpress = cronExpress;
	}
}
