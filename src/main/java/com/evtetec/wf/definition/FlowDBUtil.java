/*
 * Reads, deletes and saves versioned flow definition rows in TW_HZ_FLOW_DEF and node module rows
 * in TW_HZ_NODE_MODULE, all through the AccessUtil singleton against the database named by
 * dbIdentifier. Reads map the shared SQL_FLOW column list onto DBFlow. Writes go through
 * executeMultiUpdate, either wrapped by the private executeUpdate for a single statement or, in
 * saveFlow, as an ordered delete-then-insert pair. saveFlow first calls getMaxVerFlow to tell a
 * brand-new flow from a new version of an existing one, since only new flows are checked against
 * the tenant's flow grant.
 */
package com.evtetec.wf.definition;

import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.utils.StringUtil;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.tools.AccessUtil;
import com.evtetec.workflow.tenant.service.ITenantGrantService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程定义（按版本保存）与节点模块的数据库操作
 */
public class FlowDBUtil {

	/**
	 * The trailing space lets callers append a WHERE clause directly; the column order matches
	 * DBFlow's fields and the INSERT in saveFlow.
	 */
	private static final String SQL_FLOW = "SELECT ID,FLOWID,FLOWNAME,TYPE,TYPENAME,VERSION,ACTIVE,CREATED,CREATOR,MODIFIED,MODIFICATOR,XML FROM TW_HZ_FLOW_DEF ";

	/**
	 * 指定版本的流程定义
	 */
	public static DBFlow getFlowByVer(String flowid, String ver, String dbIdentifier) {
		// ver goes through Integer.parseInt before any query, so a null or non-numeric version
		// throws NumberFormatException; "3" binds as the integer 3.
		return AccessUtil.getInstance().getSingleObject(SQL_FLOW + "WHERE FLOWID=? AND VERSION=?",
				Arrays.asList(flowid, Integer.parseInt(ver)), DBFlow.class, dbIdentifier);
	}

	/**
	 * 最新版本的流程定义，不存在时为null
	 */
	public static DBFlow getMaxVerFlow(String flowid, String dbIdentifier) {
		// The subquery finds the highest VERSION of the same flowid, so flowid is bound twice;
		// with no rows for that flowid the MAX is null and equality with null matches no row.
		return AccessUtil.getInstance().getSingleObject(
				SQL_FLOW + "WHERE FLOWID=? AND VERSION=(SELECT MAX(VERSION) FROM TW_HZ_FLOW_DEF WHERE FLOWID=?)",
				Arrays.asList(flowid, flowid), DBFlow.class, dbIdentifier);
	}

	/**
	 * 删除流程定义，extra为版本号，为空时删除全部版本
	 */
	public static boolean deleteFlows(String flowid, String extra, String dbIdentifier) {
		// A non-empty extra deletes one version, parsed as an integer (for example "2" removes
		// version 2 only); otherwise every version of the flowid is deleted.
		if (StringUtil.hasValue(extra)) {
			return executeUpdate("DELETE FROM TW_HZ_FLOW_DEF WHERE FLOWID=? AND VERSION=?",
					Arrays.asList(flowid, Integer.parseInt(extra)), dbIdentifier);
		}
		return executeUpdate("DELETE FROM TW_HZ_FLOW_DEF WHERE FLOWID=?", Collections.singletonList(flowid), dbIdentifier);
	}

	/**
	 * 保存流程定义（主键相同的记录被替换），成功时返回流程ID，失败时返回空字符串；
	 * 新流程（尚无任何版本）须在租户的流程授权数之内，否则返回"0"且不保存
	 */
	public static String saveFlow(DBFlow flow, String tenantCode, String dbIdentifier) {
		// The quota check runs only when the flowid has no stored version yet. It counts the
		// distinct FLOWID values across the whole table in this database and asks
		// ITenantGrantService whether the tenant is still within its flow grant at that count. New
		// versions of existing flows skip the check.
		if (getMaxVerFlow(flow.getFlowid(), dbIdentifier) == null && !SpringContextHolder.getBean(ITenantGrantService.class).checkTenantFlow(
				tenantCode, AccessUtil.getInstance().getRsCount("SELECT DISTINCT FLOWID FROM TW_HZ_FLOW_DEF", null, dbIdentifier))) {
			// "0" marks a refusal by quota, distinct from "" for a failed write and the flowid for
			// success.
			return "0";
		}
		// LinkedHashMap keeps insertion order, so the DELETE by ID is placed before the INSERT;
		// without that order the delete could run after the insert and remove the new row.
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();
		// Deleting the row with the same ID first turns the save into a replace when that version
		// already exists.
		saveMap.put("DELETE FROM TW_HZ_FLOW_DEF WHERE ID=?", new ArrayList<>(Collections.singletonList(flow.getId())));
		saveMap.put("INSERT INTO TW_HZ_FLOW_DEF(ID,FLOWID,FLOWNAME,TYPE,TYPENAME,VERSION,ACTIVE,CREATED,CREATOR,MODIFIED,MODIFICATOR,XML) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)", Arrays.asList(flow.getId(), flow.getFlowid(), flow.getFlowname(), flow.getType(),
						flow.getTypename(), flow.getVersion(), flow.getActive(), flow.getCreated(), flow.getCreator(), flow.getModified(),
						flow.getModificator(), flow.getXml()));
		// Both statements go to one executeMultiUpdate call, which AccessUtil describes as a
		// single transaction.
		return AccessUtil.getInstance().executeMultiUpdate(saveMap, dbIdentifier) ? flow.getFlowid() : "";
	}

	/**
	 * Inserts a node module under a fresh 32-character id and returns that id, or "" when the
	 * insert fails; fix is stored as NODEIDFIX, the column getNodeModuleList filters on.
	 */
	public static String saveNodeModule(String name, String fix, String xml, String dbIdentifier) {
		String id = UUIDFun.getUnid();
		boolean ok = executeUpdate("INSERT INTO TW_HZ_NODE_MODULE(ID,NAME,NODEIDFIX,XML) VALUES(?,?,?,?)",
				Arrays.asList(id, name, fix, xml), dbIdentifier);
		return ok ? id : "";
	}

	public static List<Map<String, Object>> getNodeModuleList(String nodeidfix, String dbIdentifier) {
		// Columns are aliased to the lowercase map keys id, name, nodeidfix and xml, and rows come
		// back sorted by NAME.
		return AccessUtil.getInstance().getMultiMap(
				"SELECT ID AS id,NAME AS name,NODEIDFIX AS nodeidfix,XML AS xml FROM TW_HZ_NODE_MODULE WHERE NODEIDFIX=? ORDER BY NAME",
				Collections.singletonList(nodeidfix), dbIdentifier);
	}

	public static boolean delNodeModule(String id, String dbIdentifier) {
		return executeUpdate("DELETE FROM TW_HZ_NODE_MODULE WHERE ID=?", Collections.singletonList(id), dbIdentifier);
	}

	private static boolean executeUpdate(String sql, List<?> para, String dbIdentifier) {
		// A singleton map sends one statement through the same multi-statement path that saveFlow
		// uses.
		return AccessUtil.getInstance().executeMultiUpdate(Collections.singletonMap(sql, para), dbIdentifier);
	}
}
