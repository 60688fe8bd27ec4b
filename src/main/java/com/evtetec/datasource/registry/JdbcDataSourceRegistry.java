/*
 * Builds tenant pools for the JDBC case by handing the stored connection info to a creator chosen
 * by its datasource type; the info must be set through setDatabaseInfo first.
 */
package com.evtetec.datasource.registry;

import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.datasource.creator.DataSourceCreator;
import com.evtetec.datasource.creator.DataSourceCreatorFactory;

import javax.sql.DataSource;

public class JdbcDataSourceRegistry extends BaseDataSourceRegistry {
    private DatabaseConnectionInfo databaseInfo;

    @Override
    public void setDatabaseInfo(DatabaseConnectionInfo mapTenantServerInfo) {
        this.databaseInfo = mapTenantServerInfo;
    }

    @Override
    protected DataSource createDataSourceForTenant() {
        // Each call asks the factory for a creator and returns a new pool, so registering two
        // identifiers gives two separate pools built from the same info.
        String dataSourceType = this.databaseInfo.getDatasourceType();
        DataSourceCreator sourceCreator = DataSourceCreatorFactory.INSTANCE.createDataSource(dataSourceType);
        sourceCreator.setDatabaseConnectionInfo(this.databaseInfo);
        return sourceCreator.createDataSourceForTenant();
    }
}
