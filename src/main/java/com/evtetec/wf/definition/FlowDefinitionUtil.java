/*
 * Loads one version of a flow definition through FlowDBUtil and wraps its parsed XML in
 * XMLFlowInfo. The constructor keeps none of its arguments, so instances hold no state.
 */
package com.evtetec.wf.definition;

import com.evtetec.exception.HorizonException;
import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBFlow;

/**
 * 读取流程定义
 */
public class FlowDefinitionUtil {

	/**
	 * @param tenantCode 租户（流程定义不按租户区分）
	 * @param userId 用户
	 */
	public FlowDefinitionUtil(String tenantCode, String userId) {
	}

	/**
	 * 指定版本（为空时最新版本）的流程定义
	 */
	public XMLFlowInfo getFlow(String flowid, String version, String dbIdentifier) {
		// A null or empty version selects the highest stored version; any other value is parsed as
		// an integer by getFlowByVer.
		DBFlow flow = version == null || version.isEmpty() ? FlowDBUtil.getMaxVerFlow(flowid, dbIdentifier)
				: FlowDBUtil.getFlowByVer(flowid, version, dbIdentifier);
		if (flow == null) {
			// A missing definition surfaces as HorizonException, not as a null return.
			throw new HorizonException("流程定义不存在：" + flowid);
		}
		// When the stored XML fails to parse, convertStringToXML returns null and the XMLFlowInfo
		// wraps null.
		return new XMLFlowInfo(XMLParseUtil.convertStringToXML(flow.getXml()));
	}

	/**
	 * 组织机构名称（独立的工作流没有组织机构）
	 */
	public String getOrgName() {
		return "";
	}
}
