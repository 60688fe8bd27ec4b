/*
 * Runs Access against the application's configured database: each test first rebuilds twelve
 * tenant rows with codes AT-01 to AT-12, then checks paged and counted queries, mapping of
 * upper-case columns to bean fields, HZSQL function translation, insert-or-update by id, key and
 * table metadata, transactional batch updates, large text and binary columns, and the failure
 * results for unknown connection identifiers and mismatched parameters.
 */
package com.evtetec.db;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.core.common.entity.TreeEntity;
import com.evtetec.db.sql.SqlServerDiaect;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * 通过 Access 在 MariaDB 上查询、更新、分页、HZSQL 函数转换与大字段
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AccessTest {

	/** 查询结果映射的Bean：TENANTCODE → tenantCode */
	public static class Tenant {
		private String tenantCode;
		private String tenantName;

		public String getTenantCode() {
			return tenantCode;
		}

		public void setTenantCode(String tenantCode) {
			this.tenantCode = tenantCode;
		}

		public String getTenantName() {
			return tenantName;
		}

		public void setTenantName(String tenantName) {
			this.tenantName = tenantName;
		}
	}

	@BeforeEach
	void tenants() {
		// Deleting by the AT- prefix first makes the setup repeatable when earlier rows are left
		// over.
		Access.executeUpdate("DELETE FROM TW_HZ_TENANT WHERE TENANTCODE LIKE 'AT-%'", null);
		Map<String, List<List<String>>> inserts = new LinkedHashMap<>();
		List<List<String>> rows = new java.util.ArrayList<>();
		for (int i = 1; i <= 12; i++) {
			// Zero-padding to two digits keeps string order equal to numeric order, so AT-10 sorts
			// after AT-09.
			rows.add(Arrays.asList(String.format("AT-%02d", i), "租户" + i));
		}
		// Each key is a statement and its value the parameter rows to run it with.
		inserts.put("INSERT INTO TW_HZ_TENANT(TENANTCODE,TENANTNAME) VALUES(?,?)", rows);
		assertTrue(Access.executeMultiUpdate(inserts));
	}

	@Test
	void queryPagingAndTranslatedFunctions() {
		String sql = "SELECT T.TENANTCODE, T.TENANTNAME FROM TW_HZ_TENANT T WHERE T.TENANTCODE LIKE ? ORDER BY T.TENANTCODE";
		// Page 2 of size 5 covers rows 6 to 10 in code order, so it starts at AT-06.
		List<Tenant> page = Access.getPagingObject(sql, Collections.singletonList("AT-%"), 2, 5, Tenant.class);
		assertEquals(5, page.size());
		assertEquals("AT-06", page.get(0).getTenantCode());
		assertEquals("租户6", page.get(0).getTenantName());
		// The count ignores paging and sees all twelve matching rows.
		assertEquals(12, Access.getRsCount(sql, Collections.singletonList("AT-%")));
		// 字段别名中含有from
		String fromAlias = "SELECT T.TENANTCODE, T.TENANTNAME, T.TENANTCODE AS CODEFROM FROM TW_HZ_TENANT T WHERE T.TENANTCODE LIKE ?";
		assertEquals(12, Access.getRsCount(fromAlias, Collections.singletonList("AT-%")));
		assertEquals(5, Access.getPagingObject(fromAlias, Collections.singletonList("AT-%"), 2, 5, Tenant.class).size());

		Map row = Access.getSingleMap("select HZSQL_CONCAT(T.TENANTCODE,'-',T.TENANTNAME) n, HZSQL_SUBSTR(T.TENANTNAME,1,2) s "
				+ "from TW_HZ_TENANT T where T.TENANTCODE=?", Collections.singletonList("AT-03"));
		assertEquals("AT-03-租户3", row.get("n"));
		assertEquals("租户", row.get("s"));
		// A literal containing $1 comes through the concatenation unchanged.
		assertEquals("AT-03$1", Access.getSingleMap("select HZSQL_CONCAT(T.TENANTCODE,'$1') d from TW_HZ_TENANT T where T.TENANTCODE=?",
				Collections.singletonList("AT-03")).get("d"));

		// 元数据报告小写字段名时按ID更新已有记录
		Access.executeUpdate("DROP TABLE IF EXISTS at_note", null);
		Access.executeUpdate("CREATE TABLE at_note (id VARCHAR(64) PRIMARY KEY, name VARCHAR(50))", null);
		TreeEntity note = new TreeEntity(Access.getUUID(), "新增");
		// The first save inserts the new id; the second, with the same id, must update the row,
		// which the select below confirms.
		assertTrue(Access.saveObjectData(Collections.singletonMap("at_note", note)));
		note.setName("修改");
		assertTrue(Access.saveObjectData(Collections.singletonMap("at_note", note)));
		assertEquals("修改", Access.getSingleMap("select name from at_note where id=?", Collections.singletonList(note.getId())).get("name"));

		assertEquals(Collections.singletonList("TENANTCODE"), Access.getPrimaryKeys("TW_HZ_TENANT"));
		assertTrue(Access.getTableNamesUpperCase().contains("TW_HZ_TENANT"));
	}

	@Test
	void dialectTranslations() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("p", "a$b\\c");
		// $p$ is replaced by the request parameter p, and the $ and backslash in its value are
		// kept as written.
		assertEquals("x=p=a$b\\c", SqlServerDiaect.splitpgargs("x=$p$", request));

		SqlServerDiaect sqlserver = new SqlServerDiaect();
		// 'b' sits at position 2 of 'abc' and is 1 character long, so the replacement becomes
		// stuff over that span.
		assertEquals("select stuff('abc',2,1,'x') from t", sqlserver.deal_HZSQL_REPLACE("select HZSQL_REPLACE('abc','b','x') from t"));
		// The arguments change order: the searched text moves first, then the column, then the
		// start position.
		assertEquals("select charindex('b',a,1) from t", sqlserver.deal_HZSQL_INSTR("select HZSQL_INSTR(a,'b',1) from t"));
		// 排序的子查询不截断行数，不改变字符串的大小写
		assertEquals("SELECT TOP(100) PERCENT  a from t where n='x'  ORDER BY a", sqlserver.deal_HZSQL_ORDERBY("select a from t where n='x' HZSQL_ORDERBY(a,a)"));
	}

	@Test
	void batchUpdateRunsInOneTransaction() {
		Map<String, List<List<String>>> updates = new LinkedHashMap<>();
		updates.put("UPDATE TW_HZ_TENANT SET TENANTNAME=? WHERE TENANTCODE=?",
				Arrays.asList(Arrays.asList("甲", "AT-01"), Arrays.asList("乙", "AT-02")));
		assertTrue(Access.executeMultiUpdate(updates));
		assertEquals("乙", Access.getSingleObject("SELECT * FROM TW_HZ_TENANT WHERE TENANTCODE=?",
				Collections.singletonList("AT-02"), Tenant.class).getTenantName());

		// 第二条语句失败时第一条也回滚
		Map<String, List<String>> failing = new LinkedHashMap<>();
		failing.put("UPDATE TW_HZ_TENANT SET TENANTNAME='丙' WHERE TENANTCODE=?", Collections.singletonList("AT-01"));
		failing.put("UPDATE NO_SUCH_TABLE SET X=1 WHERE Y=?", Collections.singletonList("AT-01"));
		// A failing statement makes the call return false instead of throwing.
		assertFalse(Access.executeUpdate(failing));
		// AT-01 still reads the name from the earlier batch, so the first update of this call was
		// undone.
		assertEquals("甲", Access.getSingleObject("SELECT * FROM TW_HZ_TENANT WHERE TENANTCODE=?",
				Collections.singletonList("AT-01"), Tenant.class).getTenantName());
	}

	@Test
	void clobAndBlobRoundTrip() {
		String objectId = Access.getUUID();
		assertTrue(Access.saveClob(null, null, Arrays.asList("流程说明：中文内容", null, objectId)));
		// The text is read back by a where clause matching the object id the content was saved
		// under.
		assertEquals("流程说明：中文内容", Access.getClobContent("TA_HORIZON_CLOB", "CLOB_CONTENT", "OBJECT_ID='" + objectId + "'"));

		String id = Access.getUUID();
		assertTrue(Access.executeUpdate("INSERT INTO TA_HORIZON_BLOB(ID,OBJECT_ID) VALUES(?,?)", Arrays.asList(id, objectId)));
		byte[] bytes = "附件内容".getBytes(StandardCharsets.UTF_8);
		// The row is inserted first without content, which updateBlob then fills by id.
		assertTrue(Access.updateBlob("TA_HORIZON_BLOB", "BLOB_CONTENT", new ByteArrayInputStream(bytes), id));
		assertArrayEquals(bytes, Access.getBlobContentBytes("TA_HORIZON_BLOB", "BLOB_CONTENT", "ID='" + id + "'"));
	}

	@Test
	void errorPaths() {
		// An unknown identifier throws from ConnectionFactory, but the Access calls below report
		// it as null or false.
		assertThrows(InvalidIdentifierException.class, () -> ConnectionFactory.getConnection("nope"));
		assertNull(Access.getMultiList("SELECT 1", null, "nope"));
		assertFalse(Access.executeUpdate("DELETE FROM TW_HZ_TENANT WHERE TENANTCODE=?", Collections.singletonList("x"), "nope"));
		// 问号个数与参数个数不一致
		assertNull(Access.getMultiList("SELECT * FROM TW_HZ_TENANT WHERE TENANTCODE=? AND TENANTNAME=?",
				Collections.singletonList("AT-01")));
	}
}
