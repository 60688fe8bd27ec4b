/*
 * Holds one database's connection settings as a mutable bean read through DatabaseConnectionInfo.
 * The identifier names the database for registration and settings lookups, and the database type
 * picks the SQL dialect in ExeBase. Unset numbers stay 0, isDefault is false, the connection type
 * starts as jdbc and the data source type as tomcat.
 */
package com.evtetec.datasource.config.impl;

import com.evtetec.datasource.config.DatabaseConnectionInfo;

/**
 * 数据库连接配置信息
 */
public class DatabaseConnectionInfoImpl implements DatabaseConnectionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Key used to register this database's data source and to look up its settings.
	 */
	private String identifier;
	/**
	 * Matched case-insensitively against ExeBase's dialect table, so MySQL and mysql pick the same
	 * dialect.
	 */
	private String databaseType;
	/**
	 * Any value other than jndi, in any letter case, means not JNDI.
	 */
	private String connectionType = "jdbc";
	/**
	 * A class name loaded by reflection in ExeBase.getLobProcessorClass and built with its
	 * no-argument constructor.
	 */
	private String lobProcessorClass;
	private int lobBufferSize;
	/**
	 * Looked up by JndiDataSourceRegistry.
	 */
	private String jndiName;
	private boolean isDefault;
	private String driverClass;
	private String url;
	private String userName;
	private String userPassword;
	/**
	 * Pool sizes are 0 until set; this class does not check that the minimum, initial and maximum
	 * sizes agree.
	 */
	private int maxPoolSize;
	private int minPoolSize;
	private int initialPoolSize;
	private int maxIdelTime;
	private String datasourceType = "tomcat";
	/**
	 * Kept as one unparsed string.
	 */
	private String connectionProperties;

	@Override
	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public String getDatabaseType() {
		return databaseType;
	}

	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}

	@Override
	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	@Override
	public String getLobProcessorClass() {
		return lobProcessorClass;
	}

	public void setLobProcessorClass(String lobProcessorClass) {
		this.lobProcessorClass = lobProcessorClass;
	}

	@Override
	public int getLobBufferSize() {
		return lobBufferSize;
	}

	public void setLobBufferSize(int lobBufferSize) {
		this.lobBufferSize = lobBufferSize;
	}

	@Override
	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	@Override
	public boolean isDefault() {
		return isDefault;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	@Override
	public boolean isJndiConnectionType() {
		// The literal is the receiver, so a null type gives false, while JNDI or Jndi give true.
		return "jndi".equalsIgnoreCase(connectionType);
	}

	@Override
	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	@Override
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	@Override
	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	@Override
	public int getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	@Override
	public int getInitialPoolSize() {
		return initialPoolSize;
	}

	public void setInitialPoolSize(int initialPoolSize) {
		this.initialPoolSize = initialPoolSize;
	}

	@Override
	public int getMaxIdelTime() {
		return maxIdelTime;
	}

	public void setMaxIdelTime(int maxIdelTime) {
		this.maxIdelTime = maxIdelTime;
	}

	@Override
	public String getDatasourceType() {
		return datasourceType;
	}

	public void setDatasourceType(String datasourceType) {
		this.datasourceType = datasourceType;
	}

	@Override
	public String getConnectionProperties() {
		return connectionProperties;
	}

	public void setConnectionProperties(String connectionProperties) {
		this.connectionProperties = connectionProperties;
	}
}
