/*
 * Pages SQL Server 2012 and later by appending OFFSET and FETCH to the original SQL, so the two
 * page placeholders come last and their mappings and values are added after the inherited ones.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SqlServer 2012 及以上的sql解析：OFFSET ? ROWS FETCH NEXT ? ROWS ONLY（sql需含order by）
 */
public class SqlServer2012Dialect extends SqlServerParser {

	@Override
	public String getPageSql(String sql) {
		// Example: select * from t order by id becomes select * from t order by id OFFSET ? ROWS
		// FETCH NEXT ? ROWS ONLY.
		return sql + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
	}

	@Override
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		// Copied so that appending leaves the list returned by the parent untouched.
		List<ParameterMapping> newParameterMappings = new ArrayList<ParameterMapping>(super.getPageParameterMapping(configuration, boundSql));
		newParameterMappings.add(new ParameterMapping.Builder(configuration, "First_PageHelper", Integer.class).build());
		newParameterMappings.add(new ParameterMapping.Builder(configuration, "Second_PageHelper", Integer.class).build());
		return newParameterMappings;
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page) {
		// Whatever the parent puts in the map is kept; page 2 of size 15 then adds offset 15 and
		// fetch 15.
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		paramMap.put("First_PageHelper", page.getStartRow());
		paramMap.put("Second_PageHelper", page.getPageSize());
		return paramMap;
	}
}
