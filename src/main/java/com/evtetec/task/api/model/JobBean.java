/*
 * Serializable description of a scheduled job. It holds an identity (name and group), a job class
 * name, a description, several behaviour settings kept as strings, a database identifier, its
 * triggers and a free-form data map. Values are stored as given; nothing here parses the string
 * settings.
 */
package com.evtetec.task.api.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 任务信息
 */
public class JobBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String jobName;
	private String jobGroup;
	private String jobClass;
	private String description;
	/**
	 * Kept as text rather than a boolean, and its form is not checked here.
	 */
	private String storeDurably;
	private String jobListener;
	private String jobPara;
	private String jobRunRecordFlag;
	/**
	 * A day count held as text, so no numeric range is enforced.
	 */
	private String keepRunRecordDays;
	private String dbIdentifier;
	/**
	 * Starts as an empty array, so a fresh bean has no triggers rather than null. A caller may
	 * still set null.
	 */
	private TriggerBean[] jobTriggers = new TriggerBean[0];
	/**
	 * Starts as an empty mutable HashMap. The getter returns this same map, so callers can add
	 * entries to it directly.
	 */
	private Map<String, Object> dataMap = new HashMap<>();

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobGroup() {
		return jobGroup;
	}

	public void setJobGroup(String jobGroup) {
		this.jobGroup = jobGroup;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStoreDurably() {
		return storeDurably;
	}

	public void setStoreDurably(String storeDurably) {
		this.storeDurably = storeDurably;
	}

	public String getJobListener() {
		return jobListener;
	}

	public void setJobListener(String jobListener) {
		this.jobListener = jobListener;
	}

	public String getJobPara() {
		return jobPara;
	}

	public void setJobPara(String jobPara) {
		this.jobPara = jobPara;
	}

	public String getJobRunRecordFlag() {
		return jobRunRecordFlag;
	}

	public void setJobRunRecordFlag(String jobRunRecordFlag) {
		this.jobRunRecordFlag = jobRunRecordFlag;
	}

	public String getKeepRunRecordDays() {
		return keepRunRecordDays;
	}

	public void setKeepRunRecordDays(String keepRunRecordDays) {
		this.keepRunRecordDays = keepRunRecordDays;
	}

	public String getDbIdentifier() {
		return dbIdentifier;
	}

	public void setDbIdentifier(String dbIdentifier) {
		this.dbIdentifier = dbIdentifier;
	}

	public TriggerBean[] getJobTriggers() {
		return jobTriggers;
	}

	public void setJobTriggers(TriggerBean[] jobTriggers) {
		this.jobTriggers = jobTriggers;
	}

	public Map<String, Object> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, Object> dataMap) {
		this.dataMap = dataMap;
	}
}
