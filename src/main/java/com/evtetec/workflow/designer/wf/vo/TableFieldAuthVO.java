/*
 * Holds one form field permission entry mapped to TW_HZ_FORM_FIELDAUTH. It records the entry id,
 * the form and table, a name and code for the permission entry, four field strings named for edit,
 * check, read and hidden, and authflag. Every value is a String, and this class defines no format
 * for the field strings.
 */
package com.evtetec.workflow.designer.wf.vo;

import java.io.Serializable;

/**
 * 表单字段权限（TW_HZ_FORM_FIELDAUTH）
 */
public class TableFieldAuthVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String formid;
	private String authName;
	private String authCode;
	private String tableid;
	private String editfield;
	private String checkfield;
	private String readfield;
	private String hiddenfield;
	private String authflag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFormid() {
		return formid;
	}

	public void setFormid(String formid) {
		this.formid = formid;
	}

	public String getAuthName() {
		return authName;
	}

	public void setAuthName(String authName) {
		this.authName = authName;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public String getTableid() {
		return tableid;
	}

	public void setTableid(String tableid) {
		this.tableid = tableid;
	}

	public String getEditfield() {
		return editfield;
	}

	public void setEditfield(String editfield) {
		this.editfield = editfield;
	}

	public String getCheckfield() {
		return checkfield;
	}

	public void setCheckfield(String checkfield) {
		this.checkfield = checkfield;
	}

	public String getReadfield() {
		return readfield;
	}

	public void setReadfield(String readfield) {
		this.readfield = readfield;
	}

	public String getHiddenfield() {
		return hiddenfield;
	}

	public void setHiddenfield(String hiddenfield) {
		this.hiddenfield = hiddenfield;
	}

	public String getAuthflag() {
		return authflag;
	}

	public void setAuthflag(String authflag) {
		this.authflag = authflag;
	}
}
