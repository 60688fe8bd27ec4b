/*
 * Adapts queries for KingBase. getKey supplies this dialect's expressions, and dealHqlConcat
 * rewrites each match of the inherited HQLEXP[0] pattern into a TO_CHAR of its arguments joined
 * with " || ". getPageSql numbers rows with row_number() and keeps a range of them. When the query
 * has an HQL_PAGE marker, only the parenthesized subquery before that marker is wrapped.
 * setPageParameter fills the two ? bounds with startRow + 1 and endRow.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 人大金仓的sql解析
 */
public class KingBaseParser extends AbstractParser {
    // 关键字参数集合
    private final static String[] KINGBASESQL =   {   " || ",
    	  																			"TO_DATE(NOW(),'yyyy-mm-dd hh24:mi:ss')",
                                                    "TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
                                                    "TO_CHAR(HQL_TMP_PARA,'hh24:mi:ss')",
                                                    "SUBSTR",
                                                    "HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
                                                    "STRPOS(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
                                                    "LENGTH",
                                                    "REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
                                                    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm')",
                                                    "TO_CHAR(TO_CHAR(TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss'),'yyyy'))",
                                                    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')",
                                                    "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
                                                    "CAST(HQL_TMP_PARA AS INTEGER)",
                                                    "TO_CHAR(HQL_TMP_PARA)",
                                                    "TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')"
                                                    } ;

    /**
     * 获取对应KEY
     *  
     * @return String
     */
    
	protected String[] getKey() {
        // Each index lines up with the same slot in the other parsers' arrays: index 4 is SUBSTR
        // here and SUBSTRING for MySQL. Index 0 is also the joiner used by dealHqlConcat.
        return KINGBASESQL;
    }
	 /**
    *  数据库的特定函数处理
    * @param sql
    * @return
    */
	public String dealHqlConcat(String sql) {
		Pattern p = Pattern.compile(HQLEXP[0]), argp;
   	    boolean result;
   	    Matcher m = p.matcher(sql);
   	    result = m.find();
   	    // When no match is found, the input comes back unchanged and no buffer is built.
   	    if(!result) return sql;
   		String formula = "";
   		StringBuffer sb = new StringBuffer();
   		// This captures from the first "(" to the first ")" of each match, so the argument text
   		// ends at the first closing parenthesis.
   		argp = Pattern.compile("\\s*\\(([^)]+\\s*)\\)");
   		while (result) {
   			int i, len;
   			//处理CONCAT(str1,str2,str3,.....strn)
   			Matcher argm = argp.matcher(m.group(0));
   		  if(argm.find()) {
   			  String[] argments = splitargsByConcat(argm.group(0));
   			  formula = argments[0];
   			  len = argments.length;
   			  for(i = 1; i < len; i++){
   				  // Empty leading pieces are skipped. The first non-empty piece starts the
   				  // formula, and each later piece follows a " || ", so pieces a, b, c give a || b
   				  // || c.
   				  if(formula != null && !formula.equals(""))
   					  formula = formula + getKey()[0] + argments[i];
   				  else
   					  formula = argments[i];
   			 }
   		  }
   		// The joined expression is cast to text, so TO_CHAR(a || b || c) replaces the matched
   		// text.
   		formula = "TO_CHAR(" + formula + ")"; 
  		m.appendReplacement(sb, formula);
   		result = m.find();
   		}
   		m.appendTail(sb);
   		return sb.toString();
	}
    
	/*
	 * 分页处理
	 */
	public String getPageSql(String sql) {
		if(super.isSubPage(sql))
			return dealPageHql(sql);
		StringBuffer strPaginationSQL = new StringBuffer();

		// row_number() numbers the inner rows from 1, and the outer filter keeps the numbers
		// between both bounds, inclusive.
		strPaginationSQL.append("select * from (select row_number() over(order by rownum) as rownumber_, a.* from (");
		strPaginationSQL.append(sql);
		strPaginationSQL.append(") a) b where b.rownumber_ >= ? and b.rownumber_ <= ?");
		return strPaginationSQL.toString();
	}

	/*
	 * 参数封装
	 */
	public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page){
		Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
		// startRow counts skipped rows, but the window counts from 1. So startRow 10 and endRow 20
		// give bounds 11 and 20, which match the >= then <= order of the SQL.
		paramMap.put("First_PageHelper",page.getStartRow() + 1);
	  paramMap.put("Second_PageHelper",page.getEndRow());
	   return paramMap;
	}
	
	/*
	 * 参数映射
	 */
	public List<ParameterMapping> getPageParameterMapping(
			Configuration configuration, BoundSql boundSql) {
		return super.pageParameterMapping(configuration, boundSql);
	}
	/**
	 * 处理分页处理
	 * @param sql
	 * @return
	 */
	 private String dealPageHql(String sql) {
			// This regex library supports the (?1) recursion that java.util.regex lacks. Group 1
			// is one balanced parenthesized block, nested to any depth, followed by HQL_PAGE.
			com.florianingerl.util.regex.Matcher matcher =  com.florianingerl.util.regex.Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
			boolean result = matcher.find();
			StringBuffer sb = new StringBuffer();
			// Only the first marked block is rewritten, and appendTail copies the rest unchanged.
			if(!result) return sql;
			String content = matcher.group(1);
			if(StringUtil.hasValue(content) &&  content.startsWith("(") && content.endsWith(")")) {
				// The outer parentheses are stripped, the inner query is wrapped, and the
				// parentheses and HQL_PAGE are put back. So (select id from t) HQL_PAGE becomes
				// (select * from (... from (select id from t) a) b where ...) HQL_PAGE.
				content = content.substring(1,content.length() - 1);
				content = "(select * from (select row_number() over(order by rownum) as rownumber_, a.* from ("+content+") a) b where b.rownumber_ >= ? and b.rownumber_ <= ?) HQL_PAGE";
				matcher.appendReplacement(sb, content);
			}
			matcher.appendTail(sb);
			return sb.toString();
		}
}
