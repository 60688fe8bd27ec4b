/*
 * Event passed between cluster instances that carries an ordered list of sync executors and an
 * optional lifecycle hook, which the listener calls before and after running the executors in list
 * order.
 */
package com.evtetec.core.cluster.event;

import com.evtetec.core.cluster.lifecycle.ClusterSyncExecutor;
import com.evtetec.core.cluster.lifecycle.ClusterSyncLifeExecutor;
import com.evtetec.core.common.event.SuperEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 集群同步事件
 * <p>
 * 用于集群实例之间数据同步
 */

public class ClusterSyncEvent extends SuperEvent {

    /**
     * May stay null, and the listener then skips both hook calls.
     */
    protected ClusterSyncLifeExecutor clusterSyncLifeExecutor;

    protected List<ClusterSyncExecutor> clusterSyncExecutors = new ArrayList<>();

    public ClusterSyncLifeExecutor getClusterSyncLifeExecutor() {
        return clusterSyncLifeExecutor;
    }

    public void setClusterSyncLifeExecutor(ClusterSyncLifeExecutor clusterSyncLifeExecutor) {
        this.clusterSyncLifeExecutor = clusterSyncLifeExecutor;
    }

    public List<ClusterSyncExecutor> getClusterSyncExecutors() {
        return clusterSyncExecutors;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public ClusterSyncEvent addExecutor(ClusterSyncExecutor clusterSyncExecutor) {
        this.clusterSyncExecutors.add(clusterSyncExecutor);
        return this;
    }

    /**
     * Replaces the held list, so executors added earlier are dropped from this event.
     */
    public void setClusterSyncExecutors(List<ClusterSyncExecutor> clusterSyncExecutors) {
        this.clusterSyncExecutors = clusterSyncExecutors;
    }
}
