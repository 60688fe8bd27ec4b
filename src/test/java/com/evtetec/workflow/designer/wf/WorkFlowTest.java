/*
 * Drives WorkFlow the way the designer calls it, against the running application and its database.
 * It covers saving and versioning flow definitions, tenant flow grants for save and import, and
 * node modules. It also runs an instance through a branch, then covers in-memory engine data, a
 * timed start job and form field authorizations. Each test instance gets a random flowid, and the
 * BeforeEach grant lets the system tenant save one more flow. Most tests delete the flows they
 * save at the end. Some assertions, such as user and department names and the form list, rely on
 * reference data already present in the database.
 */
package com.evtetec.workflow.designer.wf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.db.Access;
import com.evtetec.task.api.HorizonTaskFactory;
import com.evtetec.wf.autotest.vo.BackVo;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.expand.impl.ITaskInterface;
import com.evtetec.wf.expand.impl.common.AdapterFactory;
import com.evtetec.workflow.designer.wf.business.TransferData;
import com.evtetec.workflow.designer.wf.vo.InstanceNumVO;
import com.evtetec.workflow.designer.wf.vo.TableFieldAuthVO;
import com.evtetec.workflow.designer.wf.vo.WorkFlowDefVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 按设计器的调用方式使用 WorkFlow：流程定义、节点模块、实例、表单权限、内存数据、自动测试
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WorkFlowTest {

	private final WorkFlow workFlow = new WorkFlow();

	/**
	 * JUnit makes a new test instance per method, so each test gets its own flowid.
	 */
	private final String flowid = "leave_" + UUID.randomUUID().toString().substring(0, 8);

	/** 开始 → 部门审批 → (经理审批 | 人事备案) → 结束 */
	static String flowXml(String flowid, String id, String version, String startMode) {
		return "<WorkFlow id=\"" + id + "\" ActiveFlag=\"1\"><TypeDeclarations><FlowID>" + flowid + "</FlowID><FlowName>请假</FlowName>"
				+ "<Version>" + version + "</Version><Created>2024-01-01</Created><Vendor>admin</Vendor><Modified>2024-01-02</Modified>"
				+ "<Update>admin</Update><Type ID=\"t1\">行政</Type><Vars><Var id=\"v1\" name=\"天数\"/></Vars></TypeDeclarations>"
				+ "<WorkflowProcesses><WorkflowProcess ID=\"Start\" Name=\"开始\" Type=\"0\">" + startMode
				+ "<Transitions><ToRouter><Router ID=\"r1\" NodeID=\"N1\"/></ToRouter></Transitions></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"N1\" Name=\"部门审批\" Type=\"1\"><Transitions><ToRouter><Router ID=\"r2\" NodeID=\"N2\"/>"
				+ "<Router ID=\"r3\" NodeID=\"N3\"/></ToRouter></Transitions></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"N2\" Name=\"经理审批\" Type=\"1\"><Transitions><ToRouter><Router ID=\"r4\" NodeID=\"End\"/></ToRouter>"
				+ "</Transitions><SubFlow><Flow ID=\"sub1\" Name=\"子流程\"/></SubFlow></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"N3\" Name=\"人事备案\" Type=\"1\"><Transitions><ToRouter><Router ID=\"r5\" NodeID=\"End\"/></ToRouter>"
				+ "</Transitions></WorkflowProcess><WorkflowProcess ID=\"End\" Name=\"结束\" Type=\"9\"/></WorkflowProcesses>"
				+ "<MapXML><line fromID=\"Start\" toID=\"N1\"/><line fromID=\"N1\" toID=\"N2\"/><line fromID=\"N1\" toID=\"N3\"/>"
				+ "<line fromID=\"N2\" toID=\"End\"/><line fromID=\"N3\" toID=\"End\"/></MapXML></WorkFlow>";
	}

	@BeforeEach
	void grantFlows() {
		// The grant is redone before each test because flows saved meanwhile change the count the
		// limit is computed from.
		FlowGrants.grant("system", 1);
	}

	private String save(String flag, String xml) {
		// As used here, flag "1" saves a new flow and "2" saves a new version of the flow whose id
		// is inside the XML; the answer is "id^version".
		return workFlow.saveFlow(Arrays.asList(flag, xml, "admin"), "system", "system");
	}

	@Test
	void newFlowsNeedTheTenantsFlowGrant() {
		String other = flowid + "_b";
		FlowGrants.revoke("WF-QUOTA");
		// Without a grant the save answers "0" and writes no definition row.
		assertEquals("0", workFlow.saveFlow(Arrays.asList("1", flowXml(flowid, "", "1", ""), "admin"), "WF-QUOTA", "system"));
		assertEquals(0, Access.getRsCount("SELECT ID FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", Arrays.asList(flowid)));

		FlowGrants.grant("WF-QUOTA", 1);
		String first = workFlow.saveFlow(Arrays.asList("1", flowXml(flowid, "", "1", ""), "admin"), "WF-QUOTA", "system");
		assertTrue(first.endsWith("^1"), first);
		// The grant allows one new flow, so a second new flow id is refused with "0".
		assertEquals("0", workFlow.saveFlow(Arrays.asList("1", flowXml(other, "", "1", ""), "admin"), "WF-QUOTA", "system"));
		// 已有流程的新版本不是新流程
		assertTrue(workFlow.saveFlow(Arrays.asList("2", flowXml(flowid, first.split("\\^")[0], "1", ""), "admin"), "WF-QUOTA", "system")
				.endsWith("^2"));
		workFlow.deleteFlow(flowid, "system", "system");
		FlowGrants.revoke("WF-QUOTA");
	}

	@Test
	void importOfANewFlowNeedsTheTenantsFlowGrant() {
		List<String> para = Arrays.asList("1", flowXml(flowid, "", "1", ""));
		FlowGrants.revoke("WF-IMPORT");
		// Import through TransferData follows the same rule: it fails with "失败" without a grant
		// and writes no row.
		assertEquals("失败", TransferData.getInstance().importDataByDesigner(null, false, "system", 3, "WF-IMPORT", para, "admin", false)[1]);
		assertEquals(0, Access.getRsCount("SELECT ID FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", Arrays.asList(flowid)));

		FlowGrants.grant("WF-IMPORT", 1);
		assertEquals("成功", TransferData.getInstance().importDataByDesigner(null, false, "system", 5, "WF-IMPORT", para, "admin", false)[1]);
		assertEquals(1, Access.getRsCount("SELECT ID FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", Arrays.asList(flowid)));
		workFlow.deleteFlow(flowid, "system", "system");
		FlowGrants.revoke("WF-IMPORT");
	}

	@Test
	void flowDefinitionsAreSavedListedCheckedAndDeleted() {
		String first = save("1", flowXml(flowid, "", "1", "<StartMode type=\"0\"/>"));
		assertTrue(first.endsWith("^1"), first);
		// The first save's id, taken before the "^", is put into the XML so that flag "2" stores
		// version 2 of the same flow.
		assertTrue(save("2", flowXml(flowid, first.split("\\^")[0], "1", "")).endsWith("^2"));

		List<WorkFlowDefVO> designable = workFlow.getFlowList("system", "admin", "system");
		WorkFlowDefVO listed = designable.stream().filter(vo -> flowid.equals(vo.getFlowid())).findFirst().get();
		// The designer list shows the latest version, 2, and the type name taken from the Type
		// element.
		assertEquals(2, listed.getVersion());
		assertEquals("行政", listed.getTypename());
		assertTrue(workFlow.getXMLFlow(Arrays.asList(flowid), "system").contains("<Version>2</Version>"));
		// Without a version getXMLFlow returns the latest definition, while a second list item
		// asks for that version.
		assertTrue(workFlow.getXMLFlow(Arrays.asList(flowid, "1"), "system").contains("<Version>1</Version>"));
		// checkFlowID answers "2" here, "1" after version 2 is deleted and "0" once the flow is
		// gone.
		assertEquals("2", workFlow.checkFlowID(flowid, "system"));
		assertTrue(workFlow.getExportFlow(flowid, "system").contains(flowid));
		assertEquals(Arrays.asList(Arrays.asList("天数", "v1")), workFlow.getFlowVars(flowid, "system"));
		// Each input item maps to "id=name(type);" entries: "~" separates several ids, a D_ id is
		// also listed under its S_ form, and the unknown "x" yields "".
		assertEquals(Arrays.asList("u1=张三(用户);u2=李四(用户);", "D_d1=办公室(部门);S_d1=办公室(部门);", "g1=审批组(群组);", "", "p1=部门经理(岗位);"),
				workFlow.getCnName(Arrays.asList("u1~u2", "D_d1", "g1", "x", "p1"), "system", "system"));
		assertTrue(workFlow.getAllFlowList("admin", "system").get(0).stream().anyMatch(m -> flowid.equals(m.get("flowid"))));
		assertTrue(workFlow.getModeNameList("system").stream().anyMatch(vo -> "行政".equals(vo.getTypename())));

		// Valid XML yields three empty lists; the third list holds structural errors, such as
		// missing start and end nodes in the broken sample.
		assertEquals(Arrays.asList(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()),
				workFlow.checkXMLFlow(flowXml(flowid, "", "1", ""), "system"));
		List<List<String>> broken = workFlow.checkXMLFlow("<WorkFlow><WorkflowProcesses><WorkflowProcess ID=\"N1\" Name=\"甲\"/>"
				+ "</WorkflowProcesses></WorkFlow>", "system");
		assertEquals(Arrays.asList("流程没有开始节点", "流程没有结束节点"), broken.get(2));
		// Malformed XML makes saveFlow answer "", as an unknown flow does for getXMLFlow.
		assertEquals("", save("1", "<WorkFlow><not-closed>"));
		assertEquals("", workFlow.getXMLFlow(Arrays.asList("no_such_flow"), "system"));

		// The module is stored per flow and deleted by the id that saveNodeModule returns.
		String moduleId = workFlow.saveNodeModule("审批模块", flowid, "<WorkflowProcess/>", "system");
		assertEquals("审批模块", workFlow.getNodeModuleList(flowid, "system").get(0).get("name"));
		assertTrue(workFlow.delNodeModule(moduleId, "system"));
		assertTrue(workFlow.getNodeModuleList(flowid, "system").isEmpty());

		// With a version argument deleteFlow removes only that version, so one version remains.
		assertEquals("true", workFlow.deleteFlow(flowid, "2", "system", "system"));
		assertEquals("1", workFlow.checkFlowID(flowid, "system"));
		assertEquals("true", workFlow.deleteFlow(flowid, "system", "system"));
		assertEquals("0", workFlow.checkFlowID(flowid, "system"));
	}

	@Test
	void instanceRunsThroughBranchAndIsRecorded() {
		save("1", flowXml(flowid, "", "1", ""));
		BackVo vo = workFlow.test_StartInstance(flowid, "u1", true, "system", "system");
		String workid = vo.getWorkid();
		assertEquals(Arrays.asList("Start"), vo.getNowNodes());
		// Submitting Start moves the instance to N1.
		assertEquals(Arrays.asList("N1"), workFlow.test_Submit(workid, "Start").getNowNodes());

		vo = workFlow.test_Submit(workid, "N1");
		// N1 has two routers, so the submit stops with status "select" and offers N2 and N3 in
		// router order.
		assertEquals("select", vo.getStatus());
		assertEquals(Arrays.asList("N2", "N3"), Arrays.asList(vo.getNextNodes().get(0).get("id"), vo.getNextNodes().get(1).get("id")));
		// End is not among the offered nodes, so continuing to it fails; continuing to N2 for u2
		// succeeds.
		assertFalse(workFlow.test_SubmitContinue(workid, "End", "u2").isSuccess());
		assertEquals(Arrays.asList("N2"), workFlow.test_SubmitContinue(workid, "N2", "u2").getNowNodes());
		// u3 claims the task at N2, and a submit of N3 fails because the instance is not at that
		// node.
		assertTrue(workFlow.test_Claim(workid, "u3").isSuccess());
		assertFalse(workFlow.test_Submit(workid, "N3").isSuccess());

		String map = workFlow.getMapXMLString(workid, null, null, "system", "system");
		// DoneNodes lists the most recent node first.
		assertTrue(map.contains("<NowNodes>N2</NowNodes><DoneNodes>N1,Start</DoneNodes>"), map);
		// With only a flowid the map comes from the definition's MapXML.
		assertTrue(workFlow.getMapXMLString(null, flowid, null, "system", "system").contains("<line fromID=\"Start\" toID=\"N1\"/>"));

		// Submitting N2 goes to End: status "end", done nodes in visiting order, and STATUS "2" in
		// the instance table.
		vo = workFlow.test_Submit(workid, "N2");
		assertEquals("end", vo.getStatus());
		assertEquals(Arrays.asList("Start", "N1", "N2", "End"), vo.getDoneNodes());
		assertEquals("2", ((List) Access.getSingleList("SELECT STATUS FROM TW_HZ_INSTANCE WHERE ID=?", Arrays.asList(workid))).get(0));

		List<DBLog> history = workFlow.getFolwHistoryList(workid, "system");
		List<String> actions = new ArrayList<>();
		for (DBLog log : history) {
			actions.add(log.getAction() + ":" + log.getNodeid());
		}
		// History comes in time order; the claim is logged on N2, and the fifth entry, the submit
		// of N2, is by u3, who claimed it.
		assertEquals(Arrays.asList("start:Start", "submit:Start", "submit:N1", "claim:N2", "submit:N2"), actions);
		assertEquals("u3", history.get(4).getUserid());

		Map<String, Integer> counts = new HashMap<>();
		// Counts per node: N2 was passed once, and N3 was never reached, so it has no entry.
		for (InstanceNumVO num : workFlow.getFlowInstanceNum(flowid, "system")) {
			counts.put(num.getNodeid(), num.getSumnum());
		}
		assertEquals(Integer.valueOf(1), counts.get("N2"));
		assertNull(counts.get("N3"));

		String workXml = workFlow.getXMLWork(Arrays.asList(workid), "system");
		assertTrue(workXml.contains(flowid));
		// saveWork stores the edited instance XML and answers flowid^1; reading it back shows the
		// renamed text.
		assertEquals(flowid + "^1", workFlow.saveWork(Arrays.asList("1", workXml.replace("请假", "请假单"), workid), "system", "system"));
		assertTrue(workFlow.getXMLWork(Arrays.asList(workid), "system").contains("请假单"));
		List sub = workFlow.getSubFolwList(workid, "system");
		// The subflow declared on N2 is listed with status false, and an unknown work id gives an
		// empty list.
		assertEquals("sub1", ((Map) sub.get(0)).get("flowid"));
		assertEquals(false, ((Map) sub.get(0)).get("status"));
		assertTrue(workFlow.getSubFolwList("no_such_work", "system").isEmpty());

		// Starting an unknown flow fails without throwing.
		assertFalse(workFlow.test_StartInstance("no_such_flow", "u1", "system", "system").isSuccess());
		workFlow.deleteFlow(flowid, "system", "system");
	}

	@Test
	void memoryDataListsAndRemovesRunningInstances() {
		save("1", flowXml(flowid, "", "1", ""));
		// The third argument is the tenant, so loadMemData("tenant_mem") sees only this instance,
		// while null lists every tenant.
		String workid = workFlow.test_StartInstance(flowid, "u1", "tenant_mem", "system").getWorkid();
		assertEquals(1, workFlow.loadMemData("tenant_mem").size());
		assertTrue(workFlow.loadMemData(null).size() >= 1);
		assertTrue(workFlow.removeByWorkidsForFlex(workid));
		assertTrue(workFlow.loadMemData("tenant_mem").isEmpty());
		String other = workFlow.test_StartInstance(flowid, "u1", "tenant_mem", "system").getWorkid();
		// clearFromMap drops the instance from engine memory, after which a submit on it fails.
		workFlow.clearFromMap(other);
		assertFalse(workFlow.test_Submit(other, "Start").isSuccess());
		workFlow.deleteFlow(flowid, "system", "system");
	}

	@Test
	void timedStartIsScheduledAndFires() throws Exception {
		// Start mode 1 with a far-future time schedules a start job named after the flow in group
		// flowStart, which will not fire during the test.
		save("1", flowXml(flowid, "", "1", "<StartMode type=\"1\"><TimeDate>2099-01-01 00:00</TimeDate><TimeCycle>0</TimeCycle></StartMode>"));
		assertTrue(HorizonTaskFactory.newInstance().getHorizonTask().checkExistsJob(flowid, "flowStart"));
		ITaskInterface task = AdapterFactory.getTaskInterface();
		task.deleteFlowStartTask(flowid);
		// Deleting twice shows that removing a start task that no longer exists does not throw.
		task.deleteFlowStartTask(flowid);
		assertFalse(HorizonTaskFactory.newInstance().getHorizonTask().checkExistsJob(flowid, "flowStart"));

		Map<String, Object> para = new HashMap<>();
		// A start time of the current minute with repeat interval "0" makes the job fire once at
		// once; the loop polls every 100 ms for up to 10 s until one instance appears.
		para.put("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		para.put("repeatInterval", "0");
		para.put("flowid", flowid);
		para.put("identifier", "system");
		para.put("tenantid", "system");
		task.addFlowStartTask(para);
		int instances = 0;
		for (int i = 0; i < 100 && instances == 0; i++) {
			Thread.sleep(100);
			instances = Access.getRsCount("SELECT ID FROM TW_HZ_INSTANCE WHERE FLOWID=?", Collections.singletonList(flowid));
		}
		assertEquals(1, instances);
		workFlow.deleteFlow(flowid, "system", "system");
	}

	@Test
	void formsAndFieldAuthorisations() {
		// Relies on the forms expense and leave existing and being listed in that order.
		assertEquals(Arrays.asList("expense", "leave"), Arrays.asList(workFlow.loadFormList("system").get(0).getId(),
				workFlow.loadFormList("system").get(1).getId()));
		assertTrue(workFlow.getFiledAndActionByFormId(Arrays.asList("leave"), "system").contains("days"));

		String formid = "form_" + UUID.randomUUID().toString().substring(0, 8);
		TableFieldAuthVO vo = new TableFieldAuthVO();
		vo.setFormid(formid);
		vo.setAuthName("审批");
		vo.setEditfield("days");
		String id = workFlow.saveFormFieldDefineInfo(vo, "system");
		assertEquals(32, id.length());
		assertEquals("days", workFlow.getFieldAuthById(id, "system").getEditfield());

		TableFieldAuthVO same = new TableFieldAuthVO();
		same.setId(UUID.randomUUID().toString().replace("-", ""));
		same.setFormid(formid);
		same.setAuthName("审批");
		// The same form and auth name under a different id is refused, and the message key is
		// returned in place of an id.
		assertEquals("saveFormFieldsAuthRepeat", workFlow.saveFormFieldDefineInfo(same, "system"));

		List<TableFieldAuthVO> auths = workFlow.getAllFieldAuthsByFormid(Arrays.asList(formid), "system").get(0);
		// The built-in alleditable and allreadonly entries come before the saved authorization.
		assertEquals(Arrays.asList("alleditable", "allreadonly", id), Arrays.asList(auths.get(0).getId(), auths.get(1).getId(), auths.get(2).getId()));
	}
}
