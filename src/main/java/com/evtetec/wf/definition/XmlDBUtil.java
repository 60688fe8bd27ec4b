/*
 * Reads and writes the instance XML kept in TW_HZ_INSTANCE and builds the designer's flow map
 * document for one instance. getMapXMLString chains getWorkXmlByIdForSwf, XMLFlowInfo.getMapXML
 * and two calls to nodes, which read node ids from TW_HZ_TRACK by status. The tenantCode
 * parameters are accepted but used by no query here.
 */
package com.evtetec.wf.definition;

import com.evtetec.wf.definition.api.XMLFlowInfo;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBWork;
import com.evtetec.wf.tools.AccessUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 流程实例的XML
 */
public class XmlDBUtil {

	/**
	 * 流程实例的XML，不存在时为空字符串
	 */
	public static String getWorkXmlByIdForSwf(String workid, String tenantCode, String dbIdentifier) {
		List rows = AccessUtil.getInstance().getMultiList("SELECT WORKXML FROM TW_HZ_INSTANCE WHERE ID=?",
				Collections.singletonList(workid), dbIdentifier);
		// Each row is a list of column values, so the first column of the first row is taken; no
		// row gives "", and a NULL WORKXML becomes the text "null" through String.valueOf.
		return rows == null || rows.isEmpty() ? "" : String.valueOf(((List) rows.get(0)).get(0));
	}

	/**
	 * 流程实例的流程图，及当前节点、已完成节点（以","分隔）
	 */
	public static String getMapXMLString(String workid, String tenantCode, String dbIdentifier) {
		String mapXML = new XMLFlowInfo(XMLParseUtil.convertStringToXML(getWorkXmlByIdForSwf(workid, tenantCode, dbIdentifier))).getMapXML();
		// Status "1" fills NowNodes and status "2" fills DoneNodes; Historys and OrgName are
		// always written as empty elements.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><FlowMap>" + mapXML + "<Map><NowNodes>" + nodes(workid, "1", dbIdentifier)
				+ "</NowNodes><DoneNodes>" + nodes(workid, "2", dbIdentifier) + "</DoneNodes><Historys/></Map><OrgName/></FlowMap>";
	}

	private static String nodes(String workid, String status, String dbIdentifier) {
		// DISTINCT with ORDER BY NODEID lists each node once in a stable order.
		List<List<Object>> rows = AccessUtil.getInstance().getMultiList(
				"SELECT DISTINCT NODEID FROM TW_HZ_TRACK WHERE WORKID=? AND STATUS=? ORDER BY NODEID", Arrays.asList(workid, status), dbIdentifier);
		StringBuilder sb = new StringBuilder();
		for (List<Object> row : rows) {
			// A comma goes before every id but the first: rows N1 and N3 give "N1,N3", and no rows
			// give "".
			sb.append(sb.length() == 0 ? "" : ",").append(row.get(0));
		}
		return sb.toString();
	}

	/**
	 * 保存设计器修改后的流程实例XML
	 */
	public static boolean saveWorkXmlForSwf(DBWork work, Map saveMap, String tenantCode, String dbIdentifier) {
		// The update is added to the caller's map, which is changed in place, so it runs in the
		// same executeMultiUpdate call as the caller's own statements.
		saveMap.put("UPDATE TW_HZ_INSTANCE SET WORKXML=?,FLOWNAME=?,FLOWVER=? WHERE ID=?",
				Arrays.asList(work.getWorkxml(), work.getFlowname(), work.getFlowver(), work.getId()));
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, dbIdentifier);
	}
}
