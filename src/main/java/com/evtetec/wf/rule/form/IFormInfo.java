/*
 * Declares what PluginsUtil.getFormInfo looks up in the Spring context: the form list and the
 * fields and actions of given forms.
 */
package com.evtetec.wf.rule.form;

import java.util.List;

/**
 * 表单产品：表单列表与表单的字段、按钮
 */
public interface IFormInfo {

	List<FormInfo> loadFormList(String dbIdentifier);

	String getFiledAndActionByFormId(List<String> formids, String dbIdentifier);
}
