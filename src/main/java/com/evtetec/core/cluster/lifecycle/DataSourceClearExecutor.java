/*
 * Removes the named data sources from the shared connection provider factory on every cluster
 * instance except the one whose host@pid matches the stored deploy address. execute builds this
 * process's host@pid, returns on a match, and otherwise destroys each identifier that still has
 * connection info registered.
 */
package com.evtetec.core.cluster.lifecycle;

import com.google.common.base.Objects;
import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import com.evtetec.utils.NetWorkUtils;

import java.util.List;

/**
 * 数据源清除执行器
 */

public class DataSourceClearExecutor implements ClusterSyncExecutor {

    private String deployAddress;

    private List<String> removeIdentifiers;

    @Override
    public void execute() {
        // 集群事件同步事件
        String hostIp = NetWorkUtils.getHostIp();
        String pid = NetWorkUtils.getPID();
        // Local address in the form hostIp@pid, built in the same way by the update executor.
        String deployAddress = hostIp + '@' + pid;
        // Objects.equal is null-safe, and the built string is never null, so an executor with no
        // deploy address set also runs here.
        if (Objects.equal(deployAddress, this.deployAddress)) {
            return;
        }
        // A null or empty list means nothing to remove.
        if (removeIdentifiers == null || removeIdentifiers.isEmpty()) {
            return;
        }
        for (String identifier : removeIdentifiers) {
            ConnectionProviderFactory instance = ConnectionProviderFactory.getInstance();
            DatabaseConnectionInfo databaseConnectionInfo = instance.getDatabaseConnectionInfo(identifier);
            // Identifiers with no registered info are skipped without a destroy call.
            if (databaseConnectionInfo != null) {
                instance.distoryDatabaseInfo(identifier);
            }
        }
    }

    public DataSourceClearExecutor(List<String> removeIdentifiers) {
        this.removeIdentifiers = removeIdentifiers;
    }

    public void setDeployAddress(String deployAddress) {
        this.deployAddress = deployAddress;
    }
}
