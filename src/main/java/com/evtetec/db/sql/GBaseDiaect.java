/*
 * Gives GBase its templates for the shared HZSQL_* rewriting and uses LIMIT for paging. It also
 * overrides concatenation handling: instead of joining arguments with ' || ', it renames
 * HZSQL_CONCAT to concat and leaves the argument list as written.
 */
package com.evtetec.db.sql;

import java.util.List;

public class GBaseDiaect extends AbstractSQLDiaect {
	
	private static String[] GBase =  new String[]{//字符串连接运算符  
											" || ",
											//取系统时间
											"sysdate",
											//转换成特定格式的日期
											"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd')",
											//转换成特定格式的时间
											"to_char(HZSQL_TMP_PARA,'hh24-mi-ss')",
											//取子串
											"substr",
											//月加月
											"add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO)",
											//atindex
											"instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_NO)",
											//length
											"length",
											"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)"   ,
											//取年月
											"to_char(HZSQL_TMP_PARA,'yyyy-mm')",
											//GETYEAR
											"to_char(HZSQL_TMP_PARA,'yyyy')",
											"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24-mi-ss')",
											"to_char(HZSQL_TMP_PARA,'yyyy-mm-dd hh24:mi')"
											};
	
	protected String[] getKey(){
		return GBase;
	}

    /**
	 * GBase分页SQL语句
	 */
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {
    	StringBuffer strPaginationSQL = new StringBuffer();
        // LIMIT takes a zero-based offset and a count, e.g. page 3 of size 10 gives limit 20,10.
        int iRowBegin = (iPageNo - 1)* iPageSize ;
        strPaginationSQL.append(strSQL).append( " limit " ).append( iRowBegin ).append(",").append( iPageSize);
    	return strPaginationSQL.toString();
    }
    
    public String getTableNameSql() {
		// Returns the SHOW TABLES command rather than a SELECT.
		return  "show tables" ;
	}
    //concat列级函数处理：把元数据关键字HZSQL_CONCAT()改为系统的关键字concat()
    public String deal_HZSQL_CONCAT( String sql )
 	{
    	// Every occurrence is renamed, whether or not parentheses follow, e.g. HZSQL_CONCAT(a,'x')
    	// becomes concat(a,'x').
    	sql = sql.replaceAll("HZSQL_CONCAT", "concat");
    	
    	return sql;
    }

}
