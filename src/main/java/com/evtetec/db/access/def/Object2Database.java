/*
 * Saves bean objects into tables, one table per map key, using the connection given to the
 * inTransaction lambda; the method returns that call's boolean result. For each table the column
 * list is read once, then every object goes through save. save reads the bean's getters for the
 * matching columns, probes the ID column to choose between update and insert, and builds the SQL
 * from the matched columns only.
 */
package com.evtetec.db.access.def;

import com.evtetec.db.access.IObject2Database;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;


/**
 * 把Bean对象保存到表中：字段名去掉下划线后与属性名不区分大小写匹配，
 * 没有对应字段的属性忽略；按主键ID存在则更新，否则新增。一次调用在一个事务中执行
 */
public class Object2Database extends ExeBase implements IObject2Database {
	@Override
	public boolean saveObjectData(String dbIdentifier, Map<String, ? extends Object> mapTableNameAndDataObjects) {
		return inTransaction(dbIdentifier, conn -> {
			for (Map.Entry<String, ? extends Object> entry : mapTableNameAndDataObjects.entrySet()) {
				Object data = entry.getValue();
				// A value may be a Collection, an Object array or a single object, and a single
				// object is wrapped in a one-element list, so one bean and a list of beans take
				// the same path.
				Collection<?> objects = data instanceof Collection ? (Collection<?>) data
						: data instanceof Object[] ? Arrays.asList((Object[]) data) : Arrays.asList(data);
				List<String> columns = columns(conn, entry.getKey());
				for (Object object : objects) {
					save(conn, entry.getKey(), columns, object);
				}
			}
		});
	}

	private static List<String> columns(Connection conn, String tableName) throws Exception {
		List<String> columns = new ArrayList<>();
		// The where 1=0 condition returns no rows, so only the result metadata is used, giving the
		// column names in table order.
		try (PreparedStatement meta = conn.prepareStatement("select * from " + tableName + " where 1=0");
				ResultSet rs = meta.executeQuery()) {
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				columns.add(rsmd.getColumnName(i));
			}
		}
		return columns;
	}

	private void save(Connection conn, String tableName, List<String> columns, Object object) throws Exception {
		// 字段名不区分大小写（元数据可能报告小写的字段名），按ID查找主键
		Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		Map<String, PropertyDescriptor> properties = new LinkedHashMap<>();
		for (PropertyDescriptor pd : Introspector.getBeanInfo(object.getClass()).getPropertyDescriptors()) {
			if (pd.getReadMethod() != null) {
				// Keys are upper-case property names, and only properties with a getter are kept,
				// so a setter-only property never matches a column.
				properties.put(pd.getName().toUpperCase(), pd);
			}
		}
		for (String column : columns) {
			// Underscores are removed before the lookup: column USER_ID becomes USERID and matches
			// property userId, whose key is also USERID.
			PropertyDescriptor pd = properties.get(column.replace("_", "").toUpperCase());
			if (pd != null) {
				values.put(column, pd.getReadMethod().invoke(object));
			}
		}
		// values uses case-insensitive keys, so a column reported as id or Id is still found here;
		// a missing ID column or a null ID value leads to an insert.
		Object id = values.get("ID");
		boolean exists = false;
		if (id != null) {
			try (PreparedStatement pstmt = conn.prepareStatement("select 1 from " + tableName + " where ID=?")) {
				pstmt.setObject(1, id);
				try (ResultSet rs = pstmt.executeQuery()) {
					exists = rs.next();
				}
			}
		}
		// Parameters follow the TreeMap key order, which is also the order of the column list
		// joined below, so placeholders and values line up; for an update the ID is appended last
		// for the where clause.
		List<Object> parameters = new ArrayList<>(values.values());
		String sql;
		if (exists) {
			// Example: values {ID=7, NAME=a} gives "update T set ID=?,NAME=? where ID=?" with
			// parameters 7, a, 7.
			sql = "update " + tableName + " set " + String.join("=?,", values.keySet()) + "=? where ID=?";
			parameters.add(id);
		} else {
			sql = "insert into " + tableName + "(" + String.join(",", values.keySet()) + ") values("
					+ String.join(",", java.util.Collections.nCopies(values.size(), "?")) + ")";
		}
		try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
			setParameters(pstmt, parameters);
			pstmt.executeUpdate();
		}
	}
}
