/*
 * Builds a cluster sync event that holds one data source executor. The executor is either an
 * update that carries new connection info or a clear that carries identifiers to remove. Each
 * constructor stamps the deploy address on its executor, and that executor then does nothing on
 * the instance whose host@pid equals the address.
 */
package com.evtetec.core.cluster.event;

import com.evtetec.core.cluster.lifecycle.DataSourceClearExecutor;
import com.evtetec.core.cluster.lifecycle.DataSourceUpdateExecutor;
import com.evtetec.datasource.config.DatabaseConnectionInfo;

import java.util.List;

/**
 * 集群数据库变更同步方案
 */

public class ClusterDataSourceSyncEvent extends ClusterSyncEvent {

    public ClusterDataSourceSyncEvent(String deployAddress, DatabaseConnectionInfo databaseConnectionInfo) {
        DataSourceUpdateExecutor dataSourceUpdateExecutor = new DataSourceUpdateExecutor(databaseConnectionInfo);
        dataSourceUpdateExecutor.setDeployAddress(deployAddress);
        super.addExecutor(dataSourceUpdateExecutor);
    }

    public ClusterDataSourceSyncEvent(String deployAddress, List<String> removeIdentifiers) {
        DataSourceClearExecutor dataSourceClearExecutor = new DataSourceClearExecutor(removeIdentifiers);
        dataSourceClearExecutor.setDeployAddress(deployAddress);
        super.addExecutor(dataSourceClearExecutor);
    }
}
