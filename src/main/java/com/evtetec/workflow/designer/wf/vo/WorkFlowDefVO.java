/*
 * Holds one entry of the designer's flow definition list: the id, flowid, flowname, type, typename
 * and version columns that DBFlow also has, without the XML, active flag and audit fields.
 */
package com.evtetec.workflow.designer.wf.vo;

import java.io.Serializable;

/**
 * 设计器的流程定义列表项
 */
public class WorkFlowDefVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String flowid;
	private String flowname;
	private String type;
	private String typename;
	private int version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlowid() {
		return flowid;
	}

	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}

	public String getFlowname() {
		return flowname;
	}

	public void setFlowname(String flowname) {
		this.flowname = flowname;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
