/*
 * Calls FlexService and WorkFlow over AMF through the BlazeDS message broker on the test server's
 * random port, the way the Flex designer does. The tests check the values as they arrive after AMF
 * serialization. JUnit creates a new test instance for each method, so every test opens its own
 * connection in connect and closes it in close. connect also grants the system tenant room for one
 * more flow. Because of setInstantiateTypes(false), results arrive as generic maps and lists
 * rather than typed objects, which is why they are cast to Map or List and read by key.
 */
package com.evtetec.workflow.designer.flex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.workflow.designer.wf.FlowGrants;
import com.evtetec.workflow.designer.wf.vo.TableFieldAuthVO;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;

/**
 * 经 BlazeDS 远程调用：按设计器的方式调用 FlexService 与 WorkFlow
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FlexRemotingTest {

	@LocalServerPort
	private int port;

	private final AMFConnection amf = new AMFConnection();

	@BeforeEach
	void connect() throws Exception {
		// Without typed instantiation the client doesn't need the server's value classes on its
		// classpath.
		amf.setInstantiateTypes(false);
		amf.connect("http://localhost:" + port + "/messagebroker/amf");
		FlowGrants.grant("system", 1);
	}

	@AfterEach
	void close() {
		amf.close();
	}

	@Test
	void designerSession() throws Exception {
		// getUUID yields a 32-character id, and getUNID returns a batch of 50 ids at once.
		assertEquals(32, ((String) amf.call("FlexService.getUUID")).length());
		assertEquals(50, ((List<?>) amf.call("WorkFlow.getUNID")).size());
		// Before any login, checkLogin answers null.
		assertNull(amf.call("WorkFlow.checkLogin"));
		List<?> login = (List<?>) amf.call("WorkFlow.Login", "admin", "secret");
		// Login answers a 13-element list whose seventh element is the string "true".
		assertEquals(13, login.size());
		assertEquals("true", login.get(6));
		assertEquals("", amf.call("FlexService.getOrgName"));
	}

	@Test
	void designerOperations() throws Exception {
		String flowid = "amf_" + UUID.randomUUID().toString().substring(0, 8);
		String xml = "<WorkFlow id=\"\" ActiveFlag=\"1\"><TypeDeclarations><FlowID>" + flowid + "</FlowID><FlowName>采购</FlowName>"
				+ "<Version>1</Version></TypeDeclarations><WorkflowProcesses><WorkflowProcess ID=\"Start\" Name=\"开始\" Type=\"0\">"
				+ "<Transitions><ToRouter><Router ID=\"r\" NodeID=\"End\"/></ToRouter></Transitions></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"End\" Name=\"结束\" Type=\"9\"/></WorkflowProcesses><MapXML/></WorkFlow>";
		String saved = (String) amf.call("WorkFlow.saveFlow", Arrays.asList("1", xml, "admin"), "system", "system");
		// saveFlow answers "id^version"; a new flow gets version 1.
		assertTrue(saved.endsWith("^1"));
		assertTrue(((String) amf.call("WorkFlow.getXMLFlow", Arrays.asList(flowid), "system")).contains("采购"));

		TableFieldAuthVO vo = new TableFieldAuthVO();
		vo.setFormid("leave");
		// A random auth name avoids the refusal of a duplicate name on the same form, which
		// WorkFlowTest exercises.
		vo.setAuthName("经办" + UUID.randomUUID().toString().substring(0, 6));
		// The new authorization's id comes back as a 32-character string.
		String authId = (String) amf.call("WorkFlow.saveFormFieldDefineInfo", vo, "system");
		assertEquals(32, authId.length());

		// 引擎内存数据：行经 AMF 带着实例ID、流程ID与当前节点，按读到的实例ID移除
		String workid = (String) ((Map<?, ?>) amf.call("WorkFlow.test_StartInstance", flowid, "u1", flowid, "system")).get("workid");
		Map<?, ?> row = (Map<?, ?>) ((List<?>) amf.call("WorkFlow.loadMemData", flowid)).get(0);
		assertEquals(Arrays.asList(workid, flowid, Arrays.asList("Start")), Arrays.asList(row.get("workid"), row.get("flowid"), row.get("nowNodes")));
		// Removal uses the workid read back from the row, which proves the id survives the AMF
		// round trip unchanged.
		assertEquals(true, amf.call("WorkFlow.removeByWorkidsForFlex", row.get("workid")));
		assertTrue(((List<?>) amf.call("WorkFlow.loadMemData", flowid)).isEmpty());

		// With five arguments an instance starts normally; since Start routes straight to End, a
		// single submit ends it with status "end".
		Map<?, ?> started = (Map<?, ?>) amf.call("WorkFlow.test_StartInstance", flowid, "u1", true, "system", "system");
		assertEquals(true, started.get("success"));
		Map<?, ?> ended = (Map<?, ?>) amf.call("WorkFlow.test_Submit", started.get("workid"), "Start");
		assertEquals("end", ended.get("status"));
		// deleteFlow answers the string "true", not a boolean.
		assertEquals("true", amf.call("WorkFlow.deleteFlow", flowid, "system", "system"));
	}

	@Test
	void skinImages() throws Exception {
		// Creates a skin button folder under webapp holding one png and one text file, and expects
		// getFileList to report only the png, as a path under the requested folder.
		Path dir = Paths.get("src/main/webapp/resource/skins/default/css/img/button");
		Files.createDirectories(dir);
		Path image = dir.resolve("ok.png");
		Files.write(image, new byte[] { 1 });
		Files.write(dir.resolve("readme.txt"), new byte[] { 1 });
		try {
			List<?> images = (List<?>) amf.call("WorkFlow.getFileList", "/resource/skins/default/css/img/button/");
			assertEquals(1, images.size());
			assertEquals("/resource/skins/default/css/img/button/ok.png", ((Map<?, ?>) images.get(0)).get("image"));
		} finally {
			Files.delete(image);
			Files.delete(dir.resolve("readme.txt"));
			// Removes each folder from button up to, but not including, webapp; Files.delete
			// throws if a folder still holds other files.
			for (Path p = dir; !p.endsWith("webapp"); p = p.getParent()) {
				Files.delete(p);
			}
		}
	}

	@Test
	void unknownDestinationOrMethodIsAFault() {
		// An unknown destination and an unknown method both return a server fault, which the
		// client throws as ServerStatusException.
		assertThrows(ServerStatusException.class, () -> amf.call("NoSuchDestination.getUUID"));
		assertThrows(ServerStatusException.class, () -> amf.call("WorkFlow.noSuchMethod"));
	}
}
