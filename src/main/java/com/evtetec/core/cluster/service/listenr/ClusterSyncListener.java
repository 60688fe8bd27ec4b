/*
 * Spring service that handles ClusterSyncEvent. It calls the event's optional lifecycle hook
 * around its executors: beforeExecute first, then execute on each executor in list order, then
 * afterExecute. getEventClass names the event type this listener handles for its base listener.
 */
package com.evtetec.core.cluster.service.listenr;

import com.evtetec.core.cluster.event.ClusterSyncEvent;
import com.evtetec.core.cluster.lifecycle.ClusterSyncExecutor;
import com.evtetec.core.cluster.lifecycle.ClusterSyncLifeExecutor;
import com.evtetec.core.common.event.SuperEventListener;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 集群同步事件
 * <p>
 * 实现集群事件
 */

@Service
public class ClusterSyncListener extends SuperEventListener<ClusterSyncEvent> {

    @Override
    public Class<ClusterSyncEvent> getEventClass() {
        return ClusterSyncEvent.class;
    }

    @Override
    public void executeApplicationEvent(ClusterSyncEvent clusterSyncEvent) {
        ClusterSyncLifeExecutor clusterSyncLifeExecutor = clusterSyncEvent.getClusterSyncLifeExecutor();
        // The hook is optional, so both calls are guarded by the same null check.
        if (clusterSyncLifeExecutor != null) {
            clusterSyncLifeExecutor.beforeExecute();
        }
        List<ClusterSyncExecutor> clusterSyncExecutors = clusterSyncEvent.getClusterSyncExecutors();
        // Nothing here catches exceptions, so one thrown by an executor stops the loop and skips
        // afterExecute.
        for (ClusterSyncExecutor clusterSyncExecutor : clusterSyncExecutors) {
            clusterSyncExecutor.execute();
        }
        if (clusterSyncLifeExecutor != null) {
            clusterSyncLifeExecutor.afterExecute();
        }
    }
}
