/*
 * Starts the whole application on a random port and runs two checks. The first checks that the
 * default database identifier is "system" and that a connection for it answers a query. The second
 * checks that changing a profile value rewrites horizon.properties in place while keeping its
 * comments and key order. The second test puts the file's original bytes back in finally, so a run
 * leaves the file unchanged.
 */
package com.evtetec.boot.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.profile.AppConfig;
import com.evtetec.profile.api.ProfileContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 启动程序，按系统标识取得数据库连接；修改配置文件并保留注释
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class HorizonWorkflowStartupTest {

	@Test
	void startRegistersSystemDatabase() throws Exception {
		assertEquals("system", DBConfigInfoHelper.getDefaultDatabaseIdentifier());
		assertEquals("system", AppConfig.get("dbconfig", "horizon.identifier"));
		// The test expects null to select the default database's connection; "select 1" must
		// return one row holding 1.
		try (Connection conn = ConnectionFactory.getConnection(null);
				ResultSet rs = conn.createStatement().executeQuery("select 1")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	void modifyProfileKeepsComments() throws Exception {
		Path file = Paths.get("src/main/webapp/WEB-INF/workflow-conf/properties/horizon.properties");
		// The exact bytes are kept so the finally block can restore the file byte for byte.
		byte[] original = Files.readAllBytes(file);
		try {
			ProfileContext.newInstance().modify("horizon", "sysPath", "/x");
			assertEquals("/x", AppConfig.get("horizon", "sysPath"));
			String written = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			assertTrue(written.contains("# 请求路径的前缀与后缀"));
			assertTrue(written.contains("sysPath=/x"));
			// url.prefix must still come before sysPath, so the rewrite has to keep the key in its
			// place rather than append it.
			assertTrue(written.indexOf("url.prefix=") < written.indexOf("sysPath=/x"));
		} finally {
			Files.write(file, original);
			// Resetting the in-memory value to "/sys" rewrites the file again, which is why the
			// original bytes are written a second time afterwards.
			ProfileContext.newInstance().modify("horizon", "sysPath", "/sys");
			Files.write(file, original);
		}
	}
}
