/*
 * Serves the flow designer's remote calls. It reads and saves flow definitions and running
 * instances as XML, manages node modules, lists form field authorities and cached data, and drives
 * test runs of instances. Most methods are thin delegations to XMLFlowUtil, FlowDBUtil, XmlDBUtil,
 * AutoTestMain, MemCacheUtil or XMLFlowFormUtil, and they pass through a tenant code and a
 * database identifier. Several methods take a positional List from the client instead of named
 * arguments, so the index of each element is part of the contract. XML that is inspected here is
 * parsed through parseRootElement, which refuses DOCTYPE declarations.
 */
package com.evtetec.workflow.designer.wf;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.autotest.AutoTestMain;
import com.evtetec.wf.autotest.vo.BackVo;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.definition.FlowDBUtil;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.XmlDBUtil;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.tools.HZElement;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.rule.form.FormInfo;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.wf.tools.StringUtil;
import com.evtetec.workflow.designer.flex.FlexService;
import com.evtetec.workflow.designer.wf.business.FileUtil;
import com.evtetec.workflow.designer.wf.vo.InstanceNumVO;
import com.evtetec.workflow.designer.wf.vo.TableFieldAuthVO;
import com.evtetec.workflow.designer.wf.vo.WorkFlowDefVO;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Inherits the UUID, UNID and login calls of FlexService, so those are reachable through the same
 * object as the designer operations.
 */
public class WorkFlow extends FlexService {

	/**
	 * 获取流程定义列表
	 * 
	 * @param tenantCode
	 *            租户码
	 * @param dbIdentifier
	 *            数据库类型
	 * @return 返回流程定义列表
	 */
	public List getFlowList(String tenantCode, String userId, String dbIdentifier) {
		return XMLFlowUtil.getFlowDesignList(tenantCode, userId, dbIdentifier);
	}

	/**
	 * 获取流程定义
	 * 
	 * @param para
	 *            获取流程方式和条件
	 * @param identifier
	 *            数据库类型
	 * @return 返回流程定义
	 */
	public String getXMLFlow(List<?> para, String identifier) {
		// para holds the flow id at index 0 and an optional version at index 1; an empty list
		// throws IndexOutOfBoundsException here.
		String flowid = (String) para.get(0);
		String ver = para.size() > 1 ? (String) para.get(1) : null;
		String flowXML = "";
		// Example: ["f1","2"] loads version 2 of f1, ["f1"] loads its highest stored version, and
		// a null id or a flow that is not found yields an empty string.
		if (flowid != null && ver != null) {
			DBFlow xFlow = FlowDBUtil.getFlowByVer(flowid, ver, identifier);
			if (xFlow != null) {
				flowXML = xFlow.getXml();
			}
		} else if (flowid != null) {
			DBFlow xFlow = FlowDBUtil.getMaxVerFlow(flowid, identifier);
			if (xFlow != null) {
				flowXML = xFlow.getXml();
			}
		} else {
			flowXML = "";
		}
		return flowXML;
	}

	/**
	 * 根据id获取流程定义的cnname。
	 * 
	 * @param para
	 *            包含id的list
	 * @param dbIdentifier
	 * @param tenantCode
	 * @return
	 */
	public List getCnName(List para, String dbIdentifier, String tenantCode) {
		// The semicolon is handed to XMLFlowUtil as the separator argument for every lookup.
		return getCnName(para, dbIdentifier, tenantCode, ";");
	}

	/**
	 * Expects at least five ids in para; fewer entries throw IndexOutOfBoundsException, and any
	 * entries after index 4 are ignored.
	 */
	public List getCnName(List para, String dbIdentifier, String tenantCode, String splitChar) {
		List back = new ArrayList(4);
		// Entry i is resolved with type code i+1, so the five results come back in the same order
		// as the five ids.
		back.add(XMLFlowUtil.getCNNameByID((String) para.get(0), 1, dbIdentifier, tenantCode, splitChar));
		back.add(XMLFlowUtil.getCNNameByID((String) para.get(1), 2, dbIdentifier, tenantCode, splitChar));
		back.add(XMLFlowUtil.getCNNameByID((String) para.get(2), 3, dbIdentifier, tenantCode, splitChar));
		back.add(XMLFlowUtil.getCNNameByID((String) para.get(3), 4, dbIdentifier, tenantCode, splitChar));
		back.add(XMLFlowUtil.getCNNameByID((String) para.get(4), 5, dbIdentifier, tenantCode, splitChar));
		return back;
	}

	/**
	 * 保存流程定义
	 * 
	 * @param para
	 *            保存条件
	 * @param tenantCode
	 *            租户码
	 * @param dbIdentifier
	 *            数据库类型
	 * @return 返回保存流程定义的ID
	 */
	public String saveFlow(java.util.List para, String tenantCode, String dbIdentifier) {
		// para is positional: 0 is the save flag, 1 is the flow XML text and 2 is the vendor id.
		String saveFlag = (String) para.get(0);
		HZElement workXML = XMLParseUtil.convertStringToXML((String) para.get(1));
		String vendorid = (String) para.get(2);
		String rs = "";
		// Any failure while saving is printed and reaches the caller as an empty string rather
		// than an exception.
		try {
			rs = XMLFlowUtil.saveFlow(workXML, saveFlag, vendorid, tenantCode, dbIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * The name, the prefix and the module XML go straight to XMLFlowUtil; nothing is parsed or
	 * checked here.
	 */
	public String saveNodeModule(String name, String fix, String xml, String dbIdentifier) {
		return XMLFlowUtil.saveNodeModule(name, fix, xml, dbIdentifier);
	}

	public java.util.List<Map<String, Object>> getNodeModuleList(String nodeidfix, String dbIdentifier) {
		return XMLFlowUtil.getNodeModuleList(nodeidfix, dbIdentifier);
	}

	public boolean delNodeModule(String id, String dbIdentifier) {
		return XMLFlowUtil.delNodeModule(id, dbIdentifier);
	}

	public String deleteFlow(String flowid, String dbIdentifier, String tenantCode) {
		// A null version definition is passed on, so XMLFlowUtil alone decides what a delete
		// without a version covers.
		return deleteFlow(flowid, null, dbIdentifier, tenantCode);
	}

	/**
	 * 删除流程
	 * 
	 * @param flowid
	 *            流程id
	 * @param variable
	 *            流程版本定义
	 * @param dbIdentifier
	 *            数据库类型
	 * @param tenantCode
	 *            租户码
	 * @return 返回删除id
	 */
	public String deleteFlow(String flowid, String variable, String dbIdentifier, String tenantCode) {
		return XMLFlowUtil.deleteFlow(flowid, variable, dbIdentifier, tenantCode);
	}

	public String getMapXMLString(String workid, String flowid, String version, String tenentcode, String identifier) {
		String rs = "";
		try {
			// A non-empty instance id takes precedence: the stored instance map is returned, and
			// flowid and version are ignored.
			if (workid != null && workid.length() > 0) {
				rs = XmlDBUtil.getMapXMLString(workid, tenentcode, identifier);
			} else if (flowid != null && flowid.length() > 0) {
				// The two empty constructor arguments are only needed to obtain a
				// FlowDefinitionUtil that can look up a definition.
				FlowDefinitionUtil flow = new FlowDefinitionUtil("", "");
				XMLFlowInfo f = flow.getFlow(flowid, version, identifier);
				// A bare definition has its map XML wrapped in a FlowMap document whose Map lists
				// no NowNodes and no DoneNodes.
				rs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FlowMap>" + f.getMapXML()
						+ "<Map><NowNodes/><DoneNodes/></Map></FlowMap>";
			}
		} catch (Exception e) {
			// Failures are printed and give an empty string; this includes a null flow from
			// getFlow, which fails on getMapXML. If both ids are empty, the result is also empty.
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * 测试 启动流程实例
	 * 
	 * @param flowid
	 *            流程id
	 * @param userid
	 *            用户id
	 * @param tenantid
	 *            租户id
	 * @param identifier
	 * @return
	 */
	public BackVo test_StartInstance(String flowid, String userid, String tenantid, String identifier) {
		// This overload leaves the save-to-database choice to AutoTestMain; the overload below
		// passes it explicitly. Both return AutoTestMain's BackVo unchanged.
		return AutoTestMain.getInstance().startInstance(flowid, userid, tenantid, identifier);
	}

	/**
	 * 测试 启动流程实例
	 * 
	 * @param flowid
	 *            流程id
	 * @param userid
	 *            用户id
	 * @param saveToDB
	 *            是否保存到数据库
	 * @param tenantid
	 *            租户id
	 * @param identifier
	 * @return
	 */
	public BackVo test_StartInstance(String flowid, String userid, boolean saveToDB, String tenantid, String identifier) {
		return AutoTestMain.getInstance().startInstance(flowid, userid, saveToDB, tenantid, identifier);
	}

	/**
	 * 测试 流程提交
	 * 
	 * @param workid
	 *            工作id
	 * @param nodeid
	 *            结点id
	 * @return
	 */
	public BackVo test_Submit(String workid, String nodeid) {
		return AutoTestMain.getInstance().submit(workid, nodeid);
	}

	/**
	 * 测试 流程继续提交
	 * 
	 * @param workid
	 *            工作id
	 * @param selectNodeids
	 *            结点id
	 * @param selectUserids
	 *            用户id
	 * @return
	 */
	public BackVo test_SubmitContinue(String workid, String selectNodeids, String selectUserids) {
		return AutoTestMain.getInstance().submitContinue(workid, selectNodeids, selectUserids);
	}

	/**
	 * 测试 签收
	 * 
	 * @param workid
	 *            工作id
	 * @param userid
	 *            用户id
	 * @return
	 */
	public BackVo test_Claim(String workid, String userid) {
		return AutoTestMain.getInstance().claim(workid, userid);
	}

	/**
	 * 测试 清理map
	 * 
	 * @param workid
	 *            工作id
	 */
	public void clearFromMap(String workid) {
		AutoTestMain.getInstance().clearFromMap(workid);
	}

	/**
	 * 测试 XML编码转换
	 * 
	 * @param str
	 * @return
	 */
	public String XMLencode(String str) {
		return StringUtil.encode(str);
	}

	public java.util.List<InstanceNumVO> getFlowInstanceNum(String flowid, String identifier) {
		// Counts, for each node, the track rows of every instance that belongs to the given flow.
		// Only the second literal is upper-cased, because the method call binds before the
		// concatenation. The lower-case keywords in the first part do not change the query, since
		// SQL keywords are case-insensitive.
		String sql = "SELECT NODEID,NODENAME,count(nodeid) as SUMNUM "
				+ " from tw_hz_track a,tw_hz_instance b where a.workid=b.id and flowid=? group by nodeid,NODENAME"
						.toUpperCase();
		java.util.List<Object> para = new ArrayList<Object>(1);
		para.add(flowid);
		return AccessUtil.getInstance().getMultiObject(sql, para, InstanceNumVO.class, identifier);
	}

	/**
	 * 检查流程ID是否使用
	 * 
	 * @param flowid
	 * @param identifier
	 * @return 使用数目
	 */
	public String checkFlowID(String flowid, String identifier) {
		// The count comes back as text, for example "0" when no stored definition uses the id.
		return String.valueOf(XMLFlowUtil.checkFlowIDNum(flowid, identifier));
	}

	/**
	 * 获取流程XML
	 * 
	 * @param flowid
	 * @param identifier
	 * @return
	 */
	public String getExportFlow(String flowid, String identifier) {
		// Always exports the highest stored version; an empty string is returned when the flow has
		// none.
		DBFlow xFlow = FlowDBUtil.getMaxVerFlow(flowid, identifier);
		String flowXML = "";
		if (xFlow != null) {
			flowXML = xFlow.getXml();
		}
		return flowXML;
	}

	/**
	 * 获取流程列表
	 * 
	 * @param userids
	 * @param identifier
	 * @return 流程列表，流程分类列表。
	 */
	public java.util.List<java.util.List<Map<String, Object>>> getAllFlowList(String userids, String identifier) {
		// Index 0 of the result holds the flows and index 1 holds the categories, both read for
		// the same user ids.
		java.util.List<Map<String, Object>> flowlist = XMLFlowUtil.getAllFlowMap(userids, identifier);
		java.util.List<Map<String, Object>> catlist = XMLFlowUtil.getFlowCatMap(userids, identifier);
		java.util.List<java.util.List<Map<String, Object>>> back = new ArrayList<java.util.List<Map<String, Object>>>(2);
		back.add(flowlist);
		back.add(catlist);
		return back;
	}

	public java.util.List<?> getFileList(String path) {
		return FileUtil.getInstance().getFileList(path);
	}

	/**
	 * 获取流程实例XML。para： 0：流程实例Id。
	 * 
	 * @param para
	 * @param identifier
	 * @return
	 */
	public String getXMLWork(java.util.List para, String identifier) {
		return getXMLWork(para, null, identifier);
	}

	public String getXMLWork(java.util.List para, String tenantid, String identifier) {
		// Only index 0 of para, the instance id, is read; other entries are ignored.
		String workid = (String) para.get(0);
		return XmlDBUtil.getWorkXmlByIdForSwf(workid, tenantid, identifier);
	}

	/**
	 * 保存流程实例。
	 * 
	 * @param para
	 *            0：保存标志 1：XML 2：work id
	 * @param tenantCode
	 * @param identifier
	 * @return
	 */
	public String saveWork(java.util.List para, String tenantCode, String identifier) {
		// para is positional: 0 is the save flag, 1 is the instance XML and 2 is the work id.
		// Unlike saveFlow, exceptions from parsing or saving propagate to the caller.
		String saveFlag = (String) para.get(0);
		HZElement workXML = XMLParseUtil.convertStringToXML((String) para.get(1));
		String workid = (String) para.get(2);
		return XMLFlowUtil.saveWork(workXML, saveFlag, workid, tenantCode, identifier);
	}

	/**
	 * 流程图格式校验。
	 * 
	 * @param xml
	 * @param identifier
	 * @return
	 */
	public java.util.List<java.util.List<String>> checkXMLFlow(String xml, String identifier) {
		return XMLFlowUtil.checkXMLFlow(xml, identifier);
	}

	/**
	 * 根据流程id 获取 流程变量
	 * 
	 * @param flowid
	 * @param identifier
	 * @return
	 */
	public java.util.List<java.util.List<String>> getFlowVars(String flowid, String identifier) {
		java.util.List<java.util.List<String>> rs = new ArrayList<java.util.List<String>>(2);
		java.util.List para = new ArrayList(2);
		para.add(flowid);
		// Calls getXMLFlow with only a flow id, so the variables come from the highest stored
		// version of the definition.
		String xml = this.getXMLFlow(para, identifier);
		// Returns null rather than an empty list when no definition is found or its XML cannot be
		// parsed, so callers can tell these cases apart from a flow that has no variables.
		if ("".equals(xml)) {
			return null;
		}
		Element workXML = null;
		try {
			workXML = parseRootElement(xml);
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (workXML == null) {
			return null;
		}
		// Each child of TypeDeclarations/Vars becomes a pair [name, id], in document order.
		java.util.List<Element> elementNodes = workXML.selectNodes("TypeDeclarations/Vars/*");
		Iterator<Element> iter = elementNodes.iterator();
		Element elementNode;
		while (iter.hasNext()) {
			java.util.List<String> temp = new ArrayList<String>(2);
			elementNode = iter.next();
			// A variable element without a name or id attribute makes attribute(...) return null,
			// and the call then throws NullPointerException.
			temp.add(elementNode.attribute("name").getStringValue());
			temp.add(elementNode.attribute("id").getStringValue());
			rs.add(temp);
		}
		return rs;
	}

	/**
	 * 解析XML字符串并返回根元素，禁止DOCTYPE声明。
	 */
	private static Element parseRootElement(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		// With DOCTYPE refused, the parser never resolves external entities or expands declared
		// ones; a document that has a DOCTYPE fails to parse instead.
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return reader.read(new StringReader(xml)).getRootElement();
	}

	/**
	 * 根据流程实例ID获取流程历史记录
	 * 
	 * @param workid
	 * @param identifier
	 * @return
	 */
	public java.util.List<DBLog> getFolwHistoryList(String workid, String identifier) {
		// A workflow operator is fetched from the factory on each call, and the history for the
		// given instance id is read through it.
		IWorkflowOperator wo = WorkflowFactory.getWorkFlowOperator();
		return wo.getHistory(workid, identifier);
	}

	/**
	 * 获取子流程信息
	 * 
	 * @param parentworkid
	 * @param identifier
	 * @return
	 */
	public java.util.List getSubFolwList(String parentworkid, String identifier) {
		return getSubFolwList(parentworkid, null, identifier);
	}

	public java.util.List getSubFolwList(String parentworkid, String tenantid, String identifier) {
		java.util.List list = new ArrayList(2);
		String xml = XmlDBUtil.getWorkXmlByIdForSwf(parentworkid, tenantid, identifier);
		Element workXML = null;
		try {
			workXML = parseRootElement(xml);
		} catch (DocumentException de) {
			de.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (workXML == null) {
			// 实例XML不存在或不能解析时没有子流程
			return list;
		}
		// Each node of the parent instance is visited in document order, and each sub-flow
		// declared under SubFlow/Flow is matched against recorded runs.
		java.util.List<Element> elementNodes = workXML.selectNodes("WorkflowProcesses/WorkflowProcess");
		Iterator<Element> iter = elementNodes.iterator();
		Element elementNode;
		Iterator<Element> nodeSubFlowList;
		while (iter.hasNext()) {
			elementNode = iter.next();
			// A node without an ID or Name attribute throws NullPointerException here. The
			// sub-flow ID and Name below use attributeValue instead, so a missing one becomes
			// null.
			String parentnodeid = elementNode.attribute("ID").getStringValue();
			String parentnodename = elementNode.attribute("Name").getStringValue();
			nodeSubFlowList = elementNode.selectNodes("SubFlow/Flow").iterator();
			Element tmp;
			while (nodeSubFlowList.hasNext()) {
				tmp = nodeSubFlowList.next();
				String flowid = tmp.attributeValue("ID");
				String flowname = tmp.attributeValue("Name");
				// Sub-flow runs are looked up through the caller's identifier, meaning the same
				// database as the parent instance.
				String flowidentifier = identifier;
				// Joins instances to the sub-flow link table to find runs started from this parent
				// work, node and sub-flow. The column order id, title, start time is what the map
				// entries below read by index.
				String sql = "SELECT T.ID,T.TITLE,T.STARTTIME FROM TW_HZ_INSTANCE T,TWR_HZ_SUBFLOW T2 WHERE T.ID=T2.SUBWORKID AND T2.WORKID=? AND T2.NODEID=? AND T2.SUBFLOWID=?";
				java.util.List<String> para = new ArrayList<String>();
				para.add(parentworkid);
				para.add(parentnodeid);
				para.add(flowid);
				java.util.List<java.util.List<Object>> sqlList = AccessUtil.getInstance().getMultiList(sql, para,
						flowidentifier);
				// Example: a node declaring two sub-flows, one run twice and one never run, yields
				// three maps. Two have status true and carry the run's values; one has status
				// false with empty workid, title and starttime.
				if (sqlList == null || sqlList.isEmpty()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parentnodeid", parentnodeid);
					map.put("parentnodename", parentnodename);
					map.put("flowidentifier", flowidentifier);
					map.put("flowid", flowid);
					map.put("flowname", flowname);
					map.put("workid", "");
					map.put("title", "");
					map.put("starttime", "");
					map.put("status", false);
					list.add(map);
					continue;
				}
				java.util.List<Object> tmpList;
				for (int i = 0, j = sqlList.size(); i < j; i++) {
					tmpList = sqlList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("parentnodeid", parentnodeid);
					map.put("parentnodename", parentnodename);
					map.put("flowidentifier", flowidentifier);
					map.put("flowid", flowid);
					map.put("flowname", flowname);
					map.put("workid", tmpList.get(0));
					map.put("title", tmpList.get(1));
					map.put("starttime", tmpList.get(2));
					map.put("status", true);
					list.add(map);
				}
			}
		}
		return list;
	}

	public java.util.List<WorkFlowDefVO> getModeNameList(String dbIdentifier) {
		// Collects distinct type names across all stored definitions.
		String sql = "SELECT DISTINCT TYPENAME FROM TW_HZ_FLOW_DEF";
		java.util.List<WorkFlowDefVO> lst = AccessUtil.getInstance().getMultiObject(sql, null, WorkFlowDefVO.class,
				dbIdentifier);
		// Returns null when the query gives no rows, but an empty list when every row has a null
		// or empty type name; callers must handle both.
		if (lst != null && !lst.isEmpty()) {
			java.util.List<WorkFlowDefVO> result = new ArrayList<WorkFlowDefVO>();
			for (WorkFlowDefVO vo : lst) {
				if (vo.getTypename() != null && !vo.getTypename().equals("")) {
					result.add(vo);
				}
			}
			return result;
		} else {
			return null;
		}
	}

	public java.util.List<Object> loadMemData(String tenantid) {
		// Null and empty tenant ids are treated alike and use the tenant-less load.
		if (tenantid == null || "".equals(tenantid)) {
			return MemCacheUtil.loadMemData();
		} else {
			return MemCacheUtil.loadMemData(tenantid);
		}
	}

	public boolean removeByWorkidsForFlex(String workids) {
		// Reports true whenever the cache call returns normally, because its outcome is not
		// inspected; an exception from it still propagates.
		MemCacheUtil.removeByWorkidsForFlex(workids);
		return true;
	}

	/**
	 * 加载表单列表
	 * 
	 * @param identifier
	 *            数据库标识符
	 * @return 表单列表
	 */
	public java.util.List<FormInfo> loadFormList(String identifier) {
		return XMLFlowFormUtil.getInstance().loadFormList(identifier);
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
		return XMLFlowFormUtil.getInstance().getFiledAndActionByFormId(formidLst, identifier);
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
		return XMLFlowFormUtil.getInstance().getFieldAuthById(authId, identifier);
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
	public java.util.List<java.util.List<TableFieldAuthVO>> getAllFieldAuthsByFormid(java.util.List forms,
			String identifier) {
		return XMLFlowFormUtil.getInstance().getAllFieldAuthsByFormid(forms, identifier);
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
		// Only the duplicate check uses the trimmed name, while the record is saved with the name
		// as sent. A null name throws NullPointerException here.
		boolean isRepeat = XMLFlowFormUtil.getInstance().validFormFieldsAuthRepeat(vo.getAuthName().trim(),
				vo.getFormid(), vo.getId(), dbIdentifier);
		// A repeat means another record of the same form, with a different id, already has this
		// name.
		if (isRepeat) {
			// Callers get this marker text in place of an id, so they must compare against it
			// before treating the result as a record id.
			return "saveFormFieldsAuthRepeat";
		} else {
			return XMLFlowFormUtil.getInstance().saveFormFieldDefineInfo(vo, dbIdentifier);
		}
	}
}
