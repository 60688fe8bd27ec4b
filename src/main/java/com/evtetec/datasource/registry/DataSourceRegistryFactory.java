/*
 * Single-instance entry to the shared BaseDataSourceRegistry.
 */
package com.evtetec.datasource.registry;

import com.evtetec.datasource.config.DatabaseConnectionInfo;

/**
 * 数据源注册工厂
 */
public enum DataSourceRegistryFactory {
	INSTANCE;

	/**
	 * 按连接信息创建并注册数据源
	 */
	public void createDataSourceRegistry(DatabaseConnectionInfo connectionInfo) {
		// The registry is obtained for these settings, and the identifier registered is taken from
		// the same settings object.
		BaseDataSourceRegistry.getInstance(connectionInfo).registerSingleDataSource(connectionInfo.getIdentifier());
	}

	public DataSourceRegistry getDataSourceRegistry() {
		return BaseDataSourceRegistry.getInstance();
	}
}
