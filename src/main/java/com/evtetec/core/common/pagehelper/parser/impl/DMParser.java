/*
 * Gives DM SQL templates for the HQL placeholders and pages with limit ? offset ?. The clause is
 * appended to the statement, or placed inside a parenthesised group marked HQL_PAGE, with mappings
 * inserted to match.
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

public class DMParser extends AbstractParser {

    /**
     * Index 0 joins concatenated parts with " || ", and index 14 is the bare placeholder, so
     * HQL_TOCHAR(x) becomes just x.
     */
    private static final String[] DMSQL = {" || ", "SYSDATE()", "TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd')","TO_DATE(HQL_TMP_PARA,'hh24:mi:ss')",
            "SUBSTR","HQL_TMP_PARA_DATE + interval 'HQL_TMP_PARA_NO MONTH'",
            "INSTR(HQL_TMP_PARA_STR,HQL_TMP_PARA_SUBSTR)","LENGTH","REPLACE(HQL_TMP_SOURCE_STR,HQL_TMP_SEARCH_STR,HQL_TMP_REPLACEMENT_STR)",
            "TO_CHAR(HQL_TMP_PARA,'yyyy-mm')","TO_CHAR(HQL_TMP_PARA,'yyyy')","TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi')",
            "TO_CHAR(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')","CAST(HQL_TMP_PARA AS INTEGER)","HQL_TMP_PARA",
            "TO_DATE(HQL_TMP_PARA,'yyyy-mm-dd hh24:mi:ss')"};
    
    @Override
    protected String[] getKey(){
        return DMSQL;
    }

    @Override
    public String getPageSql(String sql) {
        // With a marked group, limit and offset go only inside that group.
        if (super.isSubPage(sql)) {
            return dealPageHql(sql);
        }
        StringBuilder sqlBuilder = new StringBuilder(sql.length() + 14);
        sqlBuilder.append(sql);
        sqlBuilder.append(" limit ? offset ?");
        return sqlBuilder.toString();
    }

    @Override
    public List<ParameterMapping> getPageParameterMapping(Configuration configuration, BoundSql boundSql) {
        return super.pageParameterMapping(configuration, boundSql);
    }

    @Override
    public Map<String, Object> setPageParameter(MappedStatement ms, Object parameterObject, BoundSql boundSql, Page<?> page) {
        Map<String, Object> paramMap = super.setPageParameter(ms, parameterObject, boundSql, page);
        // limit ? takes the page size and offset ? the start row; page size 10 and start row 20
        // give limit 10 offset 20.
        paramMap.put("First_PageHelper", page.getPageSize());
        paramMap.put("Second_PageHelper", page.getStartRow());
        return paramMap;
    }

    private String dealPageHql(String sql) {
        // Strips the outer parentheses of the first marked group, adds the clause inside and
        // writes HQL_PAGE back. So (select a from t) HQL_PAGE becomes (select a from t limit ?
        // offset ?) HQL_PAGE.
        Pattern p = Pattern.compile("(\\(([^()]+|(?1))*+\\))\\s*HQL_PAGE");
        Matcher m = p.matcher(sql);
        boolean result = m.find();
        StringBuffer sb = new StringBuffer();
        if (!result) {
            return sql;
        }
        String content = m.group(1);
        if (StringUtil.hasValue(content) && content.startsWith("(") && content.endsWith(")")) {
            content = content.substring(1, content.length() - 1);
            content = "(" + content + " limit ? offset ?) HQL_PAGE";
            m.appendReplacement(sb, content);
        }
        // appendTail copies the rest, including any later marked groups, unchanged.
        m.appendTail(sb);
        return sb.toString();
    }
}
