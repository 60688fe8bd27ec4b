/*
 * Turns each row into a mutable ArrayList of its column values in column order, built as a copy of
 * the row array.
 */
package com.evtetec.db.resultset;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 每一行转换为List
 */
public class ResultSetProcessorImpl4List extends ResultSetProcessor {

	@Override
	protected Object toRow(ResultSetMetaData rsmd, Object[] values) {
		return new ArrayList<>(Arrays.asList(values));
	}
}
