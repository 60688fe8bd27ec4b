/*
 * Registry variant that takes data sources from JNDI under the configured name instead of building
 * them.
 */
package com.evtetec.datasource.registry;

import com.evtetec.datasource.config.DatabaseConnectionInfo;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.JndiDataSourceLookup;

/**
 * 通过JNDI获取数据源
 */
public class JndiDataSourceRegistry extends BaseDataSourceRegistry {

	private DatabaseConnectionInfo databaseInfo;

	@Override
	public void setDatabaseInfo(DatabaseConnectionInfo databaseInfo) {
		this.databaseInfo = databaseInfo;
	}

	@Override
	protected DataSource createDataSourceForTenant() {
		// setDatabaseInfo must run first; Spring's lookup adds java:comp/env/ to names without a
		// java: prefix, and a failed lookup throws DataSourceLookupFailureException.
		return new JndiDataSourceLookup().getDataSource(databaseInfo.getJndiName());
	}
}
