/*
 * Rewrites portable HZSQL_* pseudo-functions in a SQL string into one database's native syntax. A
 * typical deal_ method compiles its pattern from hzoasqlexp and finds each call in the SQL. It
 * pulls out the parenthesised argument list with arg_1 and splits it with splitargs or
 * splitargsByConcat. It then fills the template that getKey() holds at the same index and splices
 * the result back through appendReplacement and appendTail. Subclasses supply getKey() and may
 * override single deal_ methods, and a deal_ method that finds no match returns the input string
 * unchanged. Helpers also locate ORDER BY, UNION and FROM keywords and expand $name$ request
 * parameters.
 */
package com.evtetec.db.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

abstract class AbstractSQLDiaect implements SQLDiaect{
	
	/**
	 * 元数据函数处理相关的变量,此处存放的处理的关键字处理表达式
	 * 如HZSQL_CONCAT 转成||
	 */
	protected final String hzoasqlexp[] = {//字符串连接运算符“||”
											"HZSQL_CONCAT\\s*\\([^)]+\\s*\\)",
											//取系统时间
											"HZSQL_GETSYSDATE",
											//转换成特定格式的日期
											"HZSQL_GETDATE\\s*\\([^)]+\\s*\\)",
											//转换成特定格式的时间
											"HZSQL_GETTIME\\s*\\([^)]+\\s*\\)",
											//取子串
											"HZSQL_SUBSTR\\s*\\([^)]+\\s*\\)",
											//月加月
											"HZSQL_ADDMONTH\\s*\\([^)]+\\s*\\)",
											//atindex
											"HZSQL_INSTR\\s*\\([^)]+\\s*\\)",
											//length
											"HZSQL_LENGTH",
											//replace
											"HZSQL_REPLACE\\s*\\([^)]+\\s*\\)",
											//取年月
											"HZSQL_GETYM\\s*\\([^)]+\\s*\\)",
											//year
											"HZSQL_GETYEAR\\s*\\([^)]+\\s*\\)",
											//日期格式（年月日用-分割）
											"HZSQL_GETFULLDATE\\s*\\([^)]+\\s*\\)",
											//日期时间格式
											"HZSQL_GETDATETIME\\s*\\([^)]+\\s*\\)",
											//to convert to specified db order by
											"HZSQL_ORDERBY\\s*\\([^)]+\\s*\\)"};
	
	//字符串连接运算符“||”
	protected final String concatExp = "HZSQL_CONCAT\\s*\\([^)]+\\s*\\)";
	//取系统时间
	protected final String getSysDateExp = "HZSQL_GETSYSDATE";
	//转换成特定格式的日期
	protected final String getSysFormatDateExp = "HZSQL_GETDATE\\s*\\([^)]+\\s*\\)";
	//转换成特定格式的时间
	protected final String getTimeExp = "HZSQL_GETTIME\\s*\\([^)]+\\s*\\)";
	//取子串
	protected final String substrExp = "HZSQL_SUBSTR\\s*\\([^)]+\\s*\\)";
	//月加月
	protected final String addMonthExp = "HZSQL_ADDMONTH\\s*\\([^)]+\\s*\\)";
	//atindex
	protected final String instrExp = "HZSQL_INSTR\\s*\\([^)]+\\s*\\)";
	//length
	protected final String lengthExp = "HZSQL_LENGTH";
	//replace
	protected final String replaceExp = "HZSQL_REPLACE\\s*\\([^)]+\\s*\\)";
	//取年月
	protected final String getYmExp = "HZSQL_GETYM\\s*\\([^)]+\\s*\\)";
	//year
	protected final String getYearExp = "HZSQL_GETYEAR\\s*\\([^)]+\\s*\\)";
	//日期格式（年月日用-分割）
	protected final String getFullDateExp = "HZSQL_GETFULLDATE\\s*\\([^)]+\\s*\\)";
	//参数抽取
	protected final String arg_1 = "\\s*\\(([^)]+\\s*)\\)";
	//引号内参数的临时占位符
	private static final String hzoasql_tmp_para = "hzoasql_tmp_para";
	private static final String HZSQL_TMP_PARA = "HZSQL_TMP_PARA";

	
	/**
	 * Supplies the dialect's templates; entry i is used for the pattern at hzoasqlexp[i], and the
	 * HZSQL_TMP_* markers in an entry are replaced by parsed arguments, so a subclass array must
	 * follow the same order.
	 */
	protected abstract String[] getKey();
	
	//不处理空值
	public String deal_null(String sql){
		return sql;
	}
	
	//默认不实现具体该函数处理功能，需要的子类可以处理	
	public String[] getDBMSFunction( ){
		// This base version returns null, so a caller gets no array unless a subclass overrides
		// it.
		return null;
	}
	
	/**
	 * 处理字符串连接运算符
	 * @param sql SQLSTring
	 * @return SQLString 
	 * <br>拼接SQL中的分割符号,oracle中：分割符号为||,sql server中：分割符号为+
	 */
	public String deal_HZSQL_CONCAT( String sql )
	{
		// The pattern stops at the first ')', so an argument holding a nested call or a literal
		// containing ')' ends the match early.
		Pattern p = Pattern.compile( hzoasqlexp[0]) ;
		Matcher m = p.matcher( sql) ;
		boolean result = m.find() ;
		if( result == false )return sql ;//如果没有匹配HZSQL_CONCAT函数

		
		String formula = "";
		StringBuffer sb = new StringBuffer() ;
		Pattern argp = Pattern.compile( this.arg_1) ;
		while( result == true )
		{
			Matcher argm = argp.matcher( m.group(0)) ;
			if( argm.find() )
			{
				// Example with key " || ": HZSQL_CONCAT(a,'x',b) splits to ["", "a", "'x'", "b"];
				// formula starts as "", the empty check makes i=1 give "a", then "a || 'x'", then
				// "a || 'x' || b".
				String[] argments = splitargsByConcat( argm.group(0)) ;
				formula = argments[0]; //防止只有一个参数的情况
				int len = argments.length;
				for( int i = 1 ;  i < len ; i++)
				{	
					if( null != formula && ! formula.equals(""))//防止空参数补进数据库中生成空语法
						formula = formula + this.getKey()[0] + argments[i];
					else 
						formula = argments[i] ;
				}
			}
			// quoteReplacement keeps '$' and '\' in the built SQL from being read as group
			// references by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));	
			result = m.find() ;
		}
		// Copies the text after the last match; without it the tail of the SQL would be lost.
		m.appendTail(sb);
		return sb.toString() ;
	}
	
	
	/**
	 * 功能：替换字符串
	 * @param sql
	 * @return
	 */
	public String deal_HZSQL_REPLACE( String sql )
	{
	  
	   String formula = "";
	   StringBuffer sb = new StringBuffer() ;
	   
	   Pattern p = Pattern.compile( hzoasqlexp[8]) ;
	   Pattern argp = Pattern.compile( this.arg_1) ;
	   Matcher m = p.matcher( sql) ;
	   boolean result = m.find() ;
	   if( result == false)return sql ;//如果查找不成功，原样返回
	   while( result == true)
	   {		    
			Matcher argm = argp.matcher( m.group(0)) ;
			if( argm.find() )
			{
				// argments[0] is the empty string before '(', so source, search and replacement
				// sit at indexes 1, 2 and 3.
				String[] argments = splitargs( argm.group(0)) ;
				
				if(!argments[1].equals(""))
				{    
				 	 //replace(?,?,?)
					formula =  this.getKey()[8].replace("HZSQL_TMP_SOURCE_STR", argments[1]);
					formula = formula.replace("HZSQL_TMP_SEARCH_STR", argments[2]);
					formula = formula.replace("HZSQL_TMP_REPLACEMENT_STR", argments[3]);
					
				}	
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));		
			result = m.find() ;
	  }
      m.appendTail(sb);
      return sb.toString() ;
	 
	}
		
		
	/**
	 * 功能：字符串子串的位置
	 * @param sql
	 * @return
	 */
	public String deal_HZSQL_INSTR( String sql )
	{
		
	   String formula = "";
	   StringBuffer sb = new StringBuffer() ;
	   
	   Pattern p = Pattern.compile( hzoasqlexp[6]) ;
	   Pattern argp = Pattern.compile( this.arg_1) ;
	   Matcher m = p.matcher( sql) ;
	   boolean result = m.find() ;
	   if( result == false)return sql ;//如果查找不成功，原样返回
	   while( result == true)
	   {		    
			Matcher argm = argp.matcher( m.group(0)) ;
			if( argm.find() )
			{
				// Arguments 1, 2 and 3 fill the string, substring and start-position markers; a
				// template without one of these markers ignores that argument.
				String[] argments = splitargs( argm.group(0)) ;
				
				if(!argments[1].equals(""))
				{    
				 	 //instr(?,?,?)
					formula =  this.getKey()[6].replace("HZSQL_TMP_PARA_STR", argments[1]);
					formula = formula.replace("HZSQL_TMP_PARA_SUBSTR", argments[2]);
					formula = formula.replace("HZSQL_TMP_PARA_NO", argments[3]);
				}	
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));		
			result = m.find() ;
	  }
	  m.appendTail(sb);
	  return sb.toString() ;
		
		
	}
	
	/**
	 * 日期加上指定的月数
	 */
	public String deal_HZSQL_ADDMONTH( String sql )
	{ 
		Pattern p = Pattern.compile( this.hzoasqlexp[5] ) ;
		Pattern argp = Pattern.compile( this.arg_1) ;
		Matcher m = p.matcher( sql) ;
		boolean result = m.find() ;	//首先如果不能查找到该函数则不处理直接返回
		if( result == false)return sql ;
		String formula = "";
		StringBuffer sb = new StringBuffer() ;
		while( result == true )
		{		
			Matcher argm = argp.matcher( m.group(0)) ;
			if( argm.find() )
			{
				// Argument 1 is the date and argument 2 the month count, e.g. HZSQL_ADDMONTH(d,3)
				// with template add_months(HZSQL_TMP_PARA_DATE,HZSQL_TMP_PARA_NO) gives
				// add_months(d,3).
				String[] argments = splitargs( argm.group(0)) ;
				
				
				if(!argments[1].equals(""))
				{    
				 	 /*add_month*/
					formula =  this.getKey()[5].replace("HZSQL_TMP_PARA_DATE", argments[1]);
					formula = formula.replace("HZSQL_TMP_PARA_NO", argments[2]);

				}	    
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));	
			result = m.find() ;
		}
		m.appendTail(sb);
		return sb.toString() ;			


	}	
  
  
	/**
	 * 转换成特定格式的时间
	 */
	public String deal_HZSQL_GETTIME( String sql )
	{
		// Single-argument functions share dealHZSQL, and the pattern index and template index must
		// agree (3 here).
		return this.dealHZSQL( sql ,this.hzoasqlexp[3], this.getKey()[3] );
	
	}	
	
	/**
	 * 转换成特定格式的日期
	 */
	public String deal_HZSQL_GETDATE( String sql )
	{
		return this.dealHZSQL(sql,this.hzoasqlexp[2],this.getKey()[2]);

	}
	
	/**
	 * 取年月
	 */
	public String deal_HZSQL_GETYM( String sql )
	{
		return this.dealHZSQL(sql,this.hzoasqlexp[9],this.getKey()[9]);

	}
	
	/**
	 * 取年
	 */
	public String deal_HZSQL_GETYEAR( String sql )
	{
		return this.dealHZSQL(sql, this.hzoasqlexp[10], this.getKey()[10]);

	}

	/**
	 * 取系统时间
	 */
	public String deal_HZSQL_GETSYSDATE( String sql )
	{  		  
		  // The pattern has no argument list, so replaceAll swaps the bare keyword everywhere; the
		  // template is used as a replacement string, so a '$' in it would be read as a group
		  // reference.
		  Pattern p = Pattern.compile( hzoasqlexp[1]) ;
		  Matcher m = p.matcher( sql) ;
		  boolean result = m.find() ;
		  if( result == true )
			  return m.replaceAll( this.getKey()[1]) ; //如果匹配替换为正确的sql函数否则返回sql
		  else
		  	return sql;
	}

	/**
	 * 取年月日时分秒
	 */	
	
	public String deal_HZSQL_GETDATETIME( String sql )
	{
		return this.dealHZSQL(sql,this.hzoasqlexp[12],this.getKey()[12]);
	}
	
	/**
	 * 取字符串长度
	 * */
	public String deal_HZSQL_LENGTH( String sql )
	{
		  // Only the keyword is matched, so HZSQL_LENGTH(name) keeps its own parentheses and
		  // becomes length(name) with a template of "length".
		  Pattern p = Pattern.compile( hzoasqlexp[7]) ;
		  Matcher m = p.matcher( sql) ;
		  boolean result = m.find() ;
		  if( result == true )
			  return m.replaceAll( this.getKey()[7]) ; //如果匹配替换为正确的sql函数否则返回sql
		  else
		  	return sql;
		  
	}
	
    /**
     * 取子串
     */
    public String deal_HZSQL_SUBSTR(String sql)
    {
	   String argstr = "";
	   Pattern p = Pattern.compile( this.hzoasqlexp[4]) ;
	   Matcher m = p.matcher( sql) ;
	   boolean result = m.find() ;
	   if( result == false )return sql ;//首先如果不能查找到该函数则不处理直接返回
	   StringBuffer sb = new StringBuffer() ;	
	   while( result == true )
	   {		    
			// The matched call keeps its arguments and only the name changes, e.g.
			// HZSQL_SUBSTR(s,1,3) becomes substr(s,1,3).
			argstr = m.group(0).replaceAll( "HZSQL_SUBSTR", this.getKey()[4]);
			m.appendReplacement(sb, Matcher.quoteReplacement(argstr));		 
			result = m.find() ;
	   }
   	   m.appendTail(sb);
	   return sb.toString() ;	 

    }
	
	/**
	 * 拆分HZSQL_CONCAT的参数，单引号之内的内容整体保留，不被分隔
	 * @return 拆分后的参数列表
	 */
	protected static String[] splitargsByConcat( String allargs )
	{	
		// Quoted literals are collected in order of appearance and later restored into the
		// placeholder slots, so the comma inside 'a,b' does not split an argument.
		List srcPara = new ArrayList();
		String splitexp = "\\s*[\\(,\\)]\\s*" ;
		// An empty literal '' has no character between its quotes and is not protected by this
		// pattern.
		String yhexp = "'[^']+'";
		Pattern p = Pattern.compile( splitexp) ;
		Pattern yhp = Pattern.compile( yhexp) ;
		
		
		String tmp;
		Matcher m = yhp.matcher( allargs) ;
		boolean result = m.find() ;
		while( result == true )
		{
			tmp = m.group(0);
		    //保留的内容不能再处理即再遍历
		    srcPara.add( tmp);
		    result = m.find() ;
		}
	
		if( srcPara.size() > 0 )
		{
			//引号内的内容先换成占位符，拆分后再还原
			allargs = m.replaceAll(hzoasql_tmp_para);
		}
		// Splitting on '(', ',' and ')' with surrounding spaces leaves an empty first element for
		// the leading '('; String.split drops trailing empty strings.
		String [] argments = p.split(  allargs );
		if( srcPara.size() > 0 )
		{
			for( int j = 0 , len = argments.length ; j < len ; j++ )
			{
				if( argments[j].equals(hzoasql_tmp_para) )
				{
					// Removing from the front of the list restores literals in the same order they
					// were found.
					argments[j] = (String)srcPara.remove( 0 ); 
				}
			}	
		}
		
		return argments;
	}

	/**
	 * 获取各个参数,单引号之内的字符串参数整体保留
	 * @return 拆分后的参数列表
	 */
	protected static String[] splitargs( String allargs )
	{	
		//参数最多20个
		String[] para = {"","","","","","","","","","","","","","","","","","","",""};
		String splitexp = "\\s*[\\(,\\)]\\s*" ;
		String yhexp = "'[^']+'";
		Pattern p = Pattern.compile( splitexp) ;
		Pattern yhp = Pattern.compile( yhexp) ;
		
		
		String tmp;
		// Collected literals go into para by position, so at most 20 quoted literals fit; a 21st
		// throws ArrayIndexOutOfBoundsException.
		int i = 0;
		Matcher m = yhp.matcher( allargs) ;
		boolean result = m.find() ;
		while( result == true )
		{
			tmp = m.group(0);
		    //保留的内容不能再处理即再遍历
		    para[i] = tmp ;
		    result = m.find() ;
		    i++;
		}
		// replaceAll runs even when no literal was found, and in that case it leaves the text as
		// it was.
		allargs = m.replaceAll(hzoasql_tmp_para);
		
		String [] argments = p.split(  allargs );
		
		//按出现顺序还原引号内的参数
		int k = 0;
		// Example: (name,'a,b',1) becomes (name,hzoasql_tmp_para,1), splits to ["", "name",
		// "hzoasql_tmp_para", "1"], and the placeholder is then replaced by 'a,b'.
		for( int j = 0 , len = argments.length ; j < len ; j++ )
		{
			if( argments[j].equals(hzoasql_tmp_para) )
			{
				argments[j] = para[k++]; 
			}
			
		}
		return argments;
	}
	
	//把$p$格式的参数提出并替换减掉$符号
	public static String splitpgargs( String allargs, HttpServletRequest request )
	{
	    // Each $name$ token becomes name=value, taken from the request parameter of that name, or
	    // name= when the parameter is absent, e.g. $dept$ with dept=7 gives dept=7; String.replace
	    // swaps every copy of the same token at once.
	    String argstr = allargs;
	    String pgexp = "\\$[^$]+\\$" ;
		Pattern yhp = Pattern.compile( pgexp) ;
		
		String para = "";
		String inpara = "";
		String reqpara = "";
		Matcher m = yhp.matcher( allargs) ;
		boolean result = m.find() ;
		while( result == true )
		{
			para = m.group(0);
			int paralen = para.length();
			inpara = para.substring( 1 , paralen - 1);
			reqpara = request.getParameter( inpara);
			if( null == reqpara )reqpara = "";
		    argstr = argstr.replace("$" + inpara + "$", inpara +"=" + reqpara ) ;
		    result = m.find() ;
		}
		return argstr;
	}
	/**
	 * exp 可随意按自己的意图转换替换成表达式，同时参数替换按参数编号规则排列
	 * 否则会造成本处理结果弄不清楚哪一个替换给哪一个参数
	 * 本处理方案为带参数而参数处理又格式固定的数据库方言函数提供了
	 * 一套框架，其他这样的函数处理可以借鉴此方法
	 * @param exp
	 * @param sql
	 * @param key 生层数据库表达的关键词
	 * @return
	 */
	private String dealHZSQL( String sql ,String exp ,String key )
	{	
		// The template must hold the HZSQL_TMP_PARA marker, and only the first argument is used;
		// e.g. HZSQL_GETDATE(create_time) with to_char(HZSQL_TMP_PARA,'yyyy-mm-dd') gives
		// to_char(create_time,'yyyy-mm-dd').
		Pattern p = Pattern.compile( exp ) ;
		Pattern argp = Pattern.compile( this.arg_1) ;
		Matcher m = p.matcher( sql) ;
		boolean result = m.find() ;
		if( result == false )return sql ;//如果不不替换直接返回
		
		String formula = "";
		String argstr = "" ;
		StringBuffer sb = new StringBuffer() ;
		while( result == true )
		{
			Matcher argm = argp.matcher( m.group(0)) ;
			if( argm.find() )
			{
				String[] argments = splitargs( argm.group(0)) ;
				if( !argments[1].equals(""))
				{
					argstr = argments[1];
					formula =  key.replace("HZSQL_TMP_PARA", argstr);
				}		
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formula));		 
			result = m.find() ;
		}
		m.appendTail(sb);
		return sb.toString() ;	 

	}
	
	
	/**
	 * @param strSQL
	 * @return 返回当前SQL语句中最后一个ORDER BY 的位置
	 */
	protected int getOrderByLastIndex( String strSQL ){
    	//得到ORDER BY ASC|DESC位置
		String reg2 = "\\bORDER\\s+BY\\s*+[\\w.,*?\\s]+(DESC|ASC)\\s*|\\bORDER\\s+BY\\s+[\\w.,*?\\s]";
		Pattern ptOrderNo = Pattern.compile(reg2,Pattern.CASE_INSENSITIVE);
		Matcher mOrderNo = ptOrderNo.matcher(strSQL);
		int indexOrderNo = -1;
		// Each find moves indexOrderNo forward, so the loop ends with the start of the last ORDER
		// BY, or -1 if there is none; matching ignores case.
		while(mOrderNo.find())
		{
			indexOrderNo = mOrderNo.start();
		}
		return indexOrderNo;
	}
	
    protected int getUnionFirstIndex( String strSQL ){
       	//得到子句中第一个UNION 或UNION ALL 的位置
    	String reg = "\\bUNION\\s+[\\w.,*?\\s]|\\bUNION ALL\\s+[\\w.,*?\\s]+$";
		Pattern ptOrderNo = Pattern.compile(reg,Pattern.CASE_INSENSITIVE);
		Matcher mOrderNo = ptOrderNo.matcher(strSQL);
		int indexOrderNo = -1;
		// Only the first match is taken, and -1 means no UNION was found.
		if(mOrderNo.find())
			indexOrderNo = mOrderNo.start();
		return indexOrderNo;
	}
    
    protected int getFromFirstIndex( String strSQL ){
    	//得到第一个FROM 的位置（完整的单词，不匹配名称中的from）
    	Matcher m = FROM_WORD.matcher( strSQL );
    	return m.find() ? m.start() : -1;
    }

    /**
     * Word boundaries keep names like from_date from matching, and case is ignored.
     */
    private static final Pattern FROM_WORD = Pattern.compile( "\\bFROM\\b", Pattern.CASE_INSENSITIVE );
    
    public String deal_HZSQL_ORDERBY( String sql )
    {  
    	String formula = "";
    	StringBuffer sb = new StringBuffer() ;
	    Pattern p =  Pattern.compile( hzoasqlexp[13] );
	    
	    Pattern argp = Pattern.compile( this.arg_1) ;
	    
	    Matcher m = p.matcher( sql ) ;
	    
	    boolean result = m.find() ;
	    
	    if( result == false ){
	    	return sql;
	    }
	    
	    // Only the first HZSQL_ORDERBY call is rewritten, to ' ORDER BY ' plus its first argument;
	    // appendTail then copies the rest of the SQL unchanged.
	    Matcher argm = argp.matcher( m.group( 0 ) ) ;
	    if( argm.find() ){
	    	
	    	String[] argments = splitargs( argm.group( 0 ) ) ; //获得参数列表的数组
			
			m.appendReplacement(sb, Matcher.quoteReplacement(" ORDER BY "+ argments[1]) );
			m.appendTail(sb);
	    	
	    }
	    
	    return sb.toString();
	    
    }
}
