/*
 * Pages Informix queries by wrapping the SQL in an outer select whose SKIP and FIRST placeholders
 * come before the original ones. For that reason the two page mappings lead the parameter list,
 * and their values go into the map under the same names.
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
 * Informix的sql解析，函数与GBase8s相同，分页参数在SQL之前（SKIP ? FIRST ?）
 */
public class InformixParser extends GBase8sParser {

	@Override
	public String getPageSql(String sql) {
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 40);
		// Example: select a from t where x = ? becomes select skip ? first ? * from ( select a
		// from t where x = ? ) temp_t.
		sqlBuilder.append("select skip ? first ? * from ( ");
		sqlBuilder.append(sql);
		sqlBuilder.append(" ) temp_t");
		return sqlBuilder.toString();
	}

	@Override
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		List<ParameterMapping> newParameterMappings = new ArrayList<ParameterMapping>();
		// Order follows the placeholders: the first is the number of rows to skip, the second the
		// number of rows to return.
		newParameterMappings.add(new ParameterMapping.Builder(configuration, "First_PageHelper", Integer.class).build());
		newParameterMappings.add(new ParameterMapping.Builder(configuration, "Second_PageHelper", Integer.class).build());
		// With no bound SQL or no mappings, only the two page parameters remain.
		if (boundSql != null && boundSql.getParameterMappings() != null) {
			newParameterMappings.addAll(boundSql.getParameterMappings());
		}
		return newParameterMappings;
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page) {
		Map<String, Object> paramMap = processParameter(ms, parameterObject, boundSql);
		// For page 3 of size 10 the start row is 20, so skip 20 first 10 returns rows 21 to 30.
		paramMap.put("First_PageHelper", page.getStartRow());
		paramMap.put("Second_PageHelper", page.getPageSize());
		return paramMap;
	}
}
