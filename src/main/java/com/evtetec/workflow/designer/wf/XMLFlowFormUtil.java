/*
 * Reads and writes form field authority records in a single table, and forwards form listing and
 * field/action lookups to the form plugin interface. A lazily created singleton keeps the
 * IFormInfo that PluginsUtil supplies at creation, so every later call uses that same plugin.
 * Listing methods place two built-in choices, all-editable and all-read-only, ahead of the stored
 * records. Saving hands a delete and an insert for the same record to executeMultiUpdate together.
 */
package com.evtetec.workflow.designer.wf;

import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.plugins.PluginsUtil;
import com.evtetec.wf.rule.form.FormInfo;
import com.evtetec.wf.rule.form.IFormInfo;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.workflow.designer.wf.vo.TableFieldAuthVO;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XMLFlowFormUtil {

	/**
	 * volatile makes the instance published at the end of the double-checked lock in getInstance
	 * visible to other threads only after its form field is set.
	 */
	private static volatile XMLFlowFormUtil singleClass = null;

	/**
	 * Plugin interface assigned once in getInstance, and used only by loadFormList and
	 * getFiledAndActionByFormId.
	 */
	IFormInfo form;

	public static XMLFlowFormUtil getInstance() {
		if (singleClass == null) {
			synchronized (XMLFlowFormUtil.class) {
				if (singleClass == null) {
					// 设置表单接口后再发布实例
					XMLFlowFormUtil instance = new XMLFlowFormUtil();
					instance.form = PluginsUtil.getSingleInstance().getFormInfo();
					singleClass = instance;
				}
			}
		}
		return singleClass;
	}

	private XMLFlowFormUtil() {
	}

	private final String Table_FieldAuth = "TW_HZ_FORM_FIELDAUTH";

	/**
	 * 加载表单列表
	 * 
	 * @param identifier
	 *            数据库标识符
	 * @return 表单列表
	 */
	public java.util.List<FormInfo> loadFormList(String identifier) {
		java.util.List<FormInfo> result;
		try {
			result = form.loadFormList(identifier);
		} catch (Exception e) {
			// Plugin failures become null here, whereas getFiledAndActionByFormId turns them into
			// an empty string.
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 根据表单ID获取授权对象
	 * 
	 * @param formidLst
	 *            表单ID
	 * @param identifier
	 *            数据库标识符
	 * @return 授权对象字符串
	 */
	public String getFiledAndActionByFormId(java.util.List<String> formidLst, String identifier) {
		String result;
		try {
			result = form.getFiledAndActionByFormId(formidLst, identifier);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	/**
	 * 根据表单权限ID，获取表单权限详细
	 * 
	 * @param authId
	 *            表单权限ID
	 * @param identifier
	 *            数据库标识符
	 * @return 表单权限对象
	 */
	public TableFieldAuthVO getFieldAuthById(String authId, String identifier) {
		// Selects every column, so the row's columns are mapped onto TableFieldAuthVO by
		// AccessUtil.
		String sql = "SELECT * FROM " + Table_FieldAuth + " WHERE ID=? ";
		java.util.List<Object> para = new ArrayList<Object>(1);
		para.add(authId);
		return AccessUtil.getInstance().getSingleObject(sql, para,
				TableFieldAuthVO.class, identifier);
	}

	/**
	 * 获取表单权限列表
	 * 
	 * @param forms
	 *            表单列表
	 * @param identifier
	 *            数据库标识符
	 * @return 表单权限列表
	 */
	public java.util.List<java.util.List<TableFieldAuthVO>> getAllFieldAuthsByFormid(java.util.List<String> forms,
			String identifier) {
		java.util.List<java.util.List<TableFieldAuthVO>> rs = new ArrayList<java.util.List<TableFieldAuthVO>>();
		// Builds one list per form id, in input order. The stored records, sorted by AUTH_NAME,
		// follow two built-in entries: index 0 is alleditable and index 1 is allreadonly. Example:
		// a form with records B and A gives [alleditable, allreadonly, A, B].
		for (int i = 0; i < forms.size(); i++) {
			String formid = forms.get(i);
			// The built-in entries are inserted into this returned list, so it is assumed to be
			// non-null and modifiable.
			java.util.List<TableFieldAuthVO> outFormFieldAuthList = getFormFieldAuthDefineList(formid, identifier);
			TableFieldAuthVO f1 = new TableFieldAuthVO();
			f1.setAuthName("全只读");
			f1.setId("allreadonly");
			f1.setFormid(formid);
			TableFieldAuthVO f2 = new TableFieldAuthVO();
			f2.setAuthName("全编辑");
			f2.setId("alleditable");
			f2.setFormid(formid);
			outFormFieldAuthList.add(0, f2);
			outFormFieldAuthList.add(1, f1);
			rs.add(outFormFieldAuthList);
		}
		return rs;
	}

	/**
	 * 根据表单ID 获取表单权限列表。
	 * 
	 * @param formid
	 *            表单ID
	 * @param dbIdentifier
	 *            数据库标识符
	 * @return 表单权限列表
	 */
	public java.util.List<TableFieldAuthVO> getFormFieldAuthDefineList(String formid, String dbIdentifier) {
		String sql = "SELECT * FROM " + Table_FieldAuth + " WHERE FORMID=? ORDER BY AUTH_NAME";
		java.util.List<String> para = new ArrayList<String>(1);
		para.add(formid);
		return AccessUtil.getInstance().getMultiObject(sql, para,
				TableFieldAuthVO.class, dbIdentifier);
	}

	/**
	 * 判断表单字段权限是否重复
	 * 
	 * @param fieldAuthName
	 *            字段权限名称
	 * @param formid
	 *            表单ID
	 * @param id
	 *            字段权限ID
	 * @param dbIdentifier
	 *            数据库标识符
	 * @return 是否重复
	 */
	public boolean validFormFieldsAuthRepeat(String fieldAuthName, String formid, String id, String dbIdentifier) {
		// ID!=? leaves out the record being edited, so saving a record under its own current name
		// does not count as a repeat.
		String sql = "SELECT ID FROM " + Table_FieldAuth + " WHERE FORMID=? AND AUTH_NAME=? AND ID!=?";
		java.util.List<Object> lstConditions = new ArrayList<Object>();
		lstConditions.add(formid);
		lstConditions.add(fieldAuthName);
		lstConditions.add(id);
		return AccessUtil.getInstance().getRsCount(sql, lstConditions, dbIdentifier) > 0;
	}

	/**
	 * 保存表单权限定义
	 * 
	 * @param vo
	 *            表单权限配置的对象
	 * @param dbIdentifier
	 *            数据库标识符
	 * @return 表单权限ID
	 */
	public String saveFormFieldDefineInfo(TableFieldAuthVO vo, String dbIdentifier) {
		// LinkedHashMap keeps insertion order, so the delete comes before the insert when the
		// entries are iterated, and a record with the same id is replaced rather than duplicated.
		Map<String, java.util.List<Object>> map = new LinkedHashMap<String, java.util.List<Object>>();
		String delSQL = "DELETE FROM " + Table_FieldAuth + " WHERE ID=?";
		java.util.List<Object> delpara = new ArrayList<Object>(1);
		delpara.add(vo.getId());
		map.put(delSQL, delpara);
		String insertSQL = "INSERT INTO " + Table_FieldAuth
				+ "(ID,FORMID,AUTH_NAME,AUTH_CODE,TABLEID,EDITFIELD,CHECKFIELD,READFIELD,HIDDENFIELD,AUTHFLAG) values(?,?,?,?,?,?,?,?,?,?)";
		// The delete parameter was captured before this step, so it still holds the old id while
		// the insert uses the newly generated one.
		if (vo.getId() == null || vo.getId().length() != 32) {
			vo.setId(UUIDFun.getUnid());
		}
		java.util.List<Object> dlst = new ArrayList<Object>();
		dlst.add(vo.getId());
		dlst.add(vo.getFormid());
		dlst.add(vo.getAuthName());
		dlst.add(vo.getAuthCode());
		dlst.add(vo.getTableid());
		dlst.add(vo.getEditfield());
		dlst.add(vo.getCheckfield());
		dlst.add(vo.getReadfield());
		dlst.add(vo.getHiddenfield());
		dlst.add(vo.getAuthflag());
		map.put(insertSQL, dlst);
		// Returns the saved id when executeMultiUpdate reports success, and an empty string
		// otherwise.
		if (AccessUtil.getInstance().executeMultiUpdate(map, dbIdentifier)) {
			return vo.getId();
		}
		return "";
	}
}
