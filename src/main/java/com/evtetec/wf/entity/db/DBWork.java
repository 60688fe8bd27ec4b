/*
 * Carries the instance values that XmlDBUtil.saveWorkXmlForSwf writes to TW_HZ_INSTANCE: workxml,
 * flowname and flowver are the SET values, and id selects the row.
 */
package com.evtetec.wf.entity.db;

import java.io.Serializable;

/**
 * 流程实例（TW_HZ_INSTANCE）的XML
 */
public class DBWork implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String flowname;
	/**
	 * An int bound to FLOWVER, matching the int version of DBFlow.
	 */
	private int flowver;
	private String workxml;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public int getFlowver() {
		return flowver;
	}

	public void setFlowver(int flowver) {
		this.flowver = flowver;
	}

	public String getWorkxml() {
		return workxml;
	}

	public void setWorkxml(String workxml) {
		this.workxml = workxml;
	}
}
