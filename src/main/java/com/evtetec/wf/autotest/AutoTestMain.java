/*
 * Drives flow instances held in memory as Work objects keyed by workid. startInstance creates one,
 * submit and submitContinue move it between nodes, claim changes its handler, and clearFromMap
 * drops it. A step that persists collects its SQL in an insertion-ordered map of statement to
 * parameters and runs it with one executeMultiUpdate call. If that call reports failure, the step
 * leaves memory unchanged or restores it. When submit finds several routes, it marks the instance
 * select and records the source node, and submitContinue later proceeds from that node.
 */
package com.evtetec.wf.autotest;

import com.evtetec.utils.StringUtil;
import com.evtetec.wf.autotest.vo.BackVo;
import com.evtetec.wf.core.mem.MemCacheUtil;
import com.evtetec.wf.definition.FlowDBUtil;
import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.definition.tools.XMLParseUtil;
import com.evtetec.wf.entity.db.DBFlow;
import com.evtetec.wf.tools.AccessUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 流程实例的运行（设计器的自动测试与流程启动）：
 * 从开始节点启动，按节点的路由提交；一个目标时流转，多个目标时由用户选择，结束节点结束实例。
 * 运行中的实例保存在引擎内存（MemCacheUtil）中；saveToDB 时同时写入实例、轨迹与日志表。
 */
public class AutoTestMain {

	/**
	 * One shared engine. The constructor is private, so callers go through getInstance.
	 */
	private static final AutoTestMain INSTANCE = new AutoTestMain();

	public static AutoTestMain getInstance() {
		return INSTANCE;
	}

	private AutoTestMain() {
	}

	/** 运行中的流程实例 */
	public static class Work implements Serializable {
		private static final long serialVersionUID = 1L;
		/** 公共字段：BlazeDS 只发送可读写的属性与公共字段，设计器经 AMF 读取这些值 */
		public String workid;
		public String flowid;
		public String flowname;
		public String userid;
		public String status;
		public List<String> nowNodes = new ArrayList<>();
		public List<String> doneNodes = new ArrayList<>();
		/**
		 * Parsed flow XML root, searched by node() for WorkflowProcess elements.
		 */
		private transient Element flow;
		private transient String tenantid;
		private transient String identifier;
		private transient boolean saveToDB;
		/**
		 * The node whose routes submitContinue checks against. It is set only when submit finds
		 * more than one target.
		 */
		private transient String selectFrom;
		/** 节点 → 当前轨迹记录ID */
		private transient Map<String, String> tracks = new HashMap<>();

		public String getWorkid() {
			return workid;
		}

		public String getFlowid() {
			return flowid;
		}

		public String getFlowname() {
			return flowname;
		}

		public String getUserid() {
			return userid;
		}

		public String getStatus() {
			return status;
		}

		public List<String> getNowNodes() {
			return nowNodes;
		}

		public List<String> getDoneNodes() {
			return doneNodes;
		}
	}

	/**
	 * Starts the instance without database writes, so it lives only in memory.
	 */
	public BackVo startInstance(String flowid, String userid, String tenantid, String identifier) {
		return startInstance(flowid, userid, false, tenantid, identifier);
	}

	/**
	 * 以流程最新版本的开始节点启动实例
	 */
	public BackVo startInstance(String flowid, String userid, boolean saveToDB, String tenantid, String identifier) {
		// Uses the flow's highest version. Null means no such flow, and nothing is created.
		DBFlow flow = FlowDBUtil.getMaxVerFlow(flowid, identifier);
		if (flow == null) {
			return fail(null, "流程不存在：" + flowid);
		}
		Work work = new Work();
		work.workid = UUIDFun.getUnid();
		work.flowid = flowid;
		work.flowname = flow.getFlowname();
		work.userid = userid;
		work.status = "running";
		// The XML is parsed once and kept with the instance, and every later node lookup uses this
		// copy.
		work.flow = XMLParseUtil.convertStringToXML(flow.getXml()).getElement();
		work.tenantid = tenantid;
		work.identifier = identifier;
		work.saveToDB = saveToDB;
		// Every instance starts at the node with ID "Start", which node() must find in the XML for
		// the first submit to work.
		work.nowNodes.add("Start");
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();
		if (saveToDB) {
			saveMap.put("INSERT INTO TW_HZ_INSTANCE(ID,FLOWID,FLOWNAME,FLOWVER,TITLE,STARTTIME,STATUS,USERID,TENANTID,WORKXML) VALUES(?,?,?,?,?,?,?,?,?,?)",
					Arrays.asList(work.workid, flowid, flow.getFlowname(), flow.getVersion(), flow.getFlowname(), now(), "1", userid, tenantid, flow.getXml()));
			// The track must be queued before the log, because log reads the track ID that track
			// has just stored in work.tracks.
			track(work, "Start", "1", saveMap);
			log(work, "Start", "start", "启动", saveMap);
			// On failure the instance is never cached, so the new Work object is simply discarded.
			if (!AccessUtil.getInstance().executeMultiUpdate(saveMap, identifier)) {
				return fail(null, "保存流程实例失败");
			}
		}
		// The instance is cached only after a successful save, or at once when nothing is saved.
		MemCacheUtil.put(work.workid, tenantid, work);
		return back(work, "流程已启动");
	}

	/**
	 * 从当前节点提交：一个目标时流转，多个目标时返回候选节点供选择
	 */
	public BackVo submit(String workid, String nodeid) {
		// The cast expects the cache entry under this ID to be a Work.
		Work work = (Work) MemCacheUtil.get(workid);
		if (work == null) {
			return fail(workid, "流程实例不存在：" + workid);
		}
		// Rejects a node the instance has not reached or has already left.
		if (!work.nowNodes.contains(nodeid)) {
			return fail(workid, "节点不是当前节点：" + nodeid);
		}
		List<String> targets = new ArrayList<>();
		// Collects the NodeID of each Router under the node's Transitions/ToRouter, in document
		// order. A Router without NodeID is skipped by the predicate.
		for (Object router : node(work, nodeid).selectNodes("Transitions/ToRouter/Router[@NodeID]")) {
			targets.add(((Element) router).attributeValue("NodeID"));
		}
		if (targets.isEmpty()) {
			return fail(workid, "节点没有流出路由：" + nodeid);
		}
		// With two or more targets nothing moves yet: status becomes select, the source node is
		// remembered, and each candidate is returned with its id and display name.
		if (targets.size() > 1) {
			work.status = "select";
			work.selectFrom = nodeid;
			BackVo vo = back(work, "请选择下一节点");
			List<Map<String, String>> nextNodes = new ArrayList<>();
			for (String target : targets) {
				Map<String, String> next = new LinkedHashMap<>();
				next.put("id", target);
				next.put("name", nodeName(work, target));
				nextNodes.add(next);
			}
			vo.setNextNodes(nextNodes);
			return vo;
		}
		// Exactly one target, so the instance moves there at once and keeps its current handler.
		return moveTo(work, nodeid, targets, work.userid);
	}

	/**
	 * 选择下一节点（","分隔）后继续提交
	 */
	public BackVo submitContinue(String workid, String selectNodeids, String selectUserids) {
		Work work = (Work) MemCacheUtil.get(workid);
		// Valid only while submit has left the instance in select.
		if (work == null || !"select".equals(work.status)) {
			return fail(workid, "流程实例没有等待选择的节点：" + workid);
		}
		List<String> targets = new ArrayList<>();
		// 可选择的节点：所选节点的流出路由的目标（按属性值比较，不拼入XPath）
		List<String> allowed = new ArrayList<>();
		for (Object router : node(work, work.selectFrom).selectNodes("Transitions/ToRouter/Router[@NodeID]")) {
			allowed.add(((Element) router).attributeValue("NodeID"));
		}
		// Each comma-separated entry is trimmed and must be an allowed target. One bad entry
		// rejects the whole request before anything changes. With routes to A and B, "A, B" moves
		// to both, while "A,C" fails on C.
		for (String target : selectNodeids.split(",")) {
			if (!allowed.contains(target.trim())) {
				return fail(workid, "不是可选择的节点：" + target);
			}
			targets.add(target.trim());
		}
		// A blank user value keeps the current handler. Otherwise the whole string, commas
		// included, becomes the new handler.
		return moveTo(work, work.selectFrom, targets, StringUtil.hasValue(selectUserids) ? selectUserids : work.userid);
	}

	/**
	 * 签收：当前节点交给用户处理
	 */
	public BackVo claim(String workid, String userid) {
		Work work = (Work) MemCacheUtil.get(workid);
		if (work == null) {
			return fail(workid, "流程实例不存在：" + workid);
		}
		String oldUserid = work.userid;
		// Changed before logging, so the log row records the new user.
		work.userid = userid;
		if (work.saveToDB) {
			Map<String, List<Object>> saveMap = new LinkedHashMap<>();
			// Updates every open track of the instance, not just one node's track.
			saveMap.put("UPDATE TW_HZ_TRACK SET USERID=? WHERE WORKID=? AND STATUS='1'", Arrays.asList(userid, workid));
			// The log entry is tied to the first current node.
			log(work, work.nowNodes.get(0), "claim", "签收", saveMap);
			if (!AccessUtil.getInstance().executeMultiUpdate(saveMap, work.identifier)) {
				// 保存失败时内存中的实例不变
				work.userid = oldUserid;
				return fail(workid, "保存签收失败");
			}
		}
		return back(work, "已签收");
	}

	/**
	 * Drops the instance from memory without any database write.
	 */
	public void clearFromMap(String workid) {
		MemCacheUtil.remove(workid);
	}

	/**
	 * Closes the source node, opens each target, and ends the instance when no current node
	 * remains. All the SQL for this goes into one batch.
	 */
	private BackVo moveTo(Work work, String from, List<String> targets, String userid) {
		// 保存失败时恢复内存中的实例
		List<String> nowNodes = new ArrayList<>(work.nowNodes);
		List<String> doneNodes = new ArrayList<>(work.doneNodes);
		Map<String, String> tracks = new HashMap<>(work.tracks);
		String oldUserid = work.userid;
		String status = work.status;
		Map<String, List<Object>> saveMap = new LinkedHashMap<>();
		work.nowNodes.remove(from);
		work.doneNodes.add(from);
		if (work.saveToDB) {
			// Logged while the source track is still in tracks and before the handler changes. The
			// log row therefore carries the source track ID and the submitting user.
			log(work, from, "submit", "提交", saveMap);
			// remove() both closes the track in memory and supplies its ID to the update.
			saveMap.put("UPDATE TW_HZ_TRACK SET STATUS='2',ENDTIME=? WHERE ID=?", Arrays.asList(now(), work.tracks.remove(from)));
		}
		// Set before tracks are created, so the new track rows carry the new handler.
		work.userid = userid;
		for (String target : targets) {
			// Any node ID starting with "End" counts as an end node. It goes straight to
			// doneNodes, and its track row is written already closed with status 2.
			boolean end = target.startsWith("End");
			if (end) {
				work.doneNodes.add(target);
			} else if (!work.nowNodes.contains(target)) {
				work.nowNodes.add(target);
			}
			if (work.saveToDB) {
				track(work, target, end ? "2" : "1", saveMap);
			}
		}
		// Example: submitting A with the single target End1 moves A to doneNodes and adds End1
		// there too. nowNodes is then empty, so status becomes end.
		work.status = work.nowNodes.isEmpty() ? "end" : "running";
		if (work.saveToDB && work.nowNodes.isEmpty()) {
			saveMap.put("UPDATE TW_HZ_INSTANCE SET STATUS='2',ENDTIME=? WHERE ID=?", Arrays.asList(now(), work.workid));
		}
		// If the batch reports failure, every field changed above is reset from the snapshot. The
		// cached object is the same instance, so nothing needs to be put back.
		if (work.saveToDB && !AccessUtil.getInstance().executeMultiUpdate(saveMap, work.identifier)) {
			work.nowNodes = nowNodes;
			work.doneNodes = doneNodes;
			work.tracks = tracks;
			work.userid = oldUserid;
			work.status = status;
			return fail(work.workid, "保存流转失败");
		}
		// A finished instance leaves memory whether or not it was saved to the database.
		if (work.nowNodes.isEmpty()) {
			MemCacheUtil.remove(work.workid);
			return back(work, "流程已结束");
		}
		return back(work, "已提交");
	}

	/**
	 * Looks up the WorkflowProcess element whose ID attribute equals nodeid, or returns null when
	 * none matches.
	 */
	private static Element node(Work work, String nodeid) {
		return (Element) work.flow.selectSingleNode("WorkflowProcesses/WorkflowProcess[@ID='" + nodeid + "']");
	}

	private static String nodeName(Work work, String nodeid) {
		Node node = node(work, nodeid);
		// Falls back to the ID itself when the node is missing.
		return node == null ? nodeid : ((Element) node).attributeValue("Name");
	}

	// 同一事务中同一条 INSERT 可能执行多次，SQL 末尾的注释使 saveMap 的 key 不重复
	private static void track(Work work, String nodeid, String status, Map<String, List<Object>> saveMap) {
		String trackid = UUIDFun.getUnid();
		String now = now();
		saveMap.put("INSERT INTO TW_HZ_TRACK(ID,WORKID,NODEID,NODENAME,USERID,STATUS,STARTTIME,ENDTIME) VALUES(?,?,?,?,?,?,?,?) /*" + trackid + "*/",
				Arrays.asList(trackid, work.workid, nodeid, nodeName(work, nodeid), work.userid, status, now, "2".equals(status) ? now : null));
		// Only open tracks are remembered. A closed end-node track gets ENDTIME equal to STARTTIME
		// and no map entry.
		if ("1".equals(status)) {
			work.tracks.put(nodeid, trackid);
		}
	}

	private static void log(Work work, String nodeid, String action, String actionName, Map<String, List<Object>> saveMap) {
		String id = UUIDFun.getUnid();
		// TRACKID is the node's open track from tracks, or null if it has none. USERID and
		// USERNAME both receive the user ID.
		saveMap.put("INSERT INTO TW_HZ_LOG(ID,WORKID,TRACKID,NODEID,NODENAME,USERID,USERNAME,ACTION,ACTIONNAME,OPINION,LOGTIME) VALUES(?,?,?,?,?,?,?,?,?,?,?) /*" + id + "*/",
				Arrays.asList(id, work.workid, work.tracks.get(nodeid), nodeid, nodeName(work, nodeid), work.userid, work.userid, action, actionName, "", now()));
	}

	private static String now() {
		// A new formatter is made on every call because SimpleDateFormat keeps mutable state. The
		// time is text with millisecond precision.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private static BackVo back(Work work, String message) {
		BackVo vo = new BackVo();
		vo.setWorkid(work.workid);
		vo.setSuccess(true);
		vo.setStatus(work.status);
		vo.setMessage(message);
		// The lists are copied, so later changes to the instance do not alter a result already
		// returned.
		vo.setNowNodes(new ArrayList<>(work.nowNodes));
		vo.setDoneNodes(new ArrayList<>(work.doneNodes));
		// users holds the single handler string.
		vo.setUsers(new ArrayList<>(Arrays.asList(work.userid)));
		return vo;
	}

	/**
	 * Failure results leave status, the node lists and users null.
	 */
	private static BackVo fail(String workid, String message) {
		BackVo vo = new BackVo();
		vo.setWorkid(workid);
		vo.setSuccess(false);
		vo.setMessage(message);
		return vo;
	}
}
