package com.evtetec.stubs;

import com.evtetec.wf.expand.impl.IOrganizationInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * 组织机构目录的替身（stand-in for the organisation directory, an outside system）：
 * 名称取自 stubs/organization.properties，数据中没有的ID以ID本身作为名称。
 */
@Component
public class OrganizationStub implements IOrganizationInterface {

	private final Properties data = StubData.load("organization.properties");

	private List<Map<String, String>> find(String type, String nameKey, String[] ids) {
		List<Map<String, String>> list = new ArrayList<>();
		for (String id : ids) {
			if (id != null && !id.isEmpty()) {
				Map<String, String> item = new LinkedHashMap<>();
				item.put("id", id);
				item.put(nameKey, data.getProperty(type + "." + id, id));
				list.add(item);
			}
		}
		return list;
	}

	@Override
	public List<Map<String, String>> getUserByIDs(String[] ids, String dbIdentifier) {
		return find("user", "name", ids);
	}

	@Override
	public List<Map<String, String>> getDeptsByIDs(String[] ids, String dbIdentifier) {
		return find("dept", "dept_name", ids);
	}

	@Override
	public List<Map<String, String>> getGroupByIDs(String[] ids, String dbIdentifier) {
		return find("group", "group_name", ids);
	}

	@Override
	public List<Map<String, String>> getPositionByIDs(String[] ids, String dbIdentifier) {
		return find("position", "position_name", ids);
	}
}
