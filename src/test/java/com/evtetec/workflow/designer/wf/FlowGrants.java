/*
 * Test helper that gives a tenant a flow grant, because saving a new flow requires one. grant
 * first calls revoke and inserts a fresh tenant row, then stores the authorization through
 * ITenantGrantService's own save. The flow limit it stores is the number of distinct flow ids
 * already in the database plus extra. revoke deletes the authorization rows before the tenant row.
 */
package com.evtetec.workflow.designer.wf;

import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.db.Access;
import com.evtetec.workflow.tenant.entity.TenantAuth;
import com.evtetec.workflow.tenant.service.ITenantGrantService;

import java.util.Arrays;

/**
 * 保存新流程须有租户的流程授权：测试先经授权服务自己的 save 为租户存入授权
 */
public final class FlowGrants {

	private FlowGrants() {
	}

	/** 授权流程数为库中已有的流程数再加 extra */
	public static void grant(String tenantCode, int extra) {
		revoke(tenantCode);
		Access.executeUpdate("INSERT INTO TW_HZ_TENANT(TENANTCODE,TENANTNAME) VALUES(?,?)", Arrays.asList(tenantCode, tenantCode));
		TenantAuth auth = new TenantAuth();
		auth.setTenantCode(tenantCode);
		auth.setTenantUser("0");
		auth.setUnit("0");
		// For example, with 5 distinct flows and extra 1 the limit is "6", which leaves room for
		// exactly one new flow; the other limits are stored as "0".
		auth.setFlow(String.valueOf(Access.getRsCount("SELECT DISTINCT FLOWID FROM TW_HZ_FLOW_DEF", null) + extra));
		auth.setWork("0");
		auth.setForm("0");
		SpringContextHolder.getBean(ITenantGrantService.class).save(auth);
	}

	public static void revoke(String tenantCode) {
		Access.executeUpdate("DELETE FROM TW_HZ_TENANT_AUTH WHERE TENANTCODE=?", Arrays.asList(tenantCode));
		Access.executeUpdate("DELETE FROM TW_HZ_TENANT WHERE TENANTCODE=?", Arrays.asList(tenantCode));
	}
}
