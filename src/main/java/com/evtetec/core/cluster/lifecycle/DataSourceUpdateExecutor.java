/*
 * Pushes one data source's connection info into the shared connection provider factory on each
 * cluster instance whose host@pid differs from the stored deploy address. execute builds the local
 * address as hostIp@pid and returns early on a match, so only the other instances apply the stored
 * info.
 */
package com.evtetec.core.cluster.lifecycle;

import com.google.common.base.Objects;
import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import com.evtetec.utils.NetWorkUtils;

/**
 * 数据源更新执行器
 */

public class DataSourceUpdateExecutor implements ClusterSyncExecutor {

    private String deployAddress;

    private DatabaseConnectionInfo databaseConnectionInfo;

    @Override
    public void execute() {
        // 集群事件同步事件
        String hostIp = NetWorkUtils.getHostIp();
        String pid = NetWorkUtils.getPID();
        String deployAddress = hostIp + '@' + pid;
        // Null-safe compare: with no deploy address set, the update also runs on this instance.
        if (Objects.equal(deployAddress, this.deployAddress)) {
            return;
        }
        ConnectionProviderFactory instance = ConnectionProviderFactory.getInstance();
        // The stored info is handed to the factory singleton as given.
        instance.setDatabaseConnectionInfo(databaseConnectionInfo);
    }

    public DataSourceUpdateExecutor(DatabaseConnectionInfo databaseConnectionInfo) {
        this.databaseConnectionInfo = databaseConnectionInfo;
    }

    public void setDeployAddress(String deployAddress) {
        this.deployAddress = deployAddress;
    }
}
