/*
 * Adapts placeholder SQL to TiDB with a MySQL-style template table and SHOW TABLES. It pages with
 * a @rownum user variable, which a joined derived table r resets to 0, and with LIMIT
 * offset,count. It also rewrites HZSQL_CONCAT to concat.
 */
package com.evtetec.db.sql;

import java.util.List;

public class TiDbDiaect extends AbstractSQLDiaect
{
    /**
     * Has one more entry than the SQL Server table: HZSQL_DATETIME at index 12.
     */
    private static String[] tiDb = {
            " + ", //HZSQL_CONCAT
            "now()",//HZSQL_SYSDATE
            "date_format(HZSQL_TMP_PARA,'%Y-%m-%d')",//HZSQL_DATE
            "time_format(HZSQL_TMP_PARA,'%H-%i-%S')",//HZSQL_TIME
            "substring",  //HZSQL_SUBSTR
            "date_add(HZSQL_TMP_PARA_DATE,INTERVAL HZSQL_TMP_PARA_NO MONTH)", //HZSQL_ADD_MONTHS
            "instr(HZSQL_TMP_PARA_STR,HZSQL_TMP_PARA_SUBSTR)", //HZSQL_INSTR
            "length",  //HZSQL_LENGTH
            "replace(HZSQL_TMP_SOURCE_STR,HZSQL_TMP_SEARCH_STR,HZSQL_TMP_REPLACEMENT_STR)",  //HZSQL_REPLACE
            "date_format(HZSQL_TMP_PARA,'%Y-%m')",// HZSQL_MONTH
            "date_format(HZSQL_TMP_PARA,'%Y')",// HZSQL_YEAR
            "date_format(HZSQL_TMP_PARA,'%Y-%m-%d')", // HZSQL_FULLDAY            
            "date_format(HZSQL_TMP_PARA,'%Y-%m-%d %H:%i')" // HZSQL_DATETIME
    };

    @Override
    protected String[] getKey()
    {
        return tiDb;
    }

    // 基于@rownum变量和limit offset,length的分页
    @Override
    public String getPaginationSQL(String strSQL, int iPageNo, int iPageSize, List lstConditions)
    {
        StringBuffer strPaginationSQL = new StringBuffer();
        // Page 3 with size 20 gives offset 40, so "limit 40,20" returns rows 41 to 60.
        int iRowBegin = (iPageNo - 1) * iPageSize;

        int unionFirstIndex = getUnionFirstIndex(strSQL);
        // For a UNION, the whole query becomes derived table t. The uppercased ORDER BY tail is
        // appended after the wrapper, and the original text also stays inside t.
        if (unionFirstIndex > 0)
        {
            int indexOrderNo = getOrderByLastIndex(strSQL);
            String strOrderBy = "";
            if (indexOrderNo > 0)
            {// 有排序字段
                strOrderBy = strSQL.substring(indexOrderNo).toUpperCase();// 获取sql
            }
            strPaginationSQL.append("SELECT t.*,@rownum := @rownum + 1 AS rownumber_ from (").append(strSQL).append(
                    " ) t,(SELECT @rownum := 0) r ").append(strOrderBy).append(" limit ").append(iRowBegin)
                    .append(",").append(iPageSize);

        }
        else
        {// 单个sql
            int fromFirstIndex = getFromFirstIndex(strSQL);
            // The rownumber_ column goes before FROM and r becomes the first table. The +4 skips
            // the four letters of "from", so the index must point at that word itself.
            strPaginationSQL.append(strSQL.substring(0, fromFirstIndex)).append(
                    ",@rownum := @rownum + 1 AS rownumber_").append(" from ").append("(select @rownum := 0) r,")
                    .append(strSQL.substring(fromFirstIndex + 4)).append(" limit ").append(iRowBegin).append(",")
                    .append(iPageSize);
        }

        return strPaginationSQL.toString();
    }

    @Override
    public String getTableNameSql()
    {
        return "show tables";
    }

    /**
     *  将HZSQL_CONCAT替换为concat
     * */
    @Override
    public String deal_HZSQL_CONCAT(String sql)
    {
        // Replaces every occurrence of the token, not just the first.
        sql = sql.replaceAll("HZSQL_CONCAT", "concat");
        return sql;
    }

}
