/*
 * Rewrites HQL_* placeholder functions in SQL into dialect-specific SQL and supplies paging
 * parameters for MyBatis statements. newParser picks a subclass for a Dialect. Each dealHql*
 * method finds its token with the regex at one index of HQLEXP and writes the template at the same
 * index of getKey(), so a subclass array must keep HQLEXP's order and length. Paging adds Integer
 * mappings First_PageHelper and Second_PageHelper, and processParameter flattens the parameter
 * object into a map that subclasses complete with the two paging values.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.reflection.SystemMetaObject;
import org.apache.ibatis.session.Configuration;
import com.google.common.collect.Lists;
import com.github.pagehelper.Constant;
import com.evtetec.core.common.pagehelper.Dialect;
import com.github.pagehelper.Page;
import com.evtetec.core.common.pagehelper.parser.Parser;
import com.github.pagehelper.parser.SqlParser;
import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;
import com.github.pagehelper.sqlsource.PageProviderSqlSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractParser implements Parser, Constant {
	/**
	 * Entries with (\\(([^()]+|(?1))*+\\)) recurse into group 1 to capture a balanced, possibly
	 * nested argument list. The \\([^)]+\\) forms end at the first closing parenthesis, and
	 * HQL_GETSYSDATE and HQL_LENGTH match the bare name only.
	 */
	protected static final String[] HQLEXP = { "HQL_CONCAT\\s*\\([^)]+\\s*\\)","HQL_GETSYSDATE","HQL_GETDATE(\\(([^()]+|(?1))*+\\))",
		"HQL_GETTIME(\\(([^()]+|(?1))*+\\))","HQL_SUBSTR\\s*\\([^)]+\\s*\\)","HQL_ADDMONTH\\s*\\([^)]+\\s*\\)",
		"HQL_INSTR\\s*\\([^)]+\\s*\\)","HQL_LENGTH","HQL_REPLACE\\s*\\([^)]+\\s*\\)","HQL_GETYM(\\(([^()]+|(?1))*+\\))","HQL_GETYEAR(\\(([^()]+|(?1))*+\\))"
		,"HQL_GETFULLDATE\\s*\\([^)]+\\s*\\)","HQL_GETDATETIME(\\(([^()]+|(?1))*+\\))","HQL_TOINT(\\(([^()]+|(?1))*+\\))","HQL_TOCHAR(\\(([^()]+|(?1))*+\\))"
		,"HQL_TODATETIME(\\(([^()]+|(?1))*+\\))"};

	/**
	 * Group 0 keeps the enclosing parentheses, which splitargs and splitargsByConcat then remove.
	 */
	protected static final String ARG = "\\s*\\(([^)]+\\s*)\\)";
	
	/**
	 * splitargsByConcat puts this marker in place of each quoted literal so that commas or
	 * parentheses inside quotes do not split.
	 */
	private static final String HQL_TMP_PARA_STR = "HQL_TMP_PARA_STR";
	private static final String HQL_TMP_PARA = "HQL_TMP_PARA";

	public static final SqlParser SQLPARSER = new SqlParser();

	/**
	 * 工厂方法
	 */
	public static Parser newParser(Dialect dialect) {
		Parser parser = null;
		// The five MySQL-compatible dialects share MysqlParser; a dialect without a case throws
		// RuntimeException instead of returning null.
		switch (dialect) {
		case mysql:
		case mysql8:
		case mariadb:
		case tidb:
		case sqlite:
			parser = new MysqlParser();
			break;
		case oracle:
			parser = new OracleParser();
			break;
		case hsqldb:
			parser = new HsqldbParser();
			break;
		case sqlserver:
			parser = new SqlServerParser();
			break;
		case sqlserver2012:
			parser = new SqlServer2012Dialect();
			break;
		case db2:
			parser = new Db2Parser();
			break;
		case postgresql:
			parser = new PostgreSQLParser();
			break;
		case highgo:
			parser = new HighgoParser();
			break;
		case informix:
			parser = new InformixParser();
			break;
		case h2:
			parser = new H2Parser();
			break;
		case gbase:
			parser = new GBaseParser();
			break;
		case gbase8s:
			parser = new GBase8sParser();
			break;
        case dm:
            parser = new DMParser();
            break;
		case kingbase:
			parser = new KingBaseParser();
			break;
		case kingbase8:
			parser = new KingBase8Parser();
			break;
		case oscar:
			parser = new OscarParser();
			break;
		case upbase:
			parser= new UpbaseParser();
			break;
		case gauss:
			parser = new GaussParser();
			break;
		default:
			throw new RuntimeException("分页插件" + dialect + "方言错误!");
		}
		return parser;
	}
	
	/**
	 * Templates indexed like HQLEXP; DMParser overrides this with its own array.
	 */
	protected String[] getKey(){
		return HQLEXP;
	}

	public static void main(String[] args) {
		String sql = "(HQL_TOINT(HQL_SUBSTR(A.LIMITTIME,1,HQL_LENGTH(A.LIMITTIME)-3)))";
		Parser parser = new PostgreSQLParser();
		System.err.println(parser.dealHqlToint(sql));
	}

	@Override
	public String dealHqlConcat(String sql) {
		// Joins the arguments with the operator at getKey()[0]. An empty first part from the
		// opening parenthesis is replaced by the next part rather than joined, so with DM's " ||
		// ", HQL_CONCAT(A.X,'-',B.Y) becomes A.X || '-' || B.Y.
		Pattern p = Pattern.compile(HQLEXP[0]);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		String formula = "";
		StringBuffer sb = new StringBuffer();
		Pattern argp = Pattern.compile(ARG);
		do {
			Matcher argm = argp.matcher(m.group(0));
			if (argm.find()) {
				String[] argments = splitargsByConcat(argm.group(0));
				formula = argments[0];
				int len = argments.length;
				for (int i = 1; i < len; i++) {
					if (formula == null || formula.equals("")) {
						formula = argments[i];
					} else {
						formula = formula + getKey()[0] + argments[i];
					}
				}
			}
			m.appendReplacement(sb, formula);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String dealHqlReplace(String sql) {
		String formula = "";
		StringBuffer sb = new StringBuffer();
		// Fills the three template placeholders from the arguments in order, so
		// HQL_REPLACE(A.N,'a','b') becomes REPLACE(A.N,'a','b') for DM. Fewer than three arguments
		// makes argments[1] or argments[2] throw ArrayIndexOutOfBoundsException.
		Pattern p = Pattern.compile(HQLEXP[8]);
		Pattern argp = Pattern.compile(ARG);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		do {
			Matcher argm = argp.matcher(m.group(0));
			if (argm.find()) {
				String[] argments = splitargs(argm.group(0));
				if (!argments[1].equals("")) {
					formula = getKey()[8].replaceAll("HQL_TMP_SOURCE_STR",
						argments[0]);
					formula = formula.replaceAll("HQL_TMP_SEARCH_STR",
							argments[1]);
					formula = formula.replaceAll("HQL_TMP_REPLACEMENT_STR",
							argments[2]);
				}
			}
			m.appendReplacement(sb, formula);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String dealHqlInstr(String sql) {
		String formula = "";
		StringBuffer sb = new StringBuffer();
		// Takes the string and then the substring; HQL_INSTR(A.N,'x') becomes INSTR(A.N,'x') for
		// DM.
		Pattern p = Pattern.compile(HQLEXP[6]);
		Pattern argp = Pattern.compile(ARG);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		do {
			Matcher argm = argp.matcher(m.group(0));
			if (argm.find()) {
				String[] argments = splitargs(argm.group(0));
				if (!argments[1].equals("")) {
					formula = getKey()[6].replaceAll("HQL_TMP_PARA_STR",
							argments[0]);
					formula = formula.replaceAll("HQL_TMP_PARA_SUBSTR",
							argments[1]);
				}
			}
			m.appendReplacement(sb, formula);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String dealHqlAddmonth(String sql) {
		// Takes a date expression and a month count; for DM, HQL_ADDMONTH(A.D,3) becomes A.D +
		// interval '3 MONTH'.
		Pattern p = Pattern.compile(HQLEXP[5]);
		Pattern argp = Pattern.compile(ARG);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		String formula = "";
		StringBuffer sb = new StringBuffer();
		do {
			Matcher argm = argp.matcher(m.group(0));
			if (argm.find()) {
				String[] argments = splitargs(argm.group(0));
				if (!argments[1].equals("")) {
					formula = getKey()[5].replaceAll("HQL_TMP_PARA_DATE",
							argments[0]);
					formula = formula.replaceAll("HQL_TMP_PARA_NO", argments[1]);
				}
			}
			m.appendReplacement(sb, formula);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}

	@Override
	public String dealHqlGettime(String sql) {
		// The single-line dealHql* methods all delegate to dealHQL with the pattern and template
		// at one shared index.
		return dealHQL(sql, HQLEXP[3], getKey()[3]);
	}

	@Override
	public String dealHqlGetdate(String sql) {
		return dealHQL(sql, HQLEXP[2], getKey()[2]);
	}
	
	@Override
	public String dealHqlGetym(String sql) {
		return dealHQL(sql, HQLEXP[9], getKey()[9]);
	}
	
	@Override
	public String dealHqlGetyear(String sql) {
		return dealHQL(sql, HQLEXP[10], getKey()[10]);
	}
	
	@Override
	public String dealHqlGetsysdate(String sql){
		Pattern p = Pattern.compile(HQLEXP[1]);
		Matcher m = p.matcher(sql);
		// find runs first so that input without the token comes back as it is; replaceAll then
		// rewrites every occurrence.
		if(m.find()){
			return m.replaceAll(getKey()[1]);
		}
		return sql;
	}

	@Override
	public String dealHqlGetdatetime(String sql) {
		return dealHQL(sql, HQLEXP[12], getKey()[12]);
	}
	
	@Override 
	public String dealHqlToDatetime(String sql) {
		return dealHQL(sql, HQLEXP[15], getKey()[15]);
	}

	@Override
	public String dealHqlLength(String sql) {
		// Only the bare name is swapped and the argument after it stays in place, so
		// HQL_LENGTH(A.X) becomes LENGTH(A.X) for DM.
		Pattern p = Pattern.compile(HQLEXP[7]);
		Matcher m = p.matcher(sql);
		if (m.find()) {
			return m.replaceAll(getKey()[7]);
		}
		return sql;
	}

	@Override
	public String dealHqlSubstr(String sql) {
		String argstr = "";
		Pattern p = Pattern.compile(HQLEXP[4]);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		StringBuffer sb = new StringBuffer();
		do {
			argstr = m.group(0);
			// Only the name in the matched text changes and the arguments are copied verbatim, so
			// HQL_SUBSTR(A.C,1,2) becomes SUBSTR(A.C,1,2) for DM.
			argstr = argstr.replaceAll("HQL_SUBSTR", getKey()[4]);
			m.appendReplacement(sb, argstr);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}
	
	@Override
	public String dealHqlToint(String sql) {
		return dealHQL(sql,HQLEXP[13],getKey()[13]);
	}
	
	@Override
	public String dealHqlTochar(String sql) {
		return dealHQL(sql,HQLEXP[14],getKey()[14]);
	}

	/**
	 * Splits flatly on every parenthesis or comma, not by depth. Before splitting, non-empty
	 * quoted literals are pulled out in order and replaced by the marker, so '(a,b)' stays one
	 * argument.
	 */
	protected static String[] splitargsByConcat(String allargs) {
		List<String> srcPara = new ArrayList<String>();
		String splitexp = "\\s*[\\(,\\)]\\s*";
		String yhexp = "'[^']+'";
		Pattern p = Pattern.compile(splitexp);
		Pattern yhp = Pattern.compile(yhexp);
		Matcher m = yhp.matcher(allargs);
		boolean result = m.find();
		String tmp;
		while (result) {
			tmp = m.group(0);
			srcPara.add(tmp);
			result = m.find();
		}

		allargs = m.replaceAll(HQL_TMP_PARA_STR);
		String[] argments = p.split(allargs);
		if (srcPara.size() > 0) {
			int len = argments.length;
			for (int j = 0; j < len; j++) {
				if (argments[j].equals(HQL_TMP_PARA_STR)) {
					// remove(0) refills the markers left to right, in the same order the literals
					// were found.
					argments[j] = srcPara.remove(0);
				}
			}
		}
		return argments;
	}

	/**
	 * When the text starts with "(", drops its first and last characters, then splits on top-level
	 * commas. Spaces after a comma are kept, so "(A, f(B,C))" gives "A" and " f(B,C)".
	 */
	protected static String[] splitargs(String allargs) {
		allargs = allargs.trim();
		if (allargs.startsWith("(")) {
			allargs = allargs.substring(1, allargs.length() - 1);
		}
		return split(allargs);
	}

	/**
	 * stack tracks parenthesis depth so that commas inside nested calls do not split. j is the
	 * last splitting comma, with 0 meaning the start, so j + 1 skips that comma; an empty string
	 * gives one empty argument.
	 */
	private static String[] split(String allargs) {
		List<String> list = Lists.newArrayList();
		int stack = 0;

		int j = 0;
		int i = 0;
		for (i = 0; i < allargs.length(); i++) {
			char achar = allargs.charAt(i);
			if (achar == '(') {
				stack++;
			}
			if (achar == ')') {
				stack--;
			}
			if (achar == ',' && stack <= 0) {
				list.add(allargs
						.substring(j == 0 ? j : j + 1, i));
				j = i;
			}
		}
		list.add(allargs
				.substring(j == 0 ? j : j + 1, i));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * group(1) is the balanced argument list with its parentheses, and only its first argument
	 * replaces HQL_TMP_PARA. HQL_TOINT(HQL_SUBSTR(A.L,1,2)) thus becomes CAST(HQL_SUBSTR(A.L,1,2)
	 * AS INTEGER) for DM. find resumes after the whole match, so inner tokens are copied
	 * unchanged.
	 */
	private String dealHQL(String sql, String exp, String key) {
		Pattern p = Pattern.compile(exp);
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		if (!result) {
			return sql;
		}
		String formula = "";
		String argstr = "";
		StringBuffer sb = new StringBuffer();
		do {
			String args = m.group(1);
			String[] argments = splitargs(args);
			if (argments.length >= 1) {
				argstr = argments[0];
				formula = key.replaceAll("HQL_TMP_PARA", argstr);
			}
			m.appendReplacement(sb, formula);
			result = m.find();
		} while (result);
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Builds a new map: empty for null, a shallow copy for a Map, otherwise the object's getter
	 * values unless its class has a type handler. The whole object is then stored under the first
	 * non-paging mapped name with no value yet, if it has a type handler or its class equals that
	 * mapping's Java type. It is also kept under _ORIGINAL_PARAMETER_OBJECT.
	 */
	public static Map<String, Object> processParameter(MappedStatement ms,
			Object parameterObject, BoundSql boundSql) {
		Map<String, Object> paramMap = null;
		if (parameterObject == null) {
			paramMap = new HashMap<String, Object>();
		} else if (parameterObject instanceof Map) {
			paramMap = new HashMap<String, Object>();
			paramMap.putAll((Map) parameterObject);
		} else {
			paramMap = new HashMap<String, Object>();
			boolean hasTypeHandler = ms.getConfiguration()
					.getTypeHandlerRegistry()
					.hasTypeHandler(parameterObject.getClass());
			MetaObject metaObject = SystemMetaObject.forObject(parameterObject);
			if(ms.getSqlSource() instanceof PageProviderSqlSource){
				paramMap.put("_provider_object", parameterObject);
			}
			if (!hasTypeHandler) {
				for (String name : metaObject.getGetterNames()) {
					paramMap.put(name, metaObject.getValue(name));
				}
			}
			if (boundSql.getParameterMappings() != null
					&& boundSql.getParameterMappings().size() > 0) {
				for (ParameterMapping parameterMapping : boundSql
						.getParameterMappings()) {
					String name = parameterMapping.getProperty();
					if (name.equals("First_PageHelper")
							|| name.equals("Second_PageHelper")) {// 跳过分页参数
						continue;
					}
					// get returns null both for absent names and for null values, so either counts
					// as unfilled.
					if (paramMap.get(name) == null) {
						if (hasTypeHandler
								|| parameterMapping.getJavaType().equals(
										parameterObject.getClass())) {
							paramMap.put(name, parameterObject);
							break;
						}
					}
				}
			}
		}
		paramMap.put("_ORIGINAL_PARAMETER_OBJECT", parameterObject);
		return paramMap;
	}

	@Override
	public boolean isSupportedMappedStatementCache() {
		return true;
	}

	@Override
	public String getCountSql(String sql) {
		return SQLPARSER.getSmartCountSql(sql);
	}

	@Override
	public abstract String getPageSql(String sql);

	@Override
	public List<ParameterMapping> getPageParameterMapping(
			Configuration configuration, BoundSql boundSql) {
		// The two paging mappings come after all existing ones, First_PageHelper first, so they
		// bind the last two placeholders of the page SQL.
		List<ParameterMapping> newParameterMappings = new ArrayList<ParameterMapping>();
		if (boundSql != null && boundSql.getParameterMappings() != null) {
			newParameterMappings.addAll(boundSql.getParameterMappings());
		}
		newParameterMappings
				.add(new ParameterMapping.Builder(configuration,
						"First_PageHelper", Integer.class).build());
		newParameterMappings
				.add(new ParameterMapping.Builder(configuration,
						"Second_PageHelper", Integer.class).build());
		return newParameterMappings;
	}

	@Override
	public Map<String, Object> setPageParameter(MappedStatement ms,
			Object parameterObject, BoundSql boundSql, Page<?> page) {
		// The base only flattens the parameters; subclasses add the two paging values.
		return processParameter(ms, parameterObject, boundSql);
	}

	protected boolean isSubPage(String sql) {
		// True when any balanced parenthesised group is followed, after optional whitespace, by
		// HQL_PAGE.
		Pattern p = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE");
		Matcher m = p.matcher(sql);
		return m.find();
	}

	protected List<ParameterMapping> pageParameterMapping(
			Configuration configuration, BoundSql boundSql) {
		String sql = boundSql.getSql();
		int lastIndex = 0;
		Pattern p = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE");
		Matcher m = p.matcher(sql);
		boolean result = m.find();
		List<ParameterMapping> newParameterMappings = new ArrayList<ParameterMapping>();
		if (boundSql != null && boundSql.getParameterMappings() != null) {
			newParameterMappings.addAll(boundSql.getParameterMappings());
		}
		if (!result) {
			newParameterMappings
					.add(new ParameterMapping.Builder(configuration,
							"First_PageHelper", Integer.class).build());
			newParameterMappings
					.add(new ParameterMapping.Builder(configuration,
							"Second_PageHelper", Integer.class).build());
		} else {
			// 分页参数在子查询末尾，之前有外层查询在子查询前的参数和子查询本身的参数
			String content = sql.substring(0, m.end());
			// Counts every ? up to the end of the first marked group. For a=? ... (select ... b=?)
			// HQL_PAGE ... c=? the index is 2, and the mappings become a, b, First_PageHelper,
			// Second_PageHelper, c.
			lastIndex = countParam(content, "?");
			newParameterMappings
					.add(lastIndex,
							new ParameterMapping.Builder(configuration,
									"First_PageHelper", Integer.class).build());
			newParameterMappings
					.add(lastIndex + 1,
							new ParameterMapping.Builder(configuration,
									"Second_PageHelper", Integer.class).build());
		}
		return newParameterMappings;
	}

	/**
	 * Restarts indexOf after each hit, so "a=? and b=?" with "?" gives 2.
	 */
	protected int countParam(String content, String search) {
		int cnt = 0;
		int offset = 0;
		while ((offset = content.indexOf(search, offset)) != -1) {
			offset += search.length();
			cnt++;
		}
		return cnt;
	}
}
