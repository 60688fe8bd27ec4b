/*
 * Checks each dialect's Parser built by AbstractParser.newParser: the count SQL, the paged SQL
 * with its placeholders, where the paging parameter mappings join the query's own, the values put
 * into the parameter map for page 3 of size 10, and the rewriting of HQL_ pseudo-functions into
 * native SQL. Two helpers build MyBatis BoundSql and MappedStatement objects from one shared
 * Configuration, so the parser runs without a database.
 */
package com.evtetec.core.common.pagehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtetec.core.common.pagehelper.parser.Parser;
import com.evtetec.core.common.pagehelper.parser.impl.AbstractParser;
import com.github.pagehelper.Page;
import com.github.pagehelper.SqlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.builder.StaticSqlSource;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.Test;

/**
 * 各数据库方言的 count SQL、分页 SQL 与参数、HQL_ 函数转换
 */
class ParserTest {

	private final Configuration configuration = new Configuration();

	/**
	 * Starts from one mapping named name and returns the property names of the mappings the parser
	 * gives back, showing where First_PageHelper and Second_PageHelper are placed relative to it.
	 */
	private List<String> mappingNames(Parser parser, String sql) {
		BoundSql boundSql = new BoundSql(configuration, sql, Collections.singletonList(
				new ParameterMapping.Builder(configuration, "name", String.class).build()), null);
		List<String> names = new ArrayList<>();
		for (ParameterMapping mapping : parser.getPageParameterMapping(configuration, boundSql)) {
			names.add(mapping.getProperty());
		}
		return names;
	}

	/**
	 * Asks the parser to fill the parameter map for page 3 of size 10 with one user parameter
	 * name=x, and returns that map.
	 */
	private Map<String, Object> pageParameters(Parser parser, String sql) {
		MappedStatement ms = new MappedStatement.Builder(configuration, "q",
				new StaticSqlSource(configuration, sql), SqlCommandType.SELECT).build();
		BoundSql boundSql = new BoundSql(configuration, sql, new ArrayList<>(), null);
		return parser.setPageParameter(ms, Collections.singletonMap("name", "x"), boundSql, new Page<Object>(3, 10));
	}

	@Test
	void mysqlFamily() {
		for (Dialect dialect : new Dialect[] { Dialect.mysql, Dialect.mariadb, Dialect.tidb }) {
			Parser p = AbstractParser.newParser(dialect);
			// Offset then row count are appended after the original SQL, so the paging mappings
			// follow name.
			assertEquals("select * from T where name=? limit ?,?", p.getPageSql("select * from T where name=?"));
			// The select list and the order by clause are dropped and count(0) is taken over the
			// rest.
			assertEquals("SELECT count(0) FROM T WHERE name = ?", p.getCountSql("select a, b from T where name=? order by a"));
			assertEquals("[name, First_PageHelper, Second_PageHelper]", mappingNames(p, "select * from T where name=?").toString());
			Map<String, Object> params = pageParameters(p, "select * from T");
			// Page 3 of size 10 skips (3 - 1) * 10 = 20 rows, so the first placeholder gets the
			// offset 20 and the second the size 10.
			assertEquals(20, params.get("First_PageHelper"));
			assertEquals(10, params.get("Second_PageHelper"));
			assertEquals("x", params.get("name"));

			// The comma inside the quoted literal does not split the argument list.
			assertEquals("select CONCAT(a.name,'a,b',a.code) from T", p.dealHqlConcat("select HQL_CONCAT(a.name,'a,b',a.code) from T"));
			assertEquals("REPLACE(a,'x','y')", p.dealHqlReplace("HQL_REPLACE(a,'x','y')"));
			assertEquals("REPLACE(a,'x','y')", p.dealHqlReplace("HQL_REPLACE (a,'x','y')"));
			assertEquals("DATE_ADD(d,INTERVAL 1 MONTH)", p.dealHqlAddmonth("HQL_ADDMONTH(d,1)"));
			assertEquals("INSTR(a,'b')", p.dealHqlInstr("HQL_INSTR(a,'b')"));
			// Each dealHql method rewrites only its own function, so three calls are chained to
			// convert all three nested uses.
			assertEquals("CAST(SUBSTRING(A.L,1,CHAR_LENGTH(A.L)-3) AS SIGNED)",
					p.dealHqlToint(p.dealHqlLength(p.dealHqlSubstr("HQL_TOINT(HQL_SUBSTR(A.L,1,HQL_LENGTH(A.L)-3))"))));
			assertEquals("DATE_FORMAT(HQL_SUBSTR(d,1,10),'%Y-%m-%d')", p.dealHqlGetdate("HQL_GETDATE(HQL_SUBSTR(d,1,10))"));
			assertEquals("STR_TO_DATE(d,'%Y-%m-%d %H:%i:%S')", p.dealHqlToDatetime("HQL_TODATETIME(d)"));
			assertEquals("NOW()", p.dealHqlGetsysdate("HQL_GETSYSDATE"));
		}
	}

	@Test
	void subQueryPaging() {
		Parser p = AbstractParser.newParser(Dialect.postgresql);
		String sql = "select * from (select * from T where a=?) HQL_PAGE where b=?";
		// The paging clause goes inside the subquery closed just before the HQL_PAGE marker,
		// leaving the outer where b=? after it.
		assertEquals("select * from (select * from T where a=? limit ? offset ?) HQL_PAGE where b=?", p.getPageSql(sql));
		// 外层查询在子查询之前的参数排在分页参数之前
		assertEquals("[name, First_PageHelper, Second_PageHelper]",
				mappingNames(p, "select * from T where name=? and id in (select id from U) HQL_PAGE").toString());
	}

	@Test
	void postgresqlFamily() {
		for (Dialect dialect : new Dialect[] { Dialect.postgresql, Dialect.h2, Dialect.hsqldb, Dialect.highgo, Dialect.gauss, Dialect.upbase }) {
			Parser p = AbstractParser.newParser(dialect);
			assertEquals("select * from T limit ? offset ?", p.getPageSql("select * from T"));
			assertEquals("d + interval '1 MONTH'", p.dealHqlAddmonth("HQL_ADDMONTH(d,1)"));
			assertEquals("a.name || '-' || a.code", p.dealHqlConcat("HQL_CONCAT(a.name,'-',a.code)"));
		}
		Map<String, Object> params = pageParameters(AbstractParser.newParser(Dialect.h2), "select * from T");
		// These dialects put limit before offset, so for page 3 of size 10 the first placeholder
		// gets 10 and the second gets 20.
		assertEquals(10, params.get("First_PageHelper"));
		assertEquals(20, params.get("Second_PageHelper"));
	}

	@Test
	void oracleAndSqlServerFamilies() {
		Parser oracle = AbstractParser.newParser(Dialect.oracle);
		// The query is wrapped so rownum bounds the upper row and row_id the lower one.
		assertTrue(oracle.getPageSql("select * from T").endsWith("where rownum <= ? ) where row_id > ?"));
		assertEquals("ADD_MONTHS(d,1)", oracle.dealHqlAddmonth("HQL_ADDMONTH(d,1)"));
		// The first parameter is the last row of the page, 3 * 10 = 30.
		assertEquals(30, pageParameters(oracle, "select * from T").get("First_PageHelper"));

		Parser sqlserver = AbstractParser.newParser(Dialect.sqlserver);
		assertEquals("REPLACE(a,'x','y')", sqlserver.dealHqlReplace("HQL_REPLACE(a,'x','y')"));
		assertEquals("DATEADD(mm,1,d)", sqlserver.dealHqlAddmonth("HQL_ADDMONTH(d,1)"));
		// This dialect reads the page from the thread-local page held by SqlUtil, so one is set
		// first and cleared in finally to keep it from leaking into later code on the thread.
		SqlUtil.setLocalPage(new Page<Object>(3, 10));
		try {
			// Rows numbered above (3 - 1) * 10 = 20 belong to page 3.
			assertTrue(sqlserver.getPageSql("select a from T order by a").contains("WHERE PAGE_ROW_NUMBER > 20"));
		} finally {
			SqlUtil.clearLocalPage();
		}

		Parser sqlserver2012 = AbstractParser.newParser(Dialect.sqlserver2012);
		assertEquals("select a from T order by a OFFSET ? ROWS FETCH NEXT ? ROWS ONLY", sqlserver2012.getPageSql("select a from T order by a"));
		assertEquals("[name, First_PageHelper, Second_PageHelper]", mappingNames(sqlserver2012, "select a from T where name=?").toString());
		// The OFFSET placeholder comes first, so it receives the 20 skipped rows.
		assertEquals(20, pageParameters(sqlserver2012, "select * from T").get("First_PageHelper"));
	}

	@Test
	void informixGbaseAndKingbaseFamilies() {
		Parser informix = AbstractParser.newParser(Dialect.informix);
		// skip and first sit before the select list, around the wrapped query.
		assertEquals("select skip ? first ? * from ( select * from T ) temp_t", informix.getPageSql("select * from T"));
		// Since the paging placeholders precede the query's own text, their mappings come before
		// name.
		assertEquals("[First_PageHelper, Second_PageHelper, name]", mappingNames(informix, "select * from T where name=?").toString());
		assertEquals("TO_DATE(d,'%Y-%m-%d %H:%M:%S')", informix.dealHqlToDatetime("HQL_TODATETIME(d)"));
		assertEquals("TO_DATE(d,'%Y-%m-%d %H:%M:%S')", AbstractParser.newParser(Dialect.gbase8s).dealHqlToDatetime("HQL_TODATETIME(d)"));
		assertEquals("TO_DATE(d,'%Y-%m-%d %H:%M:%S')", AbstractParser.newParser(Dialect.gbase8s).dealHqlGetdatetime("HQL_GETDATETIME(d)"));
		assertEquals("TO_CHAR(d,'hh24:mi:ss')", AbstractParser.newParser(Dialect.kingbase).dealHqlGettime("HQL_GETTIME(d)"));

		for (Dialect dialect : new Dialect[] { Dialect.kingbase, Dialect.kingbase8 }) {
			Parser p = AbstractParser.newParser(dialect);
			assertEquals("TO_TIMESTAMP(d,'yyyy-mm-dd hh24:mi:ss')", p.dealHqlToDatetime("HQL_TODATETIME(d)"));
			assertEquals("REPLACE(a,'x','y')", p.dealHqlReplace("HQL_REPLACE(a,'x','y')"));
		}
		assertEquals("posstr(a,'b')", AbstractParser.newParser(Dialect.db2).dealHqlInstr("HQL_INSTR(a,'b')"));
		assertEquals("SYSDATE()", AbstractParser.newParser(Dialect.dm).dealHqlGetsysdate("HQL_GETSYSDATE"));
	}
}
