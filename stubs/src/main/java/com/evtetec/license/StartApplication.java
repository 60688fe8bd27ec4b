package com.evtetec.license;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 产品许可证校验的替身（stand-in for the product licence check）：总是拒绝，只记录没有授予许可证。
 */
public class StartApplication {
	private static Logger logger = LoggerFactory.getLogger(StartApplication.class);

	public static void start(String product, String projectPath) {
		logger.warn("没有授予许可证（no licence is granted）: product={}, path={}", product, projectPath);
	}
}
