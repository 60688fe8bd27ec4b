/*
 * Turns each row into a HashMap keyed by column label, so SQL aliases become keys. When two
 * columns share a label, the later column replaces the earlier one, and iteration order does not
 * follow column order.
 */
package com.evtetec.db.resultset;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 每一行转换为Map，key为字段标签
 */
public class ResultSetProcessorImpl4Map extends ResultSetProcessor {

	@Override
	protected Object toRow(ResultSetMetaData rsmd, Object[] values) throws SQLException {
		Map<String, Object> row = new HashMap<>();
		for (int i = 0; i < values.length; i++) {
			row.put(rsmd.getColumnLabel(i + 1), values[i]);
		}
		return row;
	}
}
