/*
 * Holds one row of TW_HZ_FLOW_DEF, filled by FlowDBUtil's SELECT and read field by field for its
 * INSERT. Each stored version is a separate row: id is the row key, flowid groups the versions of
 * one flow, and xml holds the definition text. flowXML is transient, so serialization skips it,
 * and no SQL shown reads or writes it.
 */
package com.evtetec.wf.entity.db;

import com.evtetec.wf.definition.tools.HZElement;

import java.io.Serializable;

/**
 * 流程定义（TW_HZ_FLOW_DEF）
 */
public class DBFlow implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row key; saveFlow deletes the row with this id before inserting, so reusing an id replaces
	 * that version.
	 */
	private String id;
	private String flowid;
	private String flowname;
	private String type;
	private String typename;
	/**
	 * getMaxVerFlow compares this with MAX(VERSION) to find the newest; getFlowByVer matches it
	 * exactly.
	 */
	private int version;
	private int active;
	private String created;
	private String creator;
	private String modified;
	private String modificator;
	/**
	 * Full definition text that FlowDefinitionUtil.getFlow parses into XMLFlowInfo.
	 */
	private String xml;
	/** 解析后的流程XML（不保存） */
	private transient HZElement flowXML;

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

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getModified() {
		return modified;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getModificator() {
		return modificator;
	}

	public void setModificator(String modificator) {
		this.modificator = modificator;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}

	public HZElement getFlowXML() {
		return flowXML;
	}

	public void setFlowXML(HZElement flowXML) {
		this.flowXML = flowXML;
	}
}
