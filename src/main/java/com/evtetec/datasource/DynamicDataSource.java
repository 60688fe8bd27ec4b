/*
 * Routes each connection request to the data source keyed by the calling thread's identifier from
 * DataSourceContextHolder.
 */
package com.evtetec.datasource;

import com.evtetec.datasource.util.DataSourceContextHolder;

import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 按当前线程的数据源标识路由的数据源
 */
public class DynamicDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		return DataSourceContextHolder.getDataSourceName();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void setTargetDataSources(Map targetDataSources) {
		super.setTargetDataSources(targetDataSources);
		// Re-resolves the targets at once so that sources registered later take effect; a null map
		// makes it throw.
		super.afterPropertiesSet();
	}
}
