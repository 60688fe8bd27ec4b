/*
 * Turns a query into a paged one using a rownumber() window, and gives the shared parser base an
 * ordered table of dialect fragments. getPageSql wraps either the whole statement or, when
 * isSubPage says so, only the first parenthesised block tagged HQL_PAGE. setPageParameter adds the
 * two row bounds to the map the base class builds.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;
import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class Db2Parser extends AbstractParser {

	// 需要保持顺序一致
	private static final String[] DB2 = { " || ", "current timestamp",
			"LEFT(TO_CHAR(HQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),10)",
			"RIGHT(TO_CHAR(HQL_TMP_PARA,'HH24:MI:SS'),8)", "substr", "HQL_TMP_PARA_DATE + HQL_TMP_PARA_NO",
			"posstr(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)", "length",
			"replace(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
			"LEFT(TO_CHAR(HQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),7)",
			"LEFT(TO_CHAR(HQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),4)",
			"LEFT(TO_CHAR(HQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),16)",
			"LEFT(TO_CHAR(HQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),21)", "CAST(HQL_TMP_PARA AS BIGINT)",
			"TO_CHAR(HQL_TMP_PARA)", "TIMESTAMP(HQL_TMP_PARA)" };

	@Override
	protected String[] getKey() {

		return DB2;
	}

	@Override
	public String getPageSql(String sql) {
		if (super.isSubPage(sql)) {
			return dealPageHql(sql);
		}
		// 外层按行号截取指定范围的记录
		StringBuilder sqlBuilder = new StringBuilder(sql.length() + 120);
		// The empty over() imposes no ordering, so rows are numbered as the inner query yields
		// them.
		sqlBuilder.append("select * from (select tmp_page.*,rownumber() over() as row_id from ( ");
		sqlBuilder.append(sql);
		sqlBuilder.append(" ) as tmp_page) where row_id between ? and ?");
		return sqlBuilder.toString();
	}

	@Override
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		return super.pageParameterMapping(configuration, boundSql);
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		// 获取参数map
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// 设置分页参数
		paramMap.put("First_PageHelper", page.getStartRow() + 1);
		// The start row counts from zero, while row_id counts from one under an inclusive between,
		// hence the plus one: start row 10 and end row 20 store 11 and 20, which selects rows 11
		// to 20.
		paramMap.put("Second_PageHelper", page.getEndRow());
		return paramMap;
	}

	private String dealPageHql(String sql) {
		// Group 1 is a balanced parenthesised block, matched recursively through (?1), that must
		// be followed by optional whitespace and HQL_PAGE; with no such block the SQL comes back
		// unchanged.
		Matcher matcher = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
		boolean result = matcher.find();
		StringBuffer sb = new StringBuffer();
		if (!result)
			return sql;
		String content = matcher.group(1);
		if (StringUtil.hasValue(content) && content.startsWith("(") && content.endsWith(")")) {
			// Only the first match is rewritten, and appendTail copies the rest: (select a from t)
			// HQL_PAGE loses its outer parentheses and becomes the numbered, range-filtered
			// wrapper, still tagged HQL_PAGE.
			content = content.substring(1, content.length() - 1);
			content = "(select * from (select tmp_page.*,rownumber() over() as row_id from (" + content
					+ ") as tmp_page) where row_id between ? and ?) HQL_PAGE";
			matcher.appendReplacement(sb, content);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

}
