/*
 * Looks up the DataSource for the configured name in the shared registry on every call and opens a
 * connection from it. An unknown name raises InvalidIdentifierException, and a SQLException is
 * wrapped in DBException, so callers see only unchecked exceptions. setDataSourceName must be
 * called first.
 */
package com.evtetec.db.xconnection.provider;

import com.evtetec.datasource.registry.DataSourceRegistryFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.exception.extend.DBException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * 从数据源注册表中按标识取得连接
 */
public class ConnectionProviderJNDI implements ConnectionProvider {

	private String dataSourceName;

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	@Override
	public Connection getConnection() {
		DataSource dataSource = DataSourceRegistryFactory.INSTANCE.getDataSourceRegistry().getDataSourceOfTenant(dataSourceName);
		if (dataSource == null) {
			throw new InvalidIdentifierException("没有注册的数据源：" + dataSourceName);
		}
		try {
			return dataSource.getConnection();
		} catch (SQLException e) {
			throw new DBException(e, "获取数据库连接失败：" + dataSourceName);
		}
	}
}
