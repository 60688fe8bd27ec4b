/*
 * Carries a flow node's id and name together with sumnum, the number of instances counted at that
 * node.
 */
package com.evtetec.workflow.designer.wf.vo;

import java.io.Serializable;

/**
 * 流程节点上的实例数
 */
public class InstanceNumVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeid;
	private String nodename;
	/**
	 * An int, so an unset count reads as 0.
	 */
	private int sumnum;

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

	public int getSumnum() {
		return sumnum;
	}

	public void setSumnum(int sumnum) {
		this.sumnum = sumnum;
	}
}
