/*
 * Keeps one map from database identifier to DataSource in a static field, so every registry
 * instance reads and writes the same map, and fills it by asking the concrete subclass to build a
 * pool from the connection info given through setDatabaseInfo. getInstance picks the subclass by
 * connection type and hands it that info before returning it, so the info is set before any pool
 * is created on that path. Registering, unregistering and releasing are synchronized, and the last
 * two close Tomcat JDBC or Druid pools before dropping them. Lookups, size and existence checks
 * are not synchronized and expect a register call to have set the map first.
 */
package com.evtetec.datasource.registry;

import com.alibaba.druid.pool.DruidDataSource;
import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.datasource.config.impl.DatabaseConnectionInfoImpl;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

abstract class BaseDataSourceRegistry implements DataSourceRegistry {
    private static final String CONNECTION_TYPE_JNDI = "jndi";
    private static final String CONNECTION_TYPE_JDBC = "jdbc";

    /**
     * 放置所有的数据源
     */
    private static Map<String, DataSource> dataSources;

    public DataSource getDataSourceOfTenant(String databaseIdentifier) {
        return dataSources.get(databaseIdentifier);
    }

    abstract protected DataSource createDataSourceForTenant();

    public abstract void setDatabaseInfo(DatabaseConnectionInfo mapTenantServerInfo);

    /**
     * The caller's map itself becomes the shared map, so later registrations write into it; pools
     * already held in the old map are not closed here.
     */
    public synchronized void registerDataSources(Map<String, DataSource> mapDataSources) {
        dataSources = mapDataSources;
    }

    /**
     * The map is created lazily on first registration, inside the lock, so concurrent first calls
     * cannot each build their own map.
     */
    public synchronized void registerSingleDataSource(String databaseIdentifier) {
        if (dataSources == null) {
            dataSources = new HashMap<String, DataSource>();
        }
        // The pool is built from whatever info the subclass currently holds, so the identifier is
        // only the key. A null result leaves the map unchanged, and an existing entry under the
        // same key is overwritten by put without being closed.
        DataSource dataSource = createDataSourceForTenant();
        if (dataSource == null) {
            return;
        }
        dataSources.put(databaseIdentifier, dataSource);
    }

    /**
     * unregistered tenant specify
     *
     * @param databaseIdentifier
     */
    public synchronized void unregisterSingleDataSource(String databaseIdentifier) {
        // For an unknown identifier remove returns null, so nothing is closed and the connection
        // provider's info for that identifier is kept.
        DataSource dataSource = dataSources.remove(databaseIdentifier);
        if (dataSource != null) {
            close(dataSource);
            dataSource = null;
            /**
             * remove database info
             */
            ConnectionProviderFactory.getInstance().distoryDatabaseInfo(databaseIdentifier);
        }
    }

    public synchronized void releaseAllDataSources() {
        /**
         * cleaning all
         */
        for (DataSource dataSource : dataSources.values()) {
            close(dataSource);
        }
        // Clearing after the loop keeps the emptied map in place, so a later
        // registerSingleDataSource reuses it instead of creating a new one.
        dataSources.clear();
    }

    /**
     * 关闭本程序创建的连接池（Tomcat JDBC、Druid），释放连接和线程
     */
    private static void close(DataSource dataSource) {
        // Only these two pool types are closed; any other DataSource, such as one obtained from
        // JNDI, is left as is.
        if (dataSource instanceof org.apache.tomcat.jdbc.pool.DataSource) {
            ((org.apache.tomcat.jdbc.pool.DataSource) dataSource).close();
        } else if (dataSource instanceof DruidDataSource) {
            ((DruidDataSource) dataSource).close();
        }
    }

    public int size() {
        return dataSources.size();
    }

    public boolean existsDataSourceOfTenant(String databaseIdentifier) {
        return dataSources.containsKey(databaseIdentifier);
    }

    public static DataSourceRegistry getInstance() {
        DatabaseConnectionInfoImpl databaseInfo = new DatabaseConnectionInfoImpl();
        // The no-argument form always yields a JDBC registry whose info has only the connection
        // type set.
        databaseInfo.setConnectionType(CONNECTION_TYPE_JDBC);
        return getInstance(databaseInfo);
    }

    public static DataSourceRegistry getInstance(DatabaseConnectionInfo databaseInfo) {
        BaseDataSourceRegistry registry = null;
        String connectionType = databaseInfo.getConnectionType();
        // The constant goes first so a null connection type gives false and falls through to the
        // JDBC registry; "JNDI" or "Jndi" also select JNDI.
        if (CONNECTION_TYPE_JNDI.equalsIgnoreCase(connectionType)) {
            registry = new JndiDataSourceRegistry();
        } else {
            registry = new JdbcDataSourceRegistry();
        }
        registry.setDatabaseInfo(databaseInfo);

        return registry;
    }
}
