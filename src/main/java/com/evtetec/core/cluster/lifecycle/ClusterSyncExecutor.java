/*
 * Serializable unit of cluster sync work, run through execute.
 */
package com.evtetec.core.cluster.lifecycle;

import java.io.Serializable;

/**
 * 集群事件
 * <p>
 * 集群数据同步处理类
 */

public interface ClusterSyncExecutor extends Serializable {

    void execute();
}
