package com.evtetec.core.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.boot.web.HorizonWorkflowApplication;
import com.evtetec.core.cluster.event.ClusterDataSourceSyncEvent;
import com.evtetec.core.common.event.LocalEvent;
import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.datasource.config.impl.DatabaseConnectionInfoImpl;
import com.evtetec.datasource.registry.DataSourceRegistry;
import com.evtetec.datasource.registry.DataSourceRegistryFactory;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import com.evtetec.utils.NetWorkUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.tomcat.jdbc.pool.ConnectionPool;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;

/**
 * SuperEvent 经 redis 频道 horizon_events 分发；数据源同步事件在发布者以外的节点执行
 */
@SpringBootTest(classes = HorizonWorkflowApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ClusterSyncTest {

	/** 只在本节点分发的事件 */
	static class StayLocal extends LocalEvent {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Connection info for the local MariaDB; a pool of at most 2 and initially 1 connection keeps
	 * test pools small.
	 */
	private static DatabaseConnectionInfoImpl info(String identifier) {
		DatabaseConnectionInfoImpl info = new DatabaseConnectionInfoImpl();
		info.setIdentifier(identifier);
		info.setDatabaseType("mariadb");
		info.setDriverClass("org.mariadb.jdbc.Driver");
		info.setUrl("jdbc:mariadb://127.0.0.1:3306/horizon");
		info.setUserName("root");
		info.setUserPassword("");
		info.setMaxPoolSize(2);
		info.setInitialPoolSize(1);
		info.setMaxIdelTime(5000);
		return info;
	}

	/**
	 * Waits up to 5 seconds (50 × 100 ms) for the data source, then reports whether the connection
	 * info is present.
	 */
	private static boolean registered(String identifier) throws InterruptedException {
		// 连接信息先于数据源放入，等到数据源也已注册
		for (int i = 0; i < 50 && !DataSourceRegistryFactory.INSTANCE.getDataSourceRegistry().existsDataSourceOfTenant(identifier); i++) {
			Thread.sleep(100);
		}
		return ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo(identifier) != null;
	}

	@Test
	void dataSourceSyncRegistersAndRemoves() throws Exception {
		// A publisher id of the form ip@pid that is not this node, so this node applies the sync
		// event itself.
		String otherNode = "10.9.9.9@1";
		SpringContextHolder.publishEvent(new ClusterDataSourceSyncEvent(otherNode, info("remote1")));
		assertTrue(registered("remote1"));
		try (Connection conn = ConnectionFactory.getConnection("remote1")) {
			assertTrue(conn.isValid(2));
		}

		// The list form removes the named identifiers; removal is not immediate, so the loop polls
		// for it.
		SpringContextHolder.publishEvent(new ClusterDataSourceSyncEvent(otherNode, Collections.singletonList("remote1")));
		for (int i = 0; i < 50 && ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo("remote1") != null; i++) {
			Thread.sleep(100);
		}
		assertNull(ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo("remote1"));
	}

	@Test
	void unregisteredPoolIsClosed() throws Exception {
		// Registers directly on this node, with no cluster event involved.
		ConnectionProviderFactory.getInstance().setDatabaseConnectionInfo(info("local1"));
		try (Connection conn = ConnectionFactory.getConnection("local1")) {
			assertTrue(conn.isValid(2));
		}
		DataSourceRegistry registry = DataSourceRegistryFactory.INSTANCE.getDataSourceRegistry();
		// Takes the pool before unregistering so its state can still be checked afterwards.
		ConnectionPool pool = ((org.apache.tomcat.jdbc.pool.DataSource) registry.getDataSourceOfTenant("local1")).getPool();
		registry.unregisterSingleDataSource("local1");
		assertTrue(pool.isClosed());
		assertNull(ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo("local1"));
	}

	@Test
	void secondNodeAppliesWhatThisNodePublishes() throws Exception {
		// Starts a second JVM with the same classpath; stderr is merged so the one reader sees all
		// output and the error pipe cannot fill up.
		Process node = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ClusterNode.class.getName(), "node2ds").redirectErrorStream(true).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(node.getInputStream()))) {
			String line;
			// Blocks until the second node's context has started, so the event is not published
			// before it can receive it.
			while ((line = out.readLine()) != null && !line.startsWith("NODE READY")) {
			}
			// Publishes as this node, so the second node registers node2ds while this node skips
			// it; the assertNull below checks that.
			String thisNode = NetWorkUtils.getHostIp() + "@" + NetWorkUtils.getPID();
			SpringContextHolder.publishEvent(new ClusterDataSourceSyncEvent(thisNode, info("node2ds")));
			while ((line = out.readLine()) != null && !line.startsWith("NODE REGISTERED")) {
			}
			assertEquals("NODE REGISTERED true", line);
			assertNull(ConnectionProviderFactory.getInstance().getDatabaseConnectionInfo("node2ds"));
		} finally {
			// In finally so the child is waited for even when an assertion fails; 60 s exceeds the
			// child's own 30 s poll.
			assertTrue(node.waitFor(60, TimeUnit.SECONDS));
		}
	}

	@Test
	void onlyDistributedEventsGoThroughRedis() throws Exception {
		List<String> messages = new CopyOnWriteArrayList<>();
		// Publishing must wait for the subscription, because redis pub/sub drops messages sent
		// before a client subscribes.
		CountDownLatch subscribed = new CountDownLatch(1);
		JedisPubSub listener = new JedisPubSub() {
			@Override
			public void onSubscribe(String channel, int subscribedChannels) {
				subscribed.countDown();
			}

			@Override
			public void onMessage(String channel, String message) {
				messages.add(message);
			}
		};
		// subscribe blocks until unsubscribe, so it runs on its own thread.
		Thread thread = new Thread(() -> {
			try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
				jedis.subscribe(listener, "horizon_events");
			}
		});
		thread.start();
		assertTrue(subscribed.await(5, TimeUnit.SECONDS));

		SpringContextHolder.publishEvent(new StayLocal());
		SpringContextHolder.publishEvent(new ClusterDataSourceSyncEvent("10.9.9.9@1", Collections.singletonList("none")));
		// Waits for the first message, then 300 ms more, so a second, unwanted message would also
		// be counted.
		for (int i = 0; i < 50 && messages.isEmpty(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		listener.unsubscribe();
		thread.join(5000);
		// Exactly one message: the LocalEvent must stay off the channel and only the sync event
		// goes through redis.
		assertEquals(1, messages.size());
		assertTrue(messages.get(0).contains("ClusterDataSourceSyncEvent"));
		assertNotNull(SpringContextHolder.getBean("applicationEventMulticaster"));
	}
}
