/*
 * Reads connection settings from ConnectionProviderFactory by identifier, treating a blank
 * identifier as the default database.
 */
package com.evtetec.db;

import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import com.evtetec.utils.StringUtil;

/**
 * 数据库配置信息读取
 */
public class DBConfigInfoHelper {

	/**
	 * 默认数据库标识，未配置时为null
	 */
	public static String getDefaultDatabaseIdentifier() {
		DatabaseConnectionInfo info = ConnectionProviderFactory.getInstance().getDefaultDatabaseConnectionInfo();
		// With no default configured this gives null instead of an exception.
		return info == null ? null : info.getIdentifier();
	}

	/**
	 * 数据库类型
	 */
	public static String getDatabaseType(String identifier) {
		return getInfo(identifier).getDatabaseType();
	}

	/**
	 * 大字段处理类
	 */
	public static String getLobProcessorClass(String identifier) {
		return getInfo(identifier).getLobProcessorClass();
	}

	private static DatabaseConnectionInfo getInfo(String identifier) {
		// So getDatabaseType with a null or empty identifier returns the default database's type.
		if (!StringUtil.hasValue(identifier)) {
			identifier = getDefaultDatabaseIdentifier();
		}
		DatabaseConnectionInfo info = ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo(identifier);
		if (info == null) {
			// An identifier with no settings throws here, naming the identifier in the message.
			throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息。identifier：" + identifier);
		}
		return info;
	}
}
