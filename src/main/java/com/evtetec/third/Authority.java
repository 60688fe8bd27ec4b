/*
 * Flow permission records in TW_HZ_FLOW_AUTH. One method queues an insert in a caller's
 * transaction map, and the other reads the flow IDs a user may design.
 */
package com.evtetec.third;

import com.evtetec.wf.definition.tools.UUIDFun;
import com.evtetec.wf.tools.AccessUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 流程的权责：用户可以设计的流程（TW_HZ_FLOW_AUTH）
 */
public class Authority {

	/**
	 * 新流程的初始权责：把流程授权给用户，SQL加入同一事务的saveMap
	 */
	public void authInit(String userId, String flowid, String authType, Map<String, List<Object>> saveMap, String dbIdentifier) {
		// Only adds to saveMap, keyed by the SQL text, and executes nothing. A second call on the
		// same map replaces the first entry because the key is identical.
		saveMap.put("INSERT INTO TW_HZ_FLOW_AUTH(ID,DATA_ID,AUTH_TYPE,USER_ID) VALUES(?,?,?,?)",
				new ArrayList<>(Arrays.asList(UUIDFun.getUnid(), flowid, authType, userId)));
	}

	/**
	 * 用户可以设计的流程ID
	 */
	public List<String> getFlowDesignList(String userId, String dbIdentifier) {
		// Reads only rows whose type is FLOWOPER. DISTINCT keeps IDs unique, and the first column
		// of each row is cast to String.
		List<List<Object>> rows = AccessUtil.getInstance().getMultiList(
				"SELECT DISTINCT DATA_ID FROM TW_HZ_FLOW_AUTH WHERE USER_ID=? AND AUTH_TYPE='FLOWOPER'", Arrays.asList(userId), dbIdentifier);
		List<String> flowids = new ArrayList<>();
		for (List<Object> row : rows) {
			flowids.add((String) row.get(0));
		}
		return flowids;
	}
}
