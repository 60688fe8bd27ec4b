/*
 * Saves data objects, keyed by table name, into the named database and reports success.
 */
package com.evtetec.db.access;

import java.util.Map;

/**
 * 把数据对象保存到数据库表
 */
public interface IObject2Database {

	boolean saveObjectData(String dbIdentifier, Map<String, ? extends Object> mapTableNameAndDataObjects);
}
