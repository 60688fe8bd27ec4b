/*
 * Returns a map rather than rows alone, because the open connection travels with the result.
 */
package com.evtetec.db.access;

import java.util.List;
import java.util.Map;

/**
 * 查询并锁定记录（select ... for update），连接留给随后的更新
 */
public interface IExeQueryForUpdate {

	Map getMultiObject(String dbIdentifier, String sql, List lstConditions, Class dataObjectClass);
}
