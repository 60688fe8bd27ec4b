/*
 * Serves flow chart data and image downloads over HTTP. data() builds a FlowMap XML string, either
 * from a running instance (map plus history) or from a flow definition (map plus optional per-node
 * instance counts and organization name). It turns that XML into JSON with json-lib, fills the
 * empty placeholders with real JSON, then URL-encodes and Base64-encodes the result twice inside a
 * fixed response envelope. download() decodes a Base64 data URL and streams it as an attachment,
 * using encodeFileName to build the filename header from the browser's User-Agent.
 */
package com.evtetec.workflow.chart.web;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.evtetec.core.common.controller.SuperController;
import com.evtetec.core.context.Context;
import com.evtetec.core.context.ContextFactory;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.IWorkflowOperator;
import com.evtetec.wf.WorkflowFactory;
import com.evtetec.wf.definition.FlowDefinitionUtil;
import com.evtetec.wf.definition.XmlDBUtil;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.entity.db.DBLog;
import com.evtetec.wf.tools.JSONUtil;
import com.evtetec.workflow.designer.wf.WorkFlow;
import com.evtetec.workflow.designer.wf.vo.InstanceNumVO;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSON;
import net.sf.json.xml.XMLSerializer;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${url.prefix}/flowchart")
public class FlowChartController extends SuperController {

	@RequestMapping("/data${url.suffix}")
	@ResponseBody
	public String data() {
		// A workId takes priority over a flowId; if neither is given, rs stays empty and the XML
		// read below fails into the error envelope.
		String flowid = req.getParameter("flowId");
		String workid = req.getParameter("workId");
		String tenantcode = req.getParameter("tenantCode");
		String tenantidentifier = req.getParameter("identifier");
		String systemcode = "system";
		String rs = "";
		String historys = "";
		String instanceNums = "";
		try {
			// Tenant code and identifier are resolved in order: request parameter, then the
			// current context, then the literal "system".
			Context context = ContextFactory.INSTANCE.getContext();
			//tenantcode，为空的话，先从context取，context取不到，再使用system
			if (!StringUtil.hasValue(tenantcode)) {
				tenantcode = context.getTenantCode();
				if (!StringUtil.hasValue(tenantcode)) {
					tenantcode = systemcode;
				}
			}
			//tenantidentifier，为空的话，先从context取，context取不到，再使用system
			if (!StringUtil.hasValue(tenantidentifier)) {
				tenantidentifier = context.getTenantIdentifier();
				if (!StringUtil.hasValue(tenantidentifier)) {
					tenantidentifier = systemcode;
				}
			}

			if (StringUtil.hasValue(workid)) {
				/*
				 * 流程实例
				 */

				//工作流定义
				rs = XmlDBUtil.getMapXMLString(workid, tenantcode,
						tenantidentifier);
				//流程历史
				historys = getHistory(workid, tenantidentifier);

			} else if (StringUtil.hasValue(flowid)) {
				/*
				 * 流程定义
				 */
				FlowDefinitionUtil flow = new FlowDefinitionUtil("", "");
				//获取工作流定义
				XMLFlowInfo f = flow.getFlow(flowid, null, tenantidentifier);
				//获取工作流map，图形定义
				rs = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<FlowMap>"
						+ f.getMapXML();

				String instanceNum = req.getParameter("instanceNum");//是否获取instance info
				if (StringUtil.hasValue(instanceNum)
						&& instanceNum.equals("true")) {
					//flag true 获取实例数量
					WorkFlow wf = new WorkFlow();
					// Rows may repeat a node id (for example one running row and one finished
					// row), so they are merged below.
					List<InstanceNumVO> instanceNumVOList = wf
							.getFlowInstanceNum(flowid, tenantidentifier);
					if (null != instanceNumVOList
							&& !instanceNumVOList.isEmpty()) {
						/*
						 * 出现按 nodeid打组key值为nodeid 运行中nodeid 和已完成nodeid都写入到Multimap中
						 */
						ListMultimap<String, InstanceNumVO> multimap = ArrayListMultimap
								.create();
						Iterator<InstanceNumVO> valueIterator = instanceNumVOList
								.iterator();
						while (valueIterator.hasNext()) {

							InstanceNumVO instanceNumVO = valueIterator.next();
							String _nodeId = instanceNumVO.getNodeid();
							// The first row seen for a node is kept in the multimap, and later
							// rows add their sumnum to it and are removed from the list itself.
							// For example, A(2), A(3), B(1) becomes A(5), B(1). This changes the
							// stored VO objects in place.
							if (multimap.isEmpty()
									|| multimap.get(_nodeId).size() <= 0) {
								/*
								 * 如果Multimap为空，或者根据_nodeId找不到记录，将名称相同的节点放在一组 put(key:nodeid,
								 * value:instanceNumVO)
								 */
								multimap.put(_nodeId, instanceNumVO);
							} else {
								/*
								 * 如果已存在nodeid（相同)进行相加
								 */
								InstanceNumVO existedInstanceNumVO = multimap
										.get(_nodeId).get(0);
								int sum = existedInstanceNumVO.getSumnum();
								sum = sum + instanceNumVO.getSumnum();
								existedInstanceNumVO.setSumnum(sum);

								valueIterator.remove();//移除已存在的
							}
						}
						// The merged list, not the multimap, is what gets serialized.
						instanceNums = JSONUtil.toJson(instanceNumVOList);
						if (StringUtil.hasValue(instanceNums)) {
							// This adds an empty InstanceNums element so the serialized JSON has
							// an "InstanceNums":[] slot for the replacement further down.
							rs = rs + "<Map><InstanceNums/></Map>";
						}
					}

				}
				rs = rs + "<OrgName>" + flow.getOrgName() + "</OrgName>";
				rs = rs + "</FlowMap>";

			}
			// With type hints off, empty elements come out as [] rather than typed values, which
			// is what the string replacements below match on.
			XMLSerializer xmlSerializer = new XMLSerializer();
			xmlSerializer.setTypeHintsEnabled(false);
			JSON json = xmlSerializer.read(rs);
			// json-lib prefixes XML attribute keys with "@". Stripping every "@" turns them into
			// plain keys, and it also removes any "@" in values.
			rs = json.toString().replace("@", "");

			rs = rs.replace("\"OrgName\":[]", "\"OrgName\":\"\"");
			// getHistory returns null when there are no logs, so the placeholder is only filled
			// when history exists.
			if (StringUtil.hasValue(historys)) {
				rs = rs.replace("\"Historys\":[]", "\"Historys\":" + historys);
			}
			if (StringUtil.hasValue(instanceNums)) {
				rs = rs.replace("\"InstanceNums\":[]", "\"InstanceNums\":"
						+ instanceNums);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 没有找到流程或实例、解析失败时答复失败
			return "{\"code\": 1, \"status\": \"error\",\"data\": \"\", \"msg\": \"请求失败\"}";
		}
		/*
		 * 先URL编码（+号换成空格），再做两次Base64编码
		 */
		// 与 sun.misc.BASE64Encoder.encodeBuffer 相同：每76个字符换行，末尾换行
		Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
		try {
			// The JSON is URL-encoded and "+" is turned back into a space. It is then MIME
			// Base64-encoded with a newline appended, and that text is encoded again the same way.
			rs = encoder.encodeToString((encoder.encodeToString(
					URLEncoder.encode(rs, "UTF-8")
							.replaceAll("\\+", " ").getBytes()) + "\n").getBytes()) + "\n";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Only line breaks from the MIME encoder are removed here, because the Base64 alphabet has
		// no spaces or newlines of its own.
		return "{\"code\": 0, \"status\": \"success\",\"data\": \"" + rs.replaceAll("\n", "").replaceAll("\r", "").replaceAll(" ", "")
				+ "\", \"msg\": \"请求成功\"}";
	}

	@RequestMapping("/download${url.suffix}")
	public void download(HttpServletResponse response) {
		//图片文件名
		String imagename = req.getParameter("imageName");
		//图片数据 base64
		String imagedata = req.getParameter("imageData");
		//去除头 例如 image/png;base64
		imagedata = imagedata.split("base64,")[1];
		// base64解码
		try {
			// imageData must contain "base64,". The split above runs outside the try, so without
			// it an exception leaves the method.
			byte[] decoderBytes = Base64.getMimeDecoder().decode(imagedata);
			response.setContentType("application/octet-stream; charset=utf-8");
			// The header becomes, for example, attachment;filename*=UTF-8''a+b.png, because
			// URLEncoder turns a space into "+".
			response.setHeader("Content-disposition", "attachment;" + encodeFileName(imagename));
			BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
			out.write(decoderBytes);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取工作流历史
	 */
	private String getHistory(String workid, String tenantidentifier) {
		IWorkflowOperator wo = WorkflowFactory.getWorkFlowOperator();
		List<DBLog> logs = wo.getHistory(workid, tenantidentifier);
		String json = null;
		// Returns null rather than an empty string for missing or empty logs.
		if (logs != null && !logs.isEmpty()) {
			json = JSONUtil.toJson(logs);
		}
		return json;
	}

	/**
	 * 根据浏览器User-Agent生成Content-disposition中的文件名部分
	 *
	 * @param fileName
	 * @return
	 */
	private String encodeFileName(String fileName) {
		String userAgent = req.getHeader("User-Agent");
		String eFileName = "";

		try {
			String _fileName = URLEncoder.encode(fileName, "utf-8");
			if (StringUtil.hasValue(userAgent)) {
				userAgent = userAgent.toLowerCase();
				// The order of these checks matters, because Chrome's User-Agent contains both
				// "safari" and "mozilla", and some Opera agents contain "safari" as well.
				if (userAgent.contains("opera")) {

					eFileName = "filename*=UTF-8''" + _fileName;
				} else if (userAgent.contains("safari")) {//google
					// The UTF-8 bytes are reinterpreted as ISO-8859-1 so each byte goes into the
					// header unchanged.
					eFileName = "filename=\""
							+ new String(fileName.getBytes("UTF-8"), "ISO8859-1") + "\"";
				} else if (userAgent.contains("mozilla")) {
					eFileName = "filename*=UTF-8''" + _fileName;
				} else {
					eFileName = "filename=\"" + _fileName + "\"";
				}
			} else {
				eFileName = "filename=\"" + _fileName + "\"";
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return eFileName;
	}
}
