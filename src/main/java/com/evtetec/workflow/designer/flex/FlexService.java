/*
 * Exposes identifier generation and login checks by delegating each call to the shared ActionUtil
 * instance, while getOrgName answers with an empty string without consulting it.
 */
package com.evtetec.workflow.designer.flex;

import com.evtetec.workflow.designer.wf.business.ActionUtil;

import java.util.List;

public class FlexService {

	public String getUUID() {
		return ActionUtil.getInstance().getUUID();
	}

	public String[] getUNID() {
		return ActionUtil.getInstance().getUNID();
	}

	public java.util.List checkLogin() {
		return ActionUtil.getInstance().checkLogin();
	}

	public java.util.List Login(String loginname, String password) {
		return ActionUtil.getInstance().Login(loginname, password);
	}
	public String getOrgName() {
		return "";
	}

}
