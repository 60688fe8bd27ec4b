/*
 * Identifies the running node by its local host address and its process ID.
 */
package com.evtetec.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 网络工具类，用于标识集群中的节点
 */
public class NetWorkUtils {

	public static String getHostIp() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			// Falls back to the loopback address when the local host cannot be resolved.
			return "127.0.0.1";
		}
	}

	public static String getPID() {
		// ProcessHandle requires Java 9 or later.
		return String.valueOf(ProcessHandle.current().pid());
	}
}
