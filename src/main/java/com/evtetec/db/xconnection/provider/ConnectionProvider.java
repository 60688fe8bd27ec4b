/*
 * Single method that hands out a JDBC connection; it declares no checked exception, so
 * implementations can only report failures with unchecked ones.
 */
package com.evtetec.db.xconnection.provider;

import java.sql.Connection;

/**
 * 数据库连接提供者
 */
public interface ConnectionProvider {

	Connection getConnection();
}
