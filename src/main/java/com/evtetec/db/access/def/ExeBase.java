/*
 * Shared base for the database access classes. A subclass gets a connection by identifier,
 * rewrites HZSQL_ placeholders with parseHzSql and binds positional values with setParameters. It
 * usually runs all of this through inTransaction, which commits or rolls back and closes the
 * connection. The dialect table is static, filled once when the class loads and keyed by the
 * database type from the connection settings.
 */
package com.evtetec.db.access.def;

import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.sql.DB2Diaect;
import com.evtetec.db.sql.DMDiaect;
import com.evtetec.db.sql.GBase8sDiaect;
import com.evtetec.db.sql.GBaseDiaect;
import com.evtetec.db.sql.SQLDiaect;
import com.evtetec.db.sql.SQLParser;
import com.evtetec.db.sql.SqlServerDiaect;
import com.evtetec.db.sql.TiDbDiaect;
import com.evtetec.db.xconnection.ConnectionFactory;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.exception.HorizonException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库操作的基类：连接、资源释放、大字段处理类、HZSQL元函数转换、参数设置
 */
public abstract class ExeBase {
	private static Logger logger = LoggerFactory.getLogger(ExeBase.class);

	/** 数据库类型对应的方言，不区分大小写 */
	private static final Map<String, SQLDiaect> DIAECTS = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	static {
		// One TiDbDiaect instance serves mysql, mariadb and tidb; types absent from this table,
		// such as oracle, are refused by getSqlParser.
		SQLDiaect mysql = new TiDbDiaect();
		DIAECTS.put("mysql", mysql);
		DIAECTS.put("mariadb", mysql);
		DIAECTS.put("tidb", mysql);
		DIAECTS.put("sqlserver", new SqlServerDiaect());
		DIAECTS.put("db2", new DB2Diaect());
		DIAECTS.put("dm", new DMDiaect());
		DIAECTS.put("gbase", new GBaseDiaect());
		DIAECTS.put("gbase8s", new GBase8sDiaect());
	}

	public static Connection getConnection(String dbIdentifier) throws InvalidIdentifierException {
		return ConnectionFactory.getConnection(dbIdentifier);
	}

	/**
	 * Closes in reverse order of creation; any argument may be null.
	 */
	public static void releaseDbResource(Connection conn, Statement stmt, ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			logger.error("释放数据库资源失败", e);
		}
	}

	/**
	 * A new processor is made by reflection on every call, from the class name in the settings.
	 */
	public static XlobProcessor getLobProcessorClass(String dbIdentifier)
			throws InvalidIdentifierException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		return (XlobProcessor) Class.forName(DBConfigInfoHelper.getLobProcessorClass(dbIdentifier)).newInstance();
	}

	/**
	 * 数据库类型对应的方言
	 */
	protected SQLParser getSqlParser(String dbIdentifier) {
		// The table ignores case, so MySQL finds the mysql entry; a null type makes the TreeMap
		// lookup throw NullPointerException.
		SQLDiaect diaect = DIAECTS.get(DBConfigInfoHelper.getDatabaseType(dbIdentifier));
		if (diaect == null) {
			throw new HorizonException("不支持的数据库类型：" + DBConfigInfoHelper.getDatabaseType(dbIdentifier));
		}
		return diaect;
	}

	/**
	 * 把SQL中的HZSQL_*元函数转换为当前数据库的函数
	 */
	protected String parseHzSql(String dbIdentifier, String sql) {
		// SQL without HZSQL_ returns before any dialect lookup, so an unsupported type only fails
		// when placeholders are present.
		if (sql == null || !sql.contains("HZSQL_")) {
			return sql;
		}
		SQLDiaect d = (SQLDiaect) getSqlParser(dbIdentifier);
		// Plain substring tests, each run on the result of the one before; a dialect method is
		// called only if its name occurs.
		sql = sql.contains("HZSQL_SUBSTR") ? d.deal_HZSQL_SUBSTR(sql) : sql;
		sql = sql.contains("HZSQL_REPLACE") ? d.deal_HZSQL_REPLACE(sql) : sql;
		sql = sql.contains("HZSQL_INSTR") ? d.deal_HZSQL_INSTR(sql) : sql;
		sql = sql.contains("HZSQL_ADDMONTH") ? d.deal_HZSQL_ADDMONTH(sql) : sql;
		sql = sql.contains("HZSQL_GETTIME") ? d.deal_HZSQL_GETTIME(sql) : sql;
		// HZSQL_GETDATE is a prefix of HZSQL_GETDATETIME, so the longer name is handled here,
		// before the GETDATE test below runs.
		sql = sql.contains("HZSQL_GETDATETIME") ? d.deal_HZSQL_GETDATETIME(sql) : sql;
		sql = sql.contains("HZSQL_GETDATE") ? d.deal_HZSQL_GETDATE(sql) : sql;
		sql = sql.contains("HZSQL_GETYM") ? d.deal_HZSQL_GETYM(sql) : sql;
		sql = sql.contains("HZSQL_GETYEAR") ? d.deal_HZSQL_GETYEAR(sql) : sql;
		sql = sql.contains("HZSQL_GETSYSDATE") ? d.deal_HZSQL_GETSYSDATE(sql) : sql;
		sql = sql.contains("HZSQL_LENGTH") ? d.deal_HZSQL_LENGTH(sql) : sql;
		sql = sql.contains("HZSQL_CONCAT") ? d.deal_HZSQL_CONCAT(sql) : sql;
		sql = sql.contains("HZSQL_ORDERBY") ? d.deal_HZSQL_ORDERBY(sql) : sql;
		return sql;
	}

	protected void setParameters(PreparedStatement pstmt, List lstParameters) throws SQLException {
		if (lstParameters == null) {
			return;
		}
		for (int i = 0; i < lstParameters.size(); i++) {
			// JDBC parameters start at 1: the list [a, 5] binds a to the first ? and 5 to the
			// second.
			pstmt.setObject(i + 1, lstParameters.get(i));
		}
	}

	/**
	 * SQL中（引号外）的问号个数与参数个数是否一致
	 */
	protected boolean checkQuestionNumber(String sql, List lstParameters) {
		// Only single quotes toggle the quoted state, and a doubled quote toggles twice; name =
		// '?' and id = ? counts one, matching a one-item list.
		int count = 0;
		boolean quoted = false;
		for (char c : sql.toCharArray()) {
			if (c == '\'') {
				quoted = !quoted;
			} else if (c == '?' && !quoted) {
				count++;
			}
		}
		// A null list counts as zero parameters.
		return count == (lstParameters == null ? 0 : lstParameters.size());
	}

	/**
	 * 在一个事务中执行的操作，失败时回滚
	 */
	public interface Work {
		/**
		 * May throw any exception, which inTransaction turns into a rollback and a false result.
		 */
		void execute(Connection conn) throws Exception;
	}

	/**
	 * Returns true only after commit succeeds; a failure getting the connection, in the work or at
	 * commit returns false, and nothing is rethrown.
	 */
	public static boolean inTransaction(String dbIdentifier, Work work) {
		Connection conn = null;
		try {
			conn = getConnection(dbIdentifier);
			// Turning auto-commit off makes everything the work does one unit that commits or
			// rolls back together.
			conn.setAutoCommit(false);
			work.execute(conn);
			conn.commit();
			return true;
		} catch (Exception e) {
			logger.error("执行更新失败：" + e.getMessage(), e);
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (Exception ex) {
				logger.error("回滚失败", ex);
			}
			return false;
		} finally {
			if (conn != null) {
				try {
					// Restored before close so the connection is not handed back with auto-commit
					// off.
					conn.setAutoCommit(true);
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			}
			releaseDbResource(conn, null, null);
		}
	}
}
