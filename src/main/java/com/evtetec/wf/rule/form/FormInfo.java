/*
 * Holds a form's id and name, the element type of IFormInfo.loadFormList.
 */
package com.evtetec.wf.rule.form;

import java.io.Serializable;

/**
 * 表单产品中的表单
 */
public class FormInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
