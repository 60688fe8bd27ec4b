/*
 * Supplies DB2 templates to the shared HZSQL_* rewriting and adds DB2-specific month arithmetic,
 * paging and table listing. getKey() reads the db2 array by index. deal_HZSQL_ADDMONTH is
 * overridden so it appends a MONTH or MONTHS unit. getPaginationSQL wraps a query in a rownumber()
 * window to cut out one page.
 */
package com.evtetec.db.sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Diaect extends AbstractSQLDiaect {
	
	private static String[] db2 =  new String[]{//字符串连接运算符“||”
											" || ",
											//取系统时间
											"current timestamp",
											//转换成特定格式的日期
											"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),10)",
											//转换成特定格式的时间
											"RIGHT(TO_CHAR(HZSQL_TMP_PARA,'HH24:MI:SS'),8)",
											//取子串
											"substr",
											//月加月
											"HZSQL_TMP_PARA_DATE + HZSQL_TMP_PARA_NO",
											//atindex
											"posstr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR)",
											//length
											"length",
											"replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)"   ,
											//GETYM
											"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),7)",
											//GETYEAR
											"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),4)", 
											"LEFT(TO_CHAR(HZSQL_TMP_PARA, 'YYYY-MM-DD HH24:MI:SS'),19)" 
											};
	
	protected String[] getKey(){
		return db2;
	}
	
	
	/**
	 * DB2 的月份加法：日期 + n MONTH(S)
	 */
    public String deal_HZSQL_ADDMONTH( String sql ){
    	Pattern p = Pattern.compile( this.hzoasqlexp[5] ) ;
		Pattern argp = Pattern.compile( this.arg_1) ;
		Matcher m = p.matcher( sql) ;
		boolean result = m.find() ;	//首先如果不能查找到该函数则不处理直接返回
		if( result == false)return sql ;
		String formula = "";
		StringBuffer sb = new StringBuffer() ;
		while( result == true ){
			Matcher argm = argp.matcher( m.group(0).toString()) ;
			if( argm.find() )
			{
				String[] argments = splitargs( argm.group(0).toString()) ;
				if(!argments[1].equals(""))
				{    
				 	 /*add_months*/
					//db2: Date + n Months(x,y)
					formula =  db2[5].replace("HZSQL_TMP_PARA_DATE", argments[1]);
					formula = formula.replace("HZSQL_TMP_PARA_NO", argments[2]);
					if( argments[2].trim().equals("1") ){
						formula =  formula  + " MONTH";
					}else{
						formula =  formula  + " MONTHS";
					}
				}	    
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));	
			result = m.find() ;
		}
		m.appendTail(sb);
		return sb.toString() ;			
    }

    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions) {

        // Page numbers start at 1: page 2 of size 20 gives endRecoderNo 40 and startRecoderNo 21,
        // and the between filter includes both ends.
        int endRecoderNo =  iPageNo * iPageSize;   //结束的记录
        int startRecoderNo = endRecoderNo - iPageSize + 1;   //开始的记录

        // Text before the first 'select' is kept outside the wrapper; strSQL must contain
        // 'select', since -1 would make substring(0, -1) throw.
        int startOfSelect = strSQL.toLowerCase().indexOf("select");

        // getRowNumber returns an empty string here, so the window clause is rownumber() over()
        // with nothing inside the parentheses.
        StringBuffer pagingSelect = new StringBuffer( strSQL.length() + 100 )
                .append( strSQL.substring( 0, startOfSelect ) )
                .append( "select * from ( select rownumber() over(" )
                .append( this.getRowNumber(strSQL) )
                .append( ") as rownumber_, row_.* from (" ).append( strSQL.substring(startOfSelect) )
                .append( ") as row_" ); 

        pagingSelect.append( " ) as temp_" );

        pagingSelect.append(" where rownumber_ between " )
                .append(  startRecoderNo )
                .append( " and " )
                .append( endRecoderNo );

        return pagingSelect.toString();

    }
	
	/**
	 * Lists the tables whose schema is the current schema.
	 */
	public String getTableNameSql() {
		return  "select   tabname   " +
				"from   syscat.tables   " +
				"where   tabschema   =   current   " +
				"schema";
	}
	
	private String getRowNumber(String sql)
    {
        StringBuffer rownumber = new StringBuffer();
        return rownumber.toString();
    }
	
	private static boolean hasDistinct(String sql) {
         return sql.toLowerCase().indexOf("select distinct")>=0;
  }
	
	 /**
	  * Prints the paging SQL for page 1 of 20 rows of a sample query.
	  */
	 public static void main(String[] args){
		 DB2Diaect db = new DB2Diaect();
		 String strSQL = "select * from TS_HORIZON_Dictionary where parent_id='root_node_id' and (active=0 or active=1) order by order_no";
		 String s = db.getPaginationSQL( strSQL, 1, 20, null );
		 
		 System.out.println( s );
	 }

	
	
}
