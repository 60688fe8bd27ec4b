/*
 * Serializable hooks called before and after an event's executors run.
 */
package com.evtetec.core.cluster.lifecycle;

import java.io.Serializable;

/**
 * 集群事件<br>
 * 集群数据同步事件生命周期
 */

public interface ClusterSyncLifeExecutor extends Serializable {

    void beforeExecute();

    void afterExecute();
}
