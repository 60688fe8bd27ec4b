/*
 * Tests the flowchart web endpoints against the running server. data.wf returns chart data for
 * either a flow definition or a flow instance, and download.wf sends a posted base64 image back as
 * an attachment. The chart test saves a three-node flow and starts two instances, submitting each
 * past Start so that both wait on N1. It then reads the flow view with per-node instance counts
 * and the instance view with current and done nodes and history. Finally it checks the failure
 * code for bad queries and deletes the flow.
 */
package com.evtetec.workflow.chart.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.workflow.designer.wf.FlowGrants;
import com.evtetec.workflow.designer.wf.WorkFlow;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * 流程图数据（流程定义及各节点实例数、流程实例及当前/已完成节点与历史）与图片下载
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class FlowChartControllerTest {

	@Autowired
	private TestRestTemplate rest;

	/** data：URL编码后两次Base64编码 */
	private String data(String query) throws Exception {
		// The reply is a JSON envelope in which code 0 means success.
		JSONObject reply = JSON.parseObject(rest.getForObject("/horizon/flowchart/data.wf?" + query, String.class));
		assertEquals(0, reply.getIntValue("code"));
		// The MIME decoder accepts line breaks inside the encoded text; the payload is decoded
		// twice and then URL-decoded as UTF-8 to get the chart JSON.
		byte[] once = Base64.getMimeDecoder().decode(reply.getString("data"));
		return URLDecoder.decode(new String(Base64.getMimeDecoder().decode(once), StandardCharsets.UTF_8), "UTF-8");
	}

	@Test
	void chartOfAFlowAndOfAnInstance() throws Exception {
		// The random suffix keeps flow ids from clashing with earlier runs against the same
		// database.
		String flowid = "chart_" + UUID.randomUUID().toString().substring(0, 8);
		WorkFlow workFlow = new WorkFlow();
		String xml = "<WorkFlow id=\"\" ActiveFlag=\"1\"><TypeDeclarations><FlowID>" + flowid + "</FlowID><FlowName>报销</FlowName>"
				+ "<Version>1</Version><Type ID=\"t\">财务</Type></TypeDeclarations><WorkflowProcesses>"
				+ "<WorkflowProcess ID=\"Start\" Name=\"开始\" Type=\"0\"><Transitions><ToRouter><Router ID=\"r1\" NodeID=\"N1\"/></ToRouter></Transitions></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"N1\" Name=\"审核\" Type=\"1\"><Transitions><ToRouter><Router ID=\"r2\" NodeID=\"End\"/></ToRouter></Transitions></WorkflowProcess>"
				+ "<WorkflowProcess ID=\"End\" Name=\"结束\" Type=\"9\"/></WorkflowProcesses>"
				+ "<MapXML><line fromID=\"Start\" toID=\"N1\"/><line fromID=\"N1\" toID=\"End\"/></MapXML></WorkFlow>";
		// The tenant's flow limit becomes the current flow count plus one, so saveFlow accepts
		// this new flow.
		FlowGrants.grant("system", 1);
		workFlow.saveFlow(Arrays.asList("1", xml, "admin"), "system", "system");
		String w1 = workFlow.test_StartInstance(flowid, "u1", true, "system", "system").getWorkid();
		workFlow.test_Submit(w1, "Start");
		String w2 = workFlow.test_StartInstance(flowid, "u1", true, "system", "system").getWorkid();
		workFlow.test_Submit(w2, "Start");

		JSONObject flow = JSON.parseObject(data("flowId=" + flowid + "&instanceNum=true"));
		assertTrue(flow.get("MapXML").toString().contains("toID"), flow.toJSONString());
		// This flow's OrgName is reported as an empty string, not as a missing key.
		assertEquals("", flow.getString("OrgName"));
		// InstanceNums holds one entry per node; the one for N1 is picked by its nodeid.
		JSONObject n1 = flow.getJSONObject("Map").getJSONArray("InstanceNums").stream().map(o -> (JSONObject) o)
				.filter(o -> "N1".equals(o.getString("nodeid"))).findFirst().get();
		// Both instances were submitted past Start and now wait on N1, so its count is 2.
		assertEquals(2, n1.getIntValue("sumnum"));
		assertEquals("审核", n1.getString("nodename"));

		// The instance view of w1 after one submit: current node N1, done node Start, and a
		// history of start followed by submit.
		JSONObject work = JSON.parseObject(data("workId=" + w1));
		JSONObject map = work.getJSONObject("Map");
		assertEquals("N1", map.getString("NowNodes"));
		assertEquals("Start", map.getString("DoneNodes"));
		assertEquals(Arrays.asList("start", "submit"), Arrays.asList(map.getJSONArray("Historys").getJSONObject(0).getString("action"),
				map.getJSONArray("Historys").getJSONObject(1).getString("action")));

		// 既没有流程也没有实例、流程不存在时答复失败
		assertEquals(1, JSON.parseObject(rest.getForObject("/horizon/flowchart/data.wf?x=1", String.class)).getIntValue("code"));
		assertEquals(1, JSON.parseObject(rest.getForObject("/horizon/flowchart/data.wf?flowId=nosuch", String.class)).getIntValue("code"));
		workFlow.deleteFlow(flowid, "system", "system");
	}

	@Test
	void downloadReturnsThePostedImage() {
		// PNG signature bytes followed by a few arbitrary bytes; the test only checks that the
		// bytes after the data-URL prefix come back unchanged.
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0, 1, 2 };
		MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
		form.add("imageName", "流程图.png");
		// The image is sent as a data URL, in the form the designer posts it.
		form.add("imageData", "data:image/png;base64," + Base64.getEncoder().encodeToString(image));
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		ResponseEntity<byte[]> reply = rest.postForEntity("/horizon/flowchart/download.wf", new HttpEntity<>(form, headers), byte[].class);
		assertArrayEquals(image, reply.getBody());
		// An attachment disposition makes the reply a file download rather than inline content.
		assertTrue(reply.getHeaders().getFirst("Content-disposition").startsWith("attachment;"));
	}
}
