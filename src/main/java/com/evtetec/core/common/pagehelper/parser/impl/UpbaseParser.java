/*
 * Supplies the Upbase dialect: a function-template table, then paging by appending "limit ? offset
 * ?" to the whole statement or inside a parenthesized subquery marked HQL_PAGE. The values for the
 * two placeholders go into the parameter map under two fixed keys, and their mappings come from
 * the parent's pageParameterMapping. Both getPageSql and setPageParameter must be used together,
 * since the SQL only adds placeholders and the values are supplied separately.
 */
package com.evtetec.core.common.pagehelper.parser.impl;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.session.Configuration;
import com.github.pagehelper.Page;
import com.florianingerl.util.regex.Matcher;
import com.florianingerl.util.regex.Pattern;
import com.evtetec.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class UpbaseParser extends AbstractParser {

    /**
     * Follows the same index order as the SQL Server table, for example with REPLACE at index 8,
     * so a shared index selects the same function in each dialect.
     */
    private static final String[] UPBASE = { " || ", // 字符拼接
            "TO_TIMESTAMP(to_char(now(),'yyyy-mm-dd hh24:mi:ss'),'yyyy-mm-dd hh24:mi:ss')",
            "TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')",
            "TO_CHAR(HQL_TMP_PARA,'hh24:mi:ss')", // 获取时分秒
            "SUBSTR",
            "HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
            "STRPOS(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)",
            "LENGTH",
            "REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
            "TO_CHAR(HQL_TMP_PARA,'yyyy-mm')", // 2021-08
            "TO_CHAR(TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss'),'yyyy')", // 2021
            "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')", // yyyy-MM-dd HH:mm
            "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')", // 数据库支持的标准格式
            "CAST(HQL_TMP_PARA AS INTEGER)", // 将字段转换成数字
            "HQL_TMP_PARA", // 占位
            "TO_TIMESTAMP(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')" };

    /** 拼接分页子句时预留的额外容量 */
    private static final int OFFSET_ITEM = 14;

    @Override
    protected String[] getKey() {
        return UPBASE;
    }

    @Override
    public String getPageSql(String sql) {
        if (super.isSubPage(sql)) {
            return dealPageHql(sql);
        }
        StringBuilder sqlBuilder = new StringBuilder(sql.length() + OFFSET_ITEM);
        sqlBuilder.append(sql);
        // The first placeholder is the limit and the second the offset, matching the First/Second
        // keys set in setPageParameter.
        sqlBuilder.append(" limit ? offset ?");
        return sqlBuilder.toString();
    }

    @Override
    public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
        // The mappings are built by the parent's pageParameterMapping rather than taken as the
        // bound list.
        return super.pageParameterMapping(configuration, boundSql);
    }

    @Override
    public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql,
                                                Page<?> page) {
        Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);

        // upbase 获取分页参数的下标
        // 两个参数：1、pageSize 2、startNum，对应 limit ?占位符下标为0、offset ?占位符下标为1
        paramMap.put("First_PageHelper", page.getPageSize());
        // Example: a page size of 10 with start row 20 binds as "limit 10 offset 20".
        paramMap.put("Second_PageHelper", page.getStartRow());

        return paramMap;
    }

    /**
     * Uses the same recursive pattern as the SQL Server parser, but adds the limit clause inside
     * the parentheses, so only the subquery is limited. For example, "(select a from t) HQL_PAGE"
     * becomes "(select a from t limit ? offset ?) HQL_PAGE". Only the first match is handled, and
     * a failed check returns sql unchanged through appendTail.
     */
    private String dealPageHql(String sql) {
        //hql能递归或使用该方法，处理带有正则的递归结构
        Matcher matcher = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE").matcher(sql);
        boolean result = matcher.find();
        StringBuffer sb = new StringBuffer();
        if (!result) {
            return sql;
        }
        String content = matcher.group(1);
        if(StringUtil.hasValue(content) && content.startsWith("(") && content.endsWith(")")) {
            //去掉括号
            content = content.substring(1, content.length()-1);
            content = "(" + content + " limit ? offset ?) HQL_PAGE";
            matcher.appendReplacement(sb, content);
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
