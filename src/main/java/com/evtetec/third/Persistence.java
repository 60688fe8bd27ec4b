/*
 * Finds the database type for an identifier by asking DBConfigInfoHelper.
 */
package com.evtetec.third;

import com.evtetec.db.DBConfigInfoHelper;

/**
 * 数据库信息
 */
public class Persistence {

	public String getDbType(String dbIdentifier) {
		return DBConfigInfoHelper.getDatabaseType(dbIdentifier);
	}
}
