/*
 * Starts the full application on a random port in its own process, prints NODE READY, then polls
 * every 100 ms, at most 300 times or about 30 seconds, until connection info for the identifier in
 * args[0] exists, prints whether it does, and exits.
 */
package com.evtetec.core.cluster;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;

import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 测试用的第二个节点（另一个进程）：启动程序，报告数据源 args[0] 是否经集群事件注册
 */
public class ClusterNode {

	public static void main(String[] args) throws Exception {
		ConfigurableApplicationContext context = SpringApplication.run(HorizonWorkflowApplication.class, "--server.port=0");
		System.out.println("NODE READY");
		for (int i = 0; i < 300 && ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo(args[0]) == null; i++) {
			Thread.sleep(100);
		}
		System.out.println("NODE REGISTERED " + (ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo(args[0]) != null));
		context.close();
		System.exit(0);
	}
}
