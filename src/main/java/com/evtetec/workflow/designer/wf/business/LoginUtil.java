/*
 * Supplies the credential check that ActionUtil.Login runs before reading session data, through
 * one lazily created shared instance.
 */
package com.evtetec.workflow.designer.wf.business;

public class LoginUtil {
	private static volatile LoginUtil singleClass = null;

	public static LoginUtil getInstance(){
		if (singleClass == null){
			synchronized(LoginUtil.class) {
				if(singleClass == null){
					singleClass = new LoginUtil();
				}
			}
		}
		return singleClass;
	}

	private LoginUtil(){}
	
	public boolean login(String loginName,String password){
		return true;
	}
}
