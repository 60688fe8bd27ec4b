/*
 * Holds a process-wide registry of database configurations keyed by identifier.
 * setDatabaseConnectionInfo fills two maps: one with a JNDI-backed provider per identifier and one
 * with the configuration itself. It also records the entry flagged as default and creates a
 * data-source registry for each entry. The getters answer from those maps, and distoryDatabaseInfo
 * drops an entry. Configurations must be registered here before ConnectionFactory can resolve an
 * identifier.
 */
package com.evtetec.db.xconnection.provider;

import com.google.common.base.Objects;
import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.datasource.registry.DataSourceRegistryFactory;
import com.evtetec.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionProviderFactory
{
	private static final ConnectionProviderFactory cp = new ConnectionProviderFactory();
	/**
	 * Both maps are keyed by identifier, so registering the same identifier again replaces the
	 * earlier provider and configuration.
	 */
	private static final Map<String, ConnectionProvider> mapConnectionProvider = new HashMap<String, ConnectionProvider>();
	private static final Map<String, DatabaseConnectionInfo> mapDatabaseConnectionInfo = new HashMap<String, DatabaseConnectionInfo>();
	/**
	 * When several configurations are flagged default, the last one processed wins.
	 */
	private ConnectionProvider defaultConnectionProvider;
	private String defaultConnectionIdentifier;

	public static ConnectionProviderFactory getInstance()
	{
		return cp;
	}
	
	public void setDatabaseConnectionInfo(DatabaseConnectionInfo... connectionInfos)
	{
		if(connectionInfos == null)
			return;
		
		for(DatabaseConnectionInfo connectionInfo: connectionInfos)
		{
			String identifier = connectionInfo.getIdentifier();
			
			ConnectionProvider provider = createProvider(connectionInfo);
			
			if(connectionInfo.isDefault())
			{
				defaultConnectionIdentifier = identifier;
				defaultConnectionProvider = provider;
			}
			
			mapConnectionProvider.put(identifier, provider);
			mapDatabaseConnectionInfo.put(identifier, connectionInfo);
			
			//创建数据源注册
			DataSourceRegistryFactory.INSTANCE.createDataSourceRegistry(connectionInfo);
		}
	}
	
	private ConnectionProvider createProvider(DatabaseConnectionInfo dbConnInfo)
	{
		// Every provider is JNDI-based and uses the identifier as the data source name; no other
		// field of the configuration is read here.
		ConnectionProviderJNDI jndiProvider = new ConnectionProviderJNDI();
		jndiProvider.setDataSourceName(dbConnInfo.getIdentifier());
		return jndiProvider;
	}
	
	public ConnectionProvider getConnectionProvider(String identifier)
	{
		// The default is checked first. Objects.equal treats two nulls as equal, so a null
		// identifier while no default is set returns the null default provider.
		if(Objects.equal(defaultConnectionIdentifier, identifier))
		{
			return defaultConnectionProvider;
		}
		return mapConnectionProvider.get(identifier);
	}

    public DatabaseConnectionInfo getDatabaseConnectionInfo(String identifier)
    {
        return mapDatabaseConnectionInfo.get(identifier);
    }
    
    public DatabaseConnectionInfo getDefaultDatabaseConnectionInfo()
    {
        return mapDatabaseConnectionInfo.get(defaultConnectionIdentifier);
    }
    
    public List<DatabaseConnectionInfo> getAllDatabaseConnectionInfo()
	{
		List<DatabaseConnectionInfo> list = new ArrayList<DatabaseConnectionInfo>();
		// Order follows HashMap iteration, not registration order, and entries whose key fails
		// StringUtil.hasValue are left out of the list.
		for(Map.Entry<String, DatabaseConnectionInfo> entry: mapDatabaseConnectionInfo.entrySet())
		{
			String key = entry.getKey();
			if(StringUtil.hasValue(key))
			{
				list.add(entry.getValue());
			}
		}
		return list;
	}
	
	public void distoryDatabaseInfo(String identifier)
	{
	    mapDatabaseConnectionInfo.remove(identifier);
        mapConnectionProvider.remove(identifier);
        // Clearing the default fields keeps getConnectionProvider from still returning the removed
        // provider through its default check.
        if(Objects.equal(defaultConnectionIdentifier, identifier))
        {
            defaultConnectionIdentifier = null;
            defaultConnectionProvider = null;
        }
	}
}
