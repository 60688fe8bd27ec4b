/*
 * Gives the workflow code one shared instance whose methods pass SQL, a parameter list and the
 * database identifier straight to the static Access methods. Several signatures keep raw List and
 * Map types, so callers cast rows themselves, as XmlDBUtil does.
 */
package com.evtetec.wf.tools;

import com.evtetec.db.Access;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 工作流的数据访问，委托给 com.evtetec.db.Access
 */
public class AccessUtil {

	private static final AccessUtil INSTANCE = new AccessUtil();

	public static AccessUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The private constructor keeps INSTANCE the only instance.
	 */
	private AccessUtil() {
	}

	public List getMultiList(String sql, List para, String dbIdentifier) {
		return Access.getMultiList(sql, para, dbIdentifier);
	}

	public List getMultiMap(String sql, List para, String dbIdentifier) {
		return Access.getMultiMap(sql, para, dbIdentifier);
	}

	public <T> List<T> getMultiObject(String sql, List<?> para, Class<T> clazz, String dbIdentifier) {
		return Access.getMultiObject(sql, para, clazz, dbIdentifier);
	}

	public <T> T getSingleObject(String sql, List<?> para, Class<T> clazz, String dbIdentifier) {
		return Access.getSingleObject(sql, para, clazz, dbIdentifier);
	}

	public int getRsCount(String sql, List para, String dbIdentifier) {
		return Access.getRsCount(sql, para, dbIdentifier);
	}

	/**
	 * 在一个事务中执行，每个SQL对应一个参数序列
	 */
	public boolean executeMultiUpdate(Map mapSqlParameters, String dbIdentifier) {
		// Each map value must be a Collection holding the parameters of its SQL key; the cast is
		// unchecked, so the types are not verified here.
		return Access.executeUpdate((Map<String, ? extends Collection<?>>) mapSqlParameters, dbIdentifier);
	}
}
