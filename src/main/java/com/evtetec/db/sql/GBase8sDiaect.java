/*
 * Gives GBase 8s its templates for the shared HZSQL_* rewriting and builds its paging and
 * table-listing SQL. The template array matches the DM one entry for entry. getPaginationSQL
 * numbers the wrapped query's rows with row_number() over() and keeps an inclusive range.
 */
package com.evtetec.db.sql;

import java.util.List;

public class GBase8sDiaect extends AbstractSQLDiaect {
	
	private static String[] GBase8s =  new String[]{//字符串连接运算符  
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
		return GBase8s;
	}

    /**
	 * GBase8s分页SQL语句
	 * select * from (select row_number() over() as rownumber_ , a.* from ( 
	 * */
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {
    	//计算出上下边界
    	int iRowBegin = (iPageNo - 1)* iPageSize+1;
    	// Example: page 1 of size 20 gives rows 1 through 20; page numbers start at 1.
    	int iRowEnd = iPageNo*iPageSize;
    	StringBuffer strPaginationSQL = new StringBuffer();
    	
    	strPaginationSQL.append("select * from (");
    	// The empty over() numbers rows without an ordering of its own.
    	strPaginationSQL.append("select row_number() over() as rownumber_, a.* from (");
    	strPaginationSQL.append( strSQL );
    	strPaginationSQL.append(") a) b where");
    	
    	//比较上下边界返回分页数据
    	strPaginationSQL.append( " b.rownumber_"+" >= " );//注意空格，否则分页出错
    	strPaginationSQL.append(iRowBegin);
    	
    	strPaginationSQL.append(" and b.rownumber_"+" <= ");//注意空格，否则分页出错
    	strPaginationSQL.append( iRowEnd );	

    	return strPaginationSQL.toString();
    }
    
    public String getTableNameSql() {
		// Reads table names from the systables catalog, filtered on tabid.
		return  " SELECT tabname as table_name FROM systables WHERE tabid > 99" ;
	}

	
}
