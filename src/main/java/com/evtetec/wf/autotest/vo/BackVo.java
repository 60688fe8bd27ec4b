/*
 * Serializable result of one instance operation. It carries a success flag and a message; on
 * success it also holds the status, copies of the current and done node lists and the handler.
 * After a multi-route submit it also lists candidate next nodes as id and name maps. Fields are
 * plain properties with no checks.
 */
package com.evtetec.wf.autotest.vo;

import java.util.List;
import java.util.Map;

import java.io.Serializable;

/**
 * 自动测试操作的结果：status 为 running、select（需选择下一节点）、end
 */
public class BackVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流程实例ID */
	private String workid;
	/** 是否成功 */
	private boolean success;
	/** 实例状态 */
	private String status;
	/** 提示信息 */
	private String message;
	/** 当前节点 */
	private List<String> nowNodes;
	/** 已完成节点 */
	private List<String> doneNodes;
	/** 可选择的下一节点（id、name） */
	private List<Map<String, String>> nextNodes;
	/** 当前处理人 */
	private List<String> users;

	public String getWorkid() {
		return workid;
	}

	public void setWorkid(String workid) {
		this.workid = workid;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getNowNodes() {
		return nowNodes;
	}

	public void setNowNodes(List<String> nowNodes) {
		this.nowNodes = nowNodes;
	}

	public List<String> getDoneNodes() {
		return doneNodes;
	}

	public void setDoneNodes(List<String> doneNodes) {
		this.doneNodes = doneNodes;
	}

	/**
	 * Set only when submit finds several targets; null in every other result.
	 */
	public List<Map<String, String>> getNextNodes() {
		return nextNodes;
	}

	public void setNextNodes(List<Map<String, String>> nextNodes) {
		this.nextNodes = nextNodes;
	}

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
