/*
 * Builds a DataSource from settings given beforehand through setDatabaseConnectionInfo, since the
 * create call takes no argument.
 */
package com.evtetec.datasource.creator;

import com.evtetec.datasource.config.DatabaseConnectionInfo;

import javax.sql.DataSource;

/**
 * 根据数据库连接配置信息创建数据源
 */
public interface DataSourceCreator {

	DataSource createDataSourceForTenant();

	void setDatabaseConnectionInfo(DatabaseConnectionInfo connectionInfo);
}
