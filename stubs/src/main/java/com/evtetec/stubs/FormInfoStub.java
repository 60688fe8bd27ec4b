package com.evtetec.stubs;

import com.alibaba.fastjson.JSON;
import com.evtetec.wf.rule.form.FormInfo;
import com.evtetec.wf.rule.form.IFormInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import org.springframework.stereotype.Component;

/**
 * 表单产品的替身（stand-in for the form product, an outside system）：
 * 表单、字段与按钮取自 stubs/forms.properties。
 */
@Component
public class FormInfoStub implements IFormInfo {

	private final Properties data = StubData.load("forms.properties");

	@Override
	public List<FormInfo> loadFormList(String dbIdentifier) {
		List<FormInfo> forms = new ArrayList<>();
		for (String key : new TreeSet<>(data.stringPropertyNames())) {
			String id = key.substring("form.".length());
			if (!id.contains(".")) {
				FormInfo form = new FormInfo();
				form.setId(id);
				form.setName(data.getProperty(key));
				forms.add(form);
			}
		}
		return forms;
	}

	/**
	 * 表单的字段与按钮：{表单ID: {fields: [...], actions: [...]}}
	 */
	@Override
	public String getFiledAndActionByFormId(List<String> formids, String dbIdentifier) {
		Map<String, Object> result = new LinkedHashMap<>();
		for (String formid : formids) {
			if (data.containsKey("form." + formid)) {
				Map<String, Object> form = new LinkedHashMap<>();
				form.put("fields", Arrays.asList(data.getProperty("form." + formid + ".fields", "").split(",")));
				form.put("actions", Arrays.asList(data.getProperty("form." + formid + ".actions", "").split(",")));
				result.put(formid, form);
			}
		}
		return JSON.toJSONString(result);
	}
}
