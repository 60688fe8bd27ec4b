/*
 * Turns every row of a ResultSet into one object. getResultSet reads all columns of a row into an
 * array, replaces Clob values with their text, and passes the array with the metadata to the
 * subclass's toRow; rows are collected in cursor order.
 */
package com.evtetec.db.resultset;

import com.evtetec.db.xlob.XlobProcessor;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 结果集处理：把ResultSet的每一行转换为一个对象
 */
public abstract class ResultSetProcessor {

	/**
	 * Same as the two-argument form with no large-object processor, so CLOBs are read directly.
	 */
	public List getResultSet(ResultSet rs) throws Exception {
		return getResultSet(rs, null);
	}

	/**
	 * 处理结果集，CLOB字段通过大字段处理类读取为字符串
	 */
	public List getResultSet(ResultSet rs, XlobProcessor xlobProcessor) throws Exception {
		ResultSetMetaData rsmd = rs.getMetaData();
		int count = rsmd.getColumnCount();
		List result = new ArrayList();
		while (rs.next()) {
			Object[] values = new Object[count];
			for (int i = 1; i <= count; i++) {
				Object value = rs.getObject(i);
				if (value instanceof Clob) {
					Clob clob = (Clob) value;
					// With no processor the whole CLOB is read by getSubString from position 1,
					// because JDBC positions start at 1.
					value = xlobProcessor != null ? xlobProcessor.getClobContent(clob) : clob.getSubString(1, (int) clob.length());
				}
				values[i - 1] = value;
			}
			result.add(toRow(rsmd, values));
		}
		return result;
	}

	/**
	 * 把一行的值转换为对象
	 */
	protected abstract Object toRow(ResultSetMetaData rsmd, Object[] values) throws SQLException;
}
