/*
 * Helpers that inspect SQL text by scanning characters instead of parsing it.
 */
package com.evtetec.db.sql;

/**
 * SQL工具
 */
public class SqlUtil {

	/**
	 * 关键字在第一层select中（括号深度为0）的位置，不存在时为-1
	 */
	public static int findComparedIndex4FirstSelect(String sql, String keyword) {
		String lower = sql.toLowerCase();
		String key = keyword.toLowerCase();
		int depth = 0;
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			if (c == '(') {
				depth++;
			} else if (c == ')') {
				depth--;
			} else if (depth == 0 && lower.startsWith(key, i)) {
				return i;
			}
		}
		return -1;
	}
}
