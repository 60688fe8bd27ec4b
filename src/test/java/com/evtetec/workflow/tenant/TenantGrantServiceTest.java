/*
 * Runs the tenant grant service inside the full Spring Boot application against a live database.
 * Each test starts from three freshly inserted tenants, TG-1 to TG-3, none with a grant. It then
 * saves grants built by one helper and checks lookups, uniqueness, paging, reset, and the quota
 * and expiry checks.
 */
package com.evtetec.workflow.tenant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.core.common.entity.ViewData;
import com.evtetec.db.Access;
import com.evtetec.workflow.tenant.entity.TenantAuth;
import com.evtetec.workflow.tenant.service.ITenantGrantService;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 租户授权的保存、分页、重置、唯一性，以及按许可证（替身总是拒绝）检查配额与到期
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TenantGrantServiceTest {

	@Autowired
	private ITenantGrantService service;

	@BeforeEach
	void tenants() {
		// Grants are deleted before tenants, and only codes starting with TG- are touched. This
		// gives each test the same three grant-free tenants, whatever the previous test left
		// behind.
		Access.executeUpdate("DELETE FROM TW_HZ_TENANT_AUTH WHERE TENANTCODE LIKE 'TG-%'", null);
		Access.executeUpdate("DELETE FROM TW_HZ_TENANT WHERE TENANTCODE LIKE 'TG-%'", null);
		// One parameterised insert with three parameter rows: the map key is the SQL, and each
		// inner list binds TENANTCODE and then TENANTNAME.
		Map<String, List<List<String>>> inserts = Collections.singletonMap("INSERT INTO TW_HZ_TENANT(TENANTCODE,TENANTNAME) VALUES(?,?)",
				Arrays.asList(Arrays.asList("TG-1", "授权租户1"), Arrays.asList("TG-2", "授权租户2"), Arrays.asList("TG-3", "授权租户3")));
		assertTrue(Access.executeMultiUpdate(inserts));
	}

	/**
	 * Builds an unsaved grant with one each of unit, flow, work and form and a fixed expiry; the
	 * user quota is passed as a string.
	 */
	private static TenantAuth grant(String tenantCode, String users) {
		TenantAuth auth = new TenantAuth();
		auth.setTenantCode(tenantCode);
		auth.setTenantUser(users);
		auth.setUnit("1");
		auth.setFlow("1");
		auth.setWork("1");
		auth.setForm("1");
		auth.setExpiration("2030-01-01");
		return auth;
	}

	@Test
	void saveUpdatePageAndReset() {
		TenantAuth auth = grant("TG-1", "10");
		service.save(auth);
		assertNotNull(auth.getId());
		assertNotNull(auth.getCreated());
		// The user quota is stored from the string "10" but read back under the key "user" as an
		// Integer.
		assertEquals(Integer.valueOf(10), service.getTenantAuthByTenantCode("TG-1").get("user"));

		auth.setTenantUser("12");
		service.save(auth);
		assertEquals(Integer.valueOf(12), service.getTenantAuthByTenantCode("TG-1").get("user"));

		// A new grant for TG-1, which has no id, clashes with the stored grant. The stored grant
		// itself and a tenant without a grant both pass.
		assertFalse(service.checkTenantUnique(grant("TG-1", "1")));
		assertTrue(service.checkTenantUnique(auth));
		assertTrue(service.checkTenantUnique(grant("TG-2", "1")));

		// The name pattern uses a SQL % wildcard. With three matching tenants but only one grant,
		// page 1 of size 2 returns two rows and the total, given as a string, is 3, so rows come
		// from tenants and not from grants alone.
		TenantAuth filter = new TenantAuth();
		filter.setTenantName("授权租户%");
		ViewData<TenantAuth> page = service.findPage(filter, 1, 2);
		assertEquals(2, page.getDatas().size());
		assertEquals("3", page.getRecordsTotal());
		filter.setTenantName(null);
		// Searching by code gives a row that carries the tenant name and the updated user quota of
		// 12.
		filter.setSearch("TG-1");
		page = service.findPage(filter, 1, 10);
		assertEquals("12", page.getDatas().get(0).getTenantUser());
		assertEquals("授权租户1", page.getDatas().get(0).getTenantName());

		// Reset takes grant ids, not tenant codes; afterwards the lookup gives null rather than an
		// empty map.
		service.resetTenantGrant(Collections.singletonList(auth.getId()));
		assertNull(service.getTenantAuthByTenantCode("TG-1"));
	}

	@Test
	void quotasAndExpirationAreCheckedAgainstTheLicence() {
		// Only TG-1 gets a grant; TG-2 and TG-3 stay without one.
		service.save(grant("TG-1", "10"));

		// 许可证替身不授予任何配额
		assertFalse(service.checkTenantGrant(grant("TG-2", "5")));
		// A grant carrying only a tenant code and an expiry is still rejected.
		TenantAuth onlyExpiration = new TenantAuth();
		onlyExpiration.setTenantCode("TG-2");
		onlyExpiration.setExpiration("2020-01-01");
		assertFalse(service.checkTenantGrant(onlyExpiration));

		// 有授权记录的租户按自己的记录判断
		assertTrue(service.checkTenantFlow("TG-1", 0));
		// With a flow quota of 1, a count of 0 passes and a count of 1 fails, so the check passes
		// only while the count is below the quota.
		assertFalse(service.checkTenantFlow("TG-1", 1));
		// TG-3 has no grant, so even a count of 0 fails for both flow and work.
		assertFalse(service.checkTenantFlow("TG-3", 0));
		assertFalse(service.checkTenantWork("TG-3", 0));
		assertEquals(1, service.getTenantFormCount("TG-1"));

		TenantAuth expiration = new TenantAuth();
		expiration.setTenantCode("TG-1");
		expiration.setExpiration("2029-12-31");
		// An expiry one day before the stored one passes, and a later one fails. A tenant without
		// a grant fails whatever date is given.
		assertTrue(service.checkTenantExpiration(expiration));
		expiration.setExpiration("2031-01-01");
		assertFalse(service.checkTenantExpiration(expiration));
		expiration.setTenantCode("TG-3");
		expiration.setExpiration("2029-12-31");
		assertFalse(service.checkTenantExpiration(expiration));
	}
}
