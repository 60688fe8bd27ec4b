/*
 * Rewrites placeholder SQL into SQL Server syntax and wraps queries for paging. getKey returns the
 * sqlserver template table; deal_HZSQL_REPLACE and deal_HZSQL_ORDERBY rewrite the placeholders
 * matched by hzoasqlexp[8] and hzoasqlexp[13]. getPaginationSQL checks its inputs and then hands
 * off to getPaginationSQLFor2005. That method takes the ORDER BY columns from the query's last
 * ORDER BY, or derives them from the select list. getFullPagingSql then wraps the query in a
 * ROW_NUMBER window that is filtered with an inclusive BETWEEN range.
 */
package com.evtetec.db.sql;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SqlServer方言
 */
public class SqlServerDiaect extends AbstractSQLDiaect
{
    private static Logger logger = LoggerFactory.getLogger(SqlServerDiaect.class);
    // 以下变量为处理Sql分页时使用
    private static final String keywordSelect = "select ";
    private static final String keywordFrom = " from ";
    private static final String STAR = "*";
    private static final String COMMA = ",";
    private static final String AS = " as ";
    private static final String SPACE = " ";
    private static final String AS2 = ")" + "as ";
    private static final String rightKh = ")";
    private static final String regexAS = "\\s+as\\s+";
    private static final String regexAS2 = "\\)\\s*" + "as\\s+";
    private static final String regexRightKh = "\\)\\s*";
    private static final String regex_Replace_PreffixColumn_Alias = "[^\\s,]+\\.";
    private static final String regex_union = "\\s+union\\s+";
    private static final String BRACKET_LEFT = "(";
    private static final String BRACKET_RIGHT = ")";

    // sqlserver方言
    private static String[] sqlserver = {
            " + ", //HZSQL_CONCAT
            "getdate()",//HZSQL_SYSDATE
            "convert(char(10),HZSQL_TMP_PARA,20)",//HZSQL_DATE
            "convert(char(8),HZSQL_TMP_PARA,108)",//HZSQL_TIME
            "substring",  //HZSQL_SUBSTR
            "dateadd(mm,HZSQL_TMP_PARA_NO,HZSQL_TMP_PARA_DATE)", //HZSQL_ADD_MONTHS
            "charindex(HZSQL_TMP_PARA_SUBSTR,HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_NO)", //HZSQL_INSTR
            "len",  //HZSQL_LENGTH
            "stuff(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_START_POS,HZSQL_TMP_END_POS,HZSQL_TMP_REPLACEMENT_STR)",  //HZSQL_REPLACE
            "convert(char(7),HZSQL_TMP_PARA,20)", // HZSQL_MONTH
            "convert(char(4),HZSQL_TMP_PARA,20)", // HZSQL_YEAR
            "convert(char(10),HZSQL_TMP_PARA,20)" // HZSQL_FULLDAY            
    };

    @Override
    protected String[] getKey()
    {
        return sqlserver;
    }

    @Override
    public String deal_HZSQL_REPLACE(String sql)
    {
        Pattern p = Pattern.compile(hzoasqlexp[8]);
        // Captures one parenthesised argument list; [^)] stops at the first closing parenthesis,
        // so a nested call inside the arguments ends the capture early.
        Pattern argp = Pattern.compile("\\s*\\(([^)]+\\s*)\\)");
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if (!result)
        {
            return sql;
        }
        String formula = "";
        StringBuffer sb = new StringBuffer();
        while (result)
        {
            Matcher argm = argp.matcher(m.group(0).toString());
            if (argm.find())
            {
                // Only argments[1], [2] and [3] are used: the source string, the search string and
                // the replacement.
                String[] argments = splitargs(argm.group(0).toString());

                if (!argments[1].equals(""))
                {
                    formula = sqlserver[8].replace("HZSQL_TMP_SOURCE_STR", argments[1]);

                    //to start pos
                    String para1 = argments[1].substring(1, argments[1].length() - 1);
                    String para2 = argments[2].substring(1, argments[2].length() - 1);
                    formula = formula.replaceAll("HZSQL_TMP_START_POS", String.valueOf(para1.indexOf(para2) + 1));

                    // The third argument of stuff is a length, so this slot gets the length of the
                    // search text, not an end index.
                    formula = formula.replaceAll("HZSQL_TMP_END_POS", String.valueOf((para2.length())));

                    formula = formula.replace("HZSQL_TMP_REPLACEMENT_STR", argments[3]);
                }
            }
            // quoteReplacement keeps any $ or \ in the arguments literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(formula));
            result = m.find();
        }
        // Copies the text after the last match unchanged.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * 分页查询
     */
    @Override
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions)
    {
        // A null query yields null, while a bad page number, a bad page size or blank SQL returns
        // the input unpaged.
        if (strSQL == null)
        {
            SqlServerDiaect.logger.error("非法的SQL语句(Invalid sql): " + strSQL);
            return null;
        }
        if (iPageNo < 1)
        {
            SqlServerDiaect.logger.error("非法的页号(Invalid page number): " + iPageNo);
            return strSQL;
        }
        if (iPageSize < 1)
        {
            SqlServerDiaect.logger.error("非法的每页记录数(Invalid page size): " + iPageSize);
            return strSQL;
        }
        strSQL = strSQL.trim();
        if (strSQL.length() == 0)
        {
            SqlServerDiaect.logger.error("SQL语句为空(The sql is empty)");
            return strSQL;
        }

        return getPaginationSQLFor2005(strSQL, iPageNo, iPageSize);
    }

    /**
     * 适用于sqlsever2005版本的分页查询(ROW_NUMBER)
     */
    private String getPaginationSQLFor2005(String strSql, int pageNo, int pageSize)
    {
        // Page 2 with size 10 gives rows 11 through 20.
        int endRecoderNo = pageNo * pageSize;
        int startRecoderNo = endRecoderNo - pageSize + 1;
        // Newlines and runs of whitespace become single spaces, so the later text searches for "
        // from " and "ORDER BY" match.
        String strSQL = strSql.replaceAll("[\r\n]", SPACE).replaceAll("\\s{2,}", SPACE);
        int indexOrderNo = getOrderByLastIndex(strSQL);
        String strOrderByColumns = null;
        if (indexOrderNo > 0)
        {// 有排序字段
            strOrderByColumns = strSQL.substring(indexOrderNo).toUpperCase();// 获取sql的order
            // by字段部分
            if (strOrderByColumns.indexOf(rightKh) >= 0)
            {// 存在右括号，取右括号前面的字段
                // When the ORDER BY is followed by a ")", it belongs to a bracketed part, so only
                // the text up to that bracket is kept.
                strOrderByColumns = strOrderByColumns.substring(0, strOrderByColumns.indexOf(rightKh));
            }
            strOrderByColumns = strOrderByColumns.replaceAll("ORDER BY", "");
            strOrderByColumns = strOrderByColumns.replaceAll(regex_Replace_PreffixColumn_Alias, ""); // 由于根据分解的字段名进行排序，所以去除掉字段前缀
            int index = strSQL.indexOf(rightKh, indexOrderNo);
            String orderBy = (index < 0) ? strSQL.substring(indexOrderNo) : strSQL.substring(indexOrderNo, index);
            // Removes the ORDER BY from the normalized text, because ordering moves into OVER();
            // only this branch passes the normalized text on, and without an ORDER BY the original
            // strSql is wrapped as given.
            strSql = strSQL.replace(orderBy, "");
        }
        else
        {
            // With no ORDER BY, the window orders by the select-list columns or their aliases.
            String selectColumns = getSelectColumns(strSQL);
            strOrderByColumns = getParsedOrderByColumns(selectColumns);
        }

        return getFullPagingSql(strSql, strOrderByColumns, startRecoderNo, endRecoderNo);
    }

    private String getSelectColumns(String sql)
    {
        // getPaginationSQL trims the query first, so this index from the trimmed copy lines up
        // with sql.
        int idxSelect = sql.trim().toLowerCase().indexOf(keywordSelect);
        if (idxSelect < 0)
        {
            throw new RuntimeException("Invalid sql: Not existed 'select' in the sql: " + sql);
        }
        // The index returned by SqlUtil.findComparedIndex4FirstSelect for " from " marks the end
        // of the column list.
        int idxFrom = SqlUtil.findComparedIndex4FirstSelect(sql, keywordFrom);
        return sql.substring(idxSelect + keywordSelect.length(), idxFrom);
    }

    /**
     * Example: "ai.a,b,(select e from te) as ee" loses the "ai." prefix and becomes "a,b,ee".
     */
    private String getParsedOrderByColumns(String selectColumns)
    {
        if (STAR.equals(selectColumns))
        {
            // A bare * has no column names, so the window falls back to a column named id.
            return "id";
        }
        selectColumns = selectColumns.replaceAll(regex_Replace_PreffixColumn_Alias, "");
        selectColumns = selectColumns.trim();

        // A single column, with no comma, is returned with its alias text as is.
        if (selectColumns.indexOf(COMMA) > 0)
        {
            String[] columns = selectColumns.split("\\" + COMMA);
            StringBuffer sbColumns = new StringBuffer();
            int len = columns.length;
            for (int i = 0; i < len; i++)
            {
                String column = columns[i].trim().toLowerCase();
                String tmpColumn = null;
                // The checks run in order: " as ", ")as ", a closing bracket, then a space. Each
                // takes the last token, so an alias wins over the expression.
                if (column.lastIndexOf(AS) > 0)
                {
                    String[] cols = column.split(regexAS);
                    tmpColumn = cols[cols.length - 1];
                }
                else if (column.lastIndexOf(AS2) > 0)
                {
                    String[] cols = column.split(regexAS2);
                    tmpColumn = cols[cols.length - 1];
                }
                else if (column.lastIndexOf(rightKh) > 0)
                {
                    String[] cols = column.split(regexRightKh);
                    tmpColumn = cols[cols.length - 1].trim();
                }
                else if (column.lastIndexOf(SPACE) > 0)
                {
                    String[] cols = column.split(SPACE);
                    tmpColumn = cols[cols.length - 1];
                }
                else
                {
                    tmpColumn = column;
                }
                if (sbColumns.length() > 0)
                {
                    sbColumns.append(COMMA);
                }
                sbColumns.append(tmpColumn);
            }
            selectColumns = sbColumns.toString();
        }
        return selectColumns;
    }

    private String getFullPagingSql(String sql, String orderByColumns, int startRecoderNo, int endRecoderNo)
    {
        orderByColumns = orderByColumns.toUpperCase();
        // Uppercases the columns and removes DISTINCT, so "distinct a" becomes " A", which is
        // valid inside OVER().
        orderByColumns = orderByColumns.replaceAll("DISTINCT", "");
        StringBuffer sbSql = new StringBuffer();
        // Page 2 of size 10 gives: select * from (select ROW_NUMBER() OVER(order by A) rownumber_,
        // a.* from (<sql>) a) b where b.rownumber_ between 11 and 20.
        sbSql.append("select * from ");
        sbSql.append("(select ROW_NUMBER() OVER(order by ");
        sbSql.append(orderByColumns);
        sbSql.append(") rownumber_, a.* from (");
        sbSql.append(sql);
        sbSql.append(") a) b where b.rownumber_ between ");
        sbSql.append(startRecoderNo).append(" and ").append(endRecoderNo);
        return sbSql.toString();
    }

    @Override
    public String deal_HZSQL_ORDERBY(String sql)
    {

        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(hzoasqlexp[13]);
        Pattern argp = Pattern.compile("\\s*\\(([^)]+\\s*)\\)");
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        if (!result)
        {
            return sql;
        }
        else
        {
            // The search is case-insensitive because it scans the uppercased SQL.
            Pattern pattern = Pattern.compile("COUNT\\s*\\([^)]+\\s*\\)");
            Matcher matcher = pattern.matcher(sql.toUpperCase());
            // count方法是不需要order by的
            if (matcher.find())
            {
                // Only the first placeholder match is removed; appendTail copies any later matches
                // through unchanged.
                m.appendReplacement(sb, "");
                m.appendTail(sb);
                return sb.toString();
            }
        }
        Matcher argm = argp.matcher(m.group(0));
        if (argm.find())
        {
            String[] argments = splitargs(argm.group(0));
            // Only the first match is replaced, by ORDER BY and its first argument.
            m.appendReplacement(sb, " ORDER BY " + argments[1]);
            m.appendTail(sb);
        }
        // TOP 100 PERCENT 使子查询中可以排序，不截断结果；不改变SQL的大小写
        sql = sb.toString().replaceFirst("(?i)SELECT",
                "SELECT TOP(" + 100 + ") PERCENT ");
        return sql;
    }

    @Override
    public String getTableNameSql()
    {
        // Lists user tables, where xtype 'u' marks a user table in sysobjects.
        return "select name from sysobjects where xtype='u'";
    }

    /**
     * Prints the paging SQL for page 2, size 10, of a UNION query with a subquery column.
     */
    public static void main(String[] args)
    {
        String sql = "";
        sql = "select ai.a,b,c,d,(select e from te) as ee from t_hzcms_article_info ai";
        sql += " union select ai.a,b,c,d,(select e from te) as ee from t_hzcms_article_info ai";
        SqlServerDiaect sqlDiaect = new SqlServerDiaect();
        String sql1 = sqlDiaect.getPaginationSQL(sql, 2, 10, null);
        System.out.println(sql1);
    }
}
