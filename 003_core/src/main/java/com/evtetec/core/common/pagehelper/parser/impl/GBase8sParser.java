package com.evtetec.core.common.pagehelper.parser.impl;

import com.evtetec.core.common.pagehelper.Page;
import com.evtetec.core.common.pagehelper.regex.Matcher;
import com.evtetec.core.common.pagehelper.regex.Pattern;

import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;

public class GBase8sParser extends AbstractParser {

  private static String[] GBASE8S = {
    " || ",
    "SYSDATE",
    "TO_DATE(TO_CHAR(HQL_TMP_PARA),\'%Y-%m-%d %H:%M:%S\')",
    "TIME_FORMAT(HQL_TMP_PARA,\'%H:%i:%S\')",
    "SUBSTR",
    "DATE_ADD(HQL_TMP_PARA_DATE,INTERVAL HQL_TMP_PARA_NO MONTH)",
    "INSTR(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
    "CHAR_LENGTH",
    "REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
    "TO_DATE(HQL_TMP_PARA,\'%Y-%m\')",
    "TO_DATE(HQL_TMP_PARA,\'%Y\')",
    "TO_DATE(HQL_TMP_PARA,\'%Y-%m-%d\')",
    "TO_DATE(HQL_TMP_PARA,\'%Y-%m-%d %H:%i:%S\')",
    "CAST(HQL_TMP_PARA AS INTEGER)",
    "TO_CHAR(HQL_TMP_PARA)",
  };

  @Override
  protected String[] getKey() {

    return GBASE8S;
  }

  @Override
  public String getPageSql(String sql) {
    StringBuffer strPaginationSQL = new StringBuffer();
    strPaginationSQL.append("select * from (");
    strPaginationSQL.append("select row_number() over() as rownumber_, " + "a.* from (");
    strPaginationSQL.append(sql);
    strPaginationSQL.append(") a) b where b.rownumber_ >?");
    strPaginationSQL.append(" and b.rownumber_ <= ?");

    return strPaginationSQL.toString();
  }

  @Override
  public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject,
      BoundSql boundSql, Page<?> page) {
    Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
    paramMap.put("First_PageHelper", page.getStartRow());
    paramMap.put("Second_PageHelper", page.getEndRow());
    return paramMap;
  }

  @Override
  public String dealHqlGetdate(String sql) {
    return dealHQL(sql, HQLEXP[2], "HQL_TMP_PARA");
  }

  // Replaces each match of exp with the key template, filled with the match's first argument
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
    while (result) {
      String argsText = m.group(1);
      String[] argments = splitargs(argsText);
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

}
