/*
 * Carries one operation record of a flow instance as mapped to TW_HZ_LOG. It records the instance
 * and track, the node by id and name, the user by id and name, the action by code and name, the
 * opinion, and the time. It is a plain bean with no logic, so the values are stored exactly as
 * set.
 */
package com.evtetec.wf.entity.db;

import java.io.Serializable;

/**
 * 流程实例的操作记录（TW_HZ_LOG）
 */
public class DBLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String workid;
	private String trackid;
	private String nodeid;
	private String nodename;
	private String userid;
	private String username;
	private String action;
	private String actionname;
	private String opinion;
	/**
	 * Kept as a String, so its format is whatever the writer supplies; nothing here parses it.
	 */
	private String logtime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public String getTrackid() {
		return trackid;
	}

	public void setTrackid(String trackid) {
		this.trackid = trackid;
	}

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public String getNodename() {
		return nodename;
	}

	public void setNodename(String nodename) {
		this.nodename = nodename;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionname() {
		return actionname;
	}

	public void setActionname(String actionname) {
		this.actionname = actionname;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getLogtime() {
		return logtime;
	}

	public void setLogtime(String logtime) {
		this.logtime = logtime;
	}
}
