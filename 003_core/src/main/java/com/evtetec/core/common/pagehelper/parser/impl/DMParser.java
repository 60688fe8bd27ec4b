package com.evtetec.core.common.pagehelper.parser.impl;

import com.evtetec.core.common.pagehelper.Page;

import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

public class DMParser extends AbstractParser
{
    private static final String[] DMSQL =
	    new String[] { " || ", "SYSDATE()", "TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd')",
		    "TO_DATE(HQL_TMP_PARA,'hh24:mi:ss')", "SUBSTR", "HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
		    "instr(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)", "LENGTH",
		    "REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)", "TO_CHAR(HQL_TMP_PARA,'yyyy-mm')",
		    "TO_CHAR(HQL_TMP_PARA,'yyyy')", "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')",
		    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')", "CAST(HQL_TMP_PARA AS INTEGER)", "HQL_TMP_PARA" };

    @Override
    protected String[] getKey()
    {
	return DMSQL;
    }

    @Override
    public String getPageSql(String sql)
    {
	StringBuilder sqlBuilder = new StringBuilder(sql.length() + 14);
	sqlBuilder.append(sql);
	sqlBuilder.append(" limit ? offset ?");
	return sqlBuilder.toString();
    }

    @Override
    public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page)
    {
	Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
	paramMap.put("First_PageHelper", page.getPageSize());
	paramMap.put("Second_PageHelper", page.getStartRow());
	return paramMap;
    }
}
