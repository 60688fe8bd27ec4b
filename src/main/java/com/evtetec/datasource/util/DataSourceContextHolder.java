/*
 * Keeps the data source identifier for the calling thread, which DynamicDataSource uses as its
 * routing key.
 */
package com.evtetec.datasource.util;

import com.evtetec.db.DBConfigInfoHelper;

/**
 * 当前线程使用的数据源标识
 */
public class DataSourceContextHolder {

	private static final ThreadLocal<String> contextHolder = new ThreadLocal<>();

	/**
	 * 设置数据源标识，null则清除
	 */
	public static void setDataSourceType(String dataSourceName) {
		if (dataSourceName == null) {
			// Removing instead of storing null leaves no entry on reused threads, and the default
			// identifier applies again afterwards.
			contextHolder.remove();
		} else {
			contextHolder.set(dataSourceName);
		}
	}

	/**
	 * 获取数据源标识，未设置时使用默认数据源标识
	 */
	public static String getDataSourceName() {
		String name = contextHolder.get();
		// The default may itself be null when no default database is configured.
		return name != null ? name : DBConfigInfoHelper.getDefaultDatabaseIdentifier();
	}
}
