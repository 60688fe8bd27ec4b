/*
 * Turns a database identifier into a JDBC connection. A null or blank identifier falls back to the
 * configured default, and the trimmed value is looked up in the shared ConnectionProviderFactory.
 * The matching provider then opens the connection, and an identifier with no registered provider
 * raises InvalidIdentifierException.
 */
package com.evtetec.db.xconnection;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.xconnection.provider.ConnectionProvider;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;

import java.sql.Connection;

public class ConnectionFactory
{
	private ConnectionFactory()
	{}

	public static Connection getConnection(String identifier) throws InvalidIdentifierException
	{
		// Only whitespace is normalised and case is kept, so "Main" and "main" are different
		// identifiers to the provider lookup.
		if(identifier == null || identifier.trim().length() == 0)
			identifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		identifier = identifier.trim();
		
		ConnectionProviderFactory cpFactory = ConnectionProviderFactory.getInstance();
		ConnectionProvider cp = cpFactory.getConnectionProvider(identifier);
        if (cp != null) return cp.getConnection();
        throw new InvalidIdentifierException("没有相应标识对应的数据库配置信息；请注意该标识区分大小写。(No suited db-config-info with the appointed identifier; Attention: the identifier is sensitive case)。identifier："+identifier);
	}

	public static Connection getDefaultConnection() throws InvalidIdentifierException
	{
		String defaultIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
		return getConnection(defaultIdentifier);
	}
}
