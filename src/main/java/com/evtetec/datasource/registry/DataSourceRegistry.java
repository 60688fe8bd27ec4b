/*
 * Keeps data sources keyed by database identifier, with operations to register one or many, look
 * up, test, remove, release all and count them; setDatabaseInfo hands it connection settings
 * separately.
 */
package com.evtetec.datasource.registry;

import com.evtetec.datasource.config.DatabaseConnectionInfo;

import java.util.Map;

import javax.sql.DataSource;

/**
 * 数据源注册表
 */
public interface DataSourceRegistry {

	DataSource getDataSourceOfTenant(String databaseIdentifier);

	void setDatabaseInfo(DatabaseConnectionInfo databaseInfo);

	void registerDataSources(Map<String, DataSource> mapDataSources);

	void registerSingleDataSource(String databaseIdentifier);

	void unregisterSingleDataSource(String databaseIdentifier);

	void releaseAllDataSources();

	int size();

	boolean existsDataSourceOfTenant(String databaseIdentifier);
}
