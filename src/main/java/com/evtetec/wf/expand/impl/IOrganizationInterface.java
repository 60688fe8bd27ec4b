package com.evtetec.wf.expand.impl;

import java.util.List;
import java.util.Map;

/**
 * 组织机构：按ID取用户、部门、群组、岗位（每项含 id 与名称），返回的列表可修改
 */
public interface IOrganizationInterface {

	/** 用户：id, name */
	List<Map<String, String>> getUserByIDs(String[] ids, String dbIdentifier);

	/** 部门：id, dept_name */
	List<Map<String, String>> getDeptsByIDs(String[] ids, String dbIdentifier);

	/** 群组：id, group_name */
	List<Map<String, String>> getGroupByIDs(String[] ids, String dbIdentifier);

	/** 岗位：id, position_name */
	List<Map<String, String>> getPositionByIDs(String[] ids, String dbIdentifier);
}
