/*
 * Routes getConnection of a DynamicDataSource to the target whose key matches the identifier set
 * for the current thread in DataSourceContextHolder, checked here with two mocked data sources.
 */
package com.evtetec.datasource;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.evtetec.datasource.util.DataSourceContextHolder;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * DynamicDataSource 按当前线程的数据源标识路由
 */
class DynamicDataSourceTest {

	@AfterEach
	void clear() {
		// Resets the thread's identifier so later tests on the same thread start without a
		// leftover choice.
		DataSourceContextHolder.setDataSourceType(null);
	}

	@Test
	void routesByContextIdentifier() throws Exception {
		DataSource a = mock(DataSource.class);
		DataSource b = mock(DataSource.class);
		Connection ca = mock(Connection.class);
		Connection cb = mock(Connection.class);
		when(a.getConnection()).thenReturn(ca);
		when(b.getConnection()).thenReturn(cb);

		DynamicDataSource dynamic = new DynamicDataSource();
		dynamic.setDefaultTargetDataSource(a);
		dynamic.setTargetDataSources(new HashMap<>());
		Map<String, Object> targets = new HashMap<>();
		targets.put("a", a);
		targets.put("b", b);
		dynamic.setTargetDataSources(targets);

		// The key is read on each getConnection call, so switching it between calls changes the
		// target.
		DataSourceContextHolder.setDataSourceType("b");
		assertSame(cb, dynamic.getConnection());
		DataSourceContextHolder.setDataSourceType("a");
		assertSame(ca, dynamic.getConnection());
	}
}
