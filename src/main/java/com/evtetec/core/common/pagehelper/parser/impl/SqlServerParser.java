/*
 * Supplies the SQL Server dialect to the paging parser: a table of SQL function templates returned
 * by getKey, a rewrite of the HQLEXP[8] expression into a REPLACE(...) call, and paging SQL
 * produced by PageHelper's SqlServer converter. getPageSql pages either the whole statement or
 * only a parenthesized subquery followed by HQL_PAGE, and in both cases it takes the start row and
 * page size from the page held by SqlUtil.getLocalPage().
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;
import com.github.pagehelper.SqlUtil;
import com.github.pagehelper.parser.SqlServer;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlServerParser extends AbstractParser {

	/**
	 * One static converter serves both paging paths, the whole statement and the marked subquery.
	 */
	private static final SqlServer pageSql = new SqlServer();

	/**
	 * Position matters: dealHqlReplace reads index 8 directly, and each HQL_TMP_* token is a
	 * placeholder that is replaced by an argument text.
	 */
	private static String[] SQLSERVER = { " + ", // 字符拼接
			"GETDATE()",
			"CONVERT(CHAR(20),HQL_TMP_PARA,20)",
			"CONVERT(CHAR(8),HQL_TMP_PARA,108)", "SUBSTRING",
			"DATEADD(mm,HQL_TMP_PARA_NO,HQL_TMP_PARA_DATE)",
			"CHARINDEX(HQL_TMP_PARA_SUBSTR,HQL_TMP_PARA_STR,1)", "LEN",
			"REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
			"CONVERT(CHAR(7),HQL_TMP_PARA,20)", // 2021-08
			"CONVERT(CHAR(4),HQL_TMP_PARA,20)", // 2021
			"CONVERT(CHAR(16),HQL_TMP_PARA,20)", // yyyy-MM-dd HH:mm
			"CONVERT(CHAR(19),HQL_TMP_PARA,20)", // 数据库支持的标准格式
			"CAST(HQL_TMP_PARA AS INTEGER)", // 将字段转换成数字
			"HQL_TMP_PARA", // 占位
			"CAST(HQL_TMP_PARA AS datetime)" };

	@Override
	protected String[] getKey() {
		return SQLSERVER;
	}


	@Override
	public String dealHqlReplace(String sql) {
		Pattern p = Pattern.compile(HQLEXP[8]);// replace()
		// Group 0 runs from the first '(' to the first ')' after it, parentheses included.
		Pattern argp = Pattern.compile("\\s*\\(([^)]+\\s*)\\)");
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		// formula keeps its value across loop turns, so a match whose arguments are not rewritten
		// gets the last formula built, or an empty string if none was built yet.
		String formula = "";
		StringBuffer sb = new StringBuffer();
		while (result) {
			Matcher argm = argp.matcher(m.group(0).toString());
			if (argm.find()) {
				String[] argments = this.splitargs(argm.group(0).toString());
				// The three placeholders are filled only when the search argument is non-empty, in
				// the order source, search, replacement.
				if (!argments[1].equals("")) {
					formula = SQLSERVER[8].replace("HQL_TMP_SOURCE_STR", argments[0]);
					formula = formula.replace("HQL_TMP_SEARCH_STR", argments[1]);
					formula = formula.replace("HQL_TMP_REPLACEMENT_STR", argments[2]);
				}
			}
			// quoteReplacement makes any '$' or '\' in the arguments literal text, not group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));
			result = m.find();
		}
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public boolean isSupportedMappedStatementCache() {
		return false;
	}

	@Override
	public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
		// Returns the bound mappings unchanged, unlike UpbaseParser, which builds its mappings
		// through the parent.
		return boundSql.getParameterMappings();
	}

	@Override
	public String getPageSql(String sql) {
		// A statement that carries an HQL_PAGE marker pages only the marked subquery, not the
		// whole statement.
		if(super.isSubPage(sql)) {
			return dealPageHql(sql);
		}
		Page<?> page = SqlUtil.getLocalPage();
		return pageSql.convertToPageSql(sql, page.getStartRow(), page.getPageSize());
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
			Page<?> page) {
		return super.setPageParameter(ms, parameterObject, boundSql, page);
	}

	/**
	 * The recursive (?1) pattern of the florianingerl regex library makes group 1 a balanced
	 * parenthesis block directly before HQL_PAGE. find runs once, so only the first marked block
	 * is converted. For example, "(select a from t) HQL_PAGE" is converted inside and rebuilt as
	 * "(<paged sql>) HQL_PAGE".
	 */
	private String dealPageHql(String sql) {
		//hql能递归或使用该方法，处理带有正则的递归结构
		com.florianingerl.util.regex.Matcher matcher = com.florianingerl.util.regex.Pattern.
				compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
		boolean result = matcher.find();
		StringBuffer sb = new StringBuffer();
		if (!result) {
			return sql;
		}
		String content = matcher.group(1);
		// If this check fails, no replacement is appended and appendTail copies the whole input,
		// so sql comes back unchanged.
		if(StringUtil.hasValue(content) && content.startsWith("(") && content.endsWith(")")) {
			content = content.substring(1, content.length()-1);
			
			Page<?> page = SqlUtil.getLocalPage();
			content = pageSql.convertToPageSql(content, page.getStartRow(), page.getPageSize());
			content = "(" + content + ") HQL_PAGE";
			matcher.appendReplacement(sb, com.florianingerl.util.regex.Matcher.quoteReplacement(content));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

}
