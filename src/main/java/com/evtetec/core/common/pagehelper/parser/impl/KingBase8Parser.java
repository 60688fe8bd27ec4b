/*
 * Adapts SQL for KingBase: it supplies this dialect's fragment table through getKey, rewrites each
 * match of the first HQLEXP pattern into a TO_CHAR of its arguments joined with ||, wraps queries
 * in a row_number() window with two bound placeholders for paging, and adds the matching start and
 * end row values to the parameter map.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import com.github.pagehelper.Page;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

/**
 * 人大金仓数据库语法解析器
 */
public class KingBase8Parser extends AbstractParser {

  /**
   * Entry 0, " || ", is also the separator dealHqlConcat puts between arguments.
   */
  private static final String[] KINGBASE8SQL = {
    " || ",
    "TO_DATE(NOW(),'yyyy-mm-dd hh24:mi:ss')",
    "TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
    "TO_DATE(HQL_TMP_PARA,'HH:MI:SS')",
    "SUBSTR",
    "HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
    "STRPOS(" + "HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
    "LENGTH",
    "REPLACE(" + "HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm')",
    "TO_CHAR(TO_CHAR(TO_DATE(HQL_TMP_PARA," + "'yyyy-mm-dd hh24:mi:ss'),'yyyy'))",
    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')",
    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
    "CAST(HQL_TMP_PARA AS INTEGER)",
    "TO_CHAR(HQL_TMP_PARA)",
    "TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')"
  };

  @Override
  protected String[] getKey() {
    return KINGBASE8SQL;
  }

  /**
   * kingbase只能用||链接
   */
  @Override
  public String dealHqlConcat(String sql) {
    Pattern p = Pattern.compile(HQLEXP[0]);
    Matcher m = p.matcher(sql);
    boolean result = m.find();

    if (!result) {
      return sql;
    }
    String formula = "";
    StringBuffer sb = new StringBuffer();

    // Captures the first parenthesised run without a nested ')', including leading spaces and both
    // brackets, so the whole "(a,b)" text reaches splitargsByConcat.
    Pattern argp = Pattern.compile("\\s*\\(([^)]+\\s*)\\)");

    while (result) {
      Matcher argm = argp.matcher(m.group(0));
      if (argm.find()) {
        String argsText = argm.group(0);
        String[] argments = splitargsByConcat(argsText);
        formula = argments[0];
        int len = argments.length;
        for (int i = 1; i < len; i++) {
          // Empty leading arguments are skipped so no separator starts the formula: ["a","b","c"]
          // gives "a || b || c", and ["","b"] gives "b".
          if (formula == null || formula.equals("")) {
            formula = argments[i];
          } else {
            formula += getKey()[0] + argments[i];
          }
        }
      }
      formula = "TO_CHAR(" + formula + ")";
      // quoteReplacement keeps any '$' or '\' in the formula literal instead of letting
      // appendReplacement read them as group references.
      m.appendReplacement(sb, Matcher.quoteReplacement(formula));
      result = m.find();
    }
    m.appendTail(sb);

    return sb.toString();
  }

  @Override
  public String getPageSql(String sql) {
    StringBuffer strPaginationSQL = new StringBuffer();
    strPaginationSQL.append("select * from (");
    // row_number() numbers the inner rows from 1, and both bounds below are inclusive.
    strPaginationSQL.append("select row_number() over(order by rownum) as rownumber_, " + "a.* from (");
    strPaginationSQL.append(sql);
    strPaginationSQL.append(") a) b where b.rownumber_ >= ?");
    strPaginationSQL.append(" and b.rownumber_ <= ?");

    return strPaginationSQL.toString();
  }

  @Override
  public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject,
      BoundSql boundSql, Page<?> page) {
    Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
    // The +1 turns the start row into a 1-based inclusive bound: startRow 10 and endRow 20 give 11
    // and 20, selecting rows 11 through 20.
    paramMap.put("First_PageHelper", page.getStartRow() + 1);
    paramMap.put("Second_PageHelper", page.getEndRow());
    return paramMap;
  }

}
