/*
 * Turns a query into a paged one using a row_number() window and a half-open row range, and gives
 * the shared parser base an ordered table of dialect fragments. getPageSql wraps either the whole
 * statement or, when isSubPage says so, only the first parenthesised block tagged HQL_PAGE.
 * dealHqlGetdate routes one placeholder rewrite through the private dealHQL loop, and
 * setPageParameter adds the two row bounds to the map the base class builds.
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

public class GBase8sParser extends AbstractParser {

	// 需要保持顺序一致
	private static String[] GBASE8S = { " || ", "SYSDATE", "TO_DATE(TO_CHAR(HQL_TMP_PARA),'%Y-%m-%d %H:%M:%S')",
			"TIME_FORMAT(HQL_TMP_PARA,'%H:%i:%S')", "SUBSTR",
			"DATE_ADD(HQL_TMP_PARA_DATE,INTERVAL HQL_TMP_PARA_NO MONTH)", "INSTR(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
			"CHAR_LENGTH", "REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
			"TO_DATE(HQL_TMP_PARA,'%Y-%m')", "TO_DATE(HQL_TMP_PARA,'%Y')", "TO_DATE(HQL_TMP_PARA,'%Y-%m-%d')",
			"TO_DATE(HQL_TMP_PARA,'%Y-%m-%d %H:%M:%S')", "CAST(HQL_TMP_PARA AS INTEGER)", "TO_CHAR(HQL_TMP_PARA)",
			"TO_DATE(HQL_TMP_PARA,'%Y-%m-%d %H:%M:%S')" };

	@Override
	protected String[] getKey() {
		return GBASE8S;
	}

	@Override
	public String getPageSql(String sql) {
		if (super.isSubPage(sql)) {
			return dealPageHql(sql);
		}
		// 双重select嵌套，里层select取全部字段，外层select再取特定范围的记录
		StringBuffer strPaginationSQL = new StringBuffer();
		// rownumber_ starts at 1, so the tests "greater than the first value" and "at most the
		// second" keep the rows after the start row, up to and including the end row.
		strPaginationSQL.append("select * from (select row_number() over() as rownumber_, a.* from (");
		strPaginationSQL.append(sql);
		strPaginationSQL.append(") a) b where b.rownumber_ >? and b.rownumber_ <= ?");
		return strPaginationSQL.toString();
	}

	@Override
	public String dealHqlGetdate(String sql) {
		// Every match of the base pattern HQLEXP[2] is replaced by its first argument as written,
		// because the key template is the bare HQL_TMP_PARA.
		return dealHQL(sql, HQLEXP[2], "HQL_TMP_PARA");
	}

	/**
	 * 处理获得当前时间的占位符
	 *
	 * @param sql
	 *            hql语句，会获得当前时间的项
	 * @return 替换后的sql
	 */
	private String dealHQL(String sql, String exp, String key) {

		// Group 1 of exp must hold the argument text that splitargs breaks up. Matches are
		// replaced one after another, and appendTail keeps the text after the last one.
		Pattern p = Pattern.compile(exp);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result)
			return sql;
		String formula = "";
		String argstr = "";
		StringBuffer sb = new StringBuffer();
		while (result) {
			String group = m.group(1);
			String[] argments = splitargs(group);
			if (argments.length >= 1) {
				argstr = argments[0];
				formula = key.replaceAll("HQL_TMP_PARA", argstr);
			}
			m.appendReplacement(sb, formula);

			result = m.find();
		}
		m.appendTail(sb);

		return sb.toString();
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		// 获取参数map
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// 设置分页参数
		paramMap.put("First_PageHelper", page.getStartRow());
		// Start row 20 and end row 30 give rownumber_ > 20 and <= 30, which is rows 21 to 30; no
		// shift is needed because > already leaves out the start row.
		paramMap.put("Second_PageHelper", page.getEndRow());
		return paramMap;
	}

	@Override
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		return super.pageParameterMapping(configuration, boundSql);
	}

	private String dealPageHql(String sql) {
		// Group 1 is a balanced parenthesised block, matched recursively through (?1), followed by
		// optional whitespace and HQL_PAGE.
		Matcher matcher = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
		boolean result = matcher.find();
		StringBuffer sb = new StringBuffer();
		if (!result)
			return sql;
		String content = matcher.group(1);
		if (StringUtil.hasValue(content) && content.startsWith("(") && content.endsWith(")")) {
			// Only the first match is rewritten: (select a from t) HQL_PAGE becomes the numbered,
			// range-filtered wrapper around select a from t, still tagged HQL_PAGE, and appendTail
			// keeps the rest.
			content = content.substring(1, content.length() - 1);
			content = "(select * from (select row_number() over() as rownumber_, a.* from (" + content
					+ ") a) b where b.rownumber_ >? and b.rownumber_ <= ?) HQL_PAGE";
			matcher.appendReplacement(sb, content);
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
