/*
 * Runs read-only SQL against a connection chosen by database identifier and turns the rows into
 * row lists, maps or bean objects through three reused result-set processors. The paging methods
 * first have a database-specific SQLParser rewrite the SQL, then hand it to the matching
 * non-paging method. All three non-paging methods end in executeQuery, which applies parseHzSql,
 * binds parameters, runs the query, picks a CLOB-aware processor path when needed and releases
 * resources in finally. The count, LOB and column-metadata methods open their own connections.
 * Failures are caught and logged, and callers get -1, null or "" instead of an exception.
 */
package com.evtetec.db.access.def;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.db.DBConfigInfoHelper;
import com.evtetec.db.access.IExeQuery;
import com.evtetec.db.module.TableColumn;
import com.evtetec.db.resultset.ResultSetProcessor;
import com.evtetec.db.resultset.ResultSetProcessorImpl4List;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Map;
import com.evtetec.db.resultset.ResultSetProcessorImpl4Object;
import com.evtetec.db.sql.SQLParser;
import com.evtetec.db.xconnection.InvalidIdentifierException;
import com.evtetec.db.xlob.XlobProcessor;
import com.evtetec.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供执行数据库查询相关SQL方法的默认实现类
 *
 */
public class ExeQuery extends ExeBase implements IExeQuery {
    private static Logger logger = LoggerFactory.getLogger(ExeQuery.class);

    /**
     * Processors are created once per ExeQuery and reused by every call; the object processor
     * keeps its concrete type because its target class must be set before each use.
     */
    private ResultSetProcessor rsProcessor4List = new ResultSetProcessorImpl4List();
    private ResultSetProcessor rsProcessor4Map = new ResultSetProcessorImpl4Map();
    private ResultSetProcessorImpl4Object rsProcessor4Object = new ResultSetProcessorImpl4Object();

    /**
     * 获得满足条件的记录集合List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstCondition  查询条件值序列
     * @return List 返回List集合对象
     */
    @Override
    public List getMultiList(String dbIdentifier, String strSQL, List lstCondition) {
        // Each row comes back as a List of column values; getTableNames relies on this shape when
        // it reads the first element of every row.
        return executeQuery(dbIdentifier, strSQL, lstCondition, rsProcessor4List);
    }
	
	/**
     * 获得满足条件的分页记录集合List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @param iPageNo       新显示的页号
     * @param iPageSize     页大小
     * @return 返回List集合对象
     */
    @Override
    public List getPagingList(String dbIdentifier, String strSQL, List lstConditions, int iPageNo, int iPageSize) {
        // If the pagination SQL cannot be built, getParsedSql returns the unpaged SQL, so this
        // call then returns every matching row; executeQuery applies parseHzSql again to the
        // returned text.
        String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
        return getMultiList(dbIdentifier, strPageSql, lstConditions);
    }

    /**
     * 获得满足条件的记录集合Map的List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @return List 返回List集合对象
     */
    @Override
    public List getMultiMap(String dbIdentifier, String strSQL, List lstConditions) {
        return executeQuery(dbIdentifier, strSQL, lstConditions, rsProcessor4Map);
    }
	
	/**
     * 获得满足条件的分页记录集合Map的List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @param iPageNo       新显示的页号
     * @param iPageSize     页大小
     * @return 返回List集合对象
     */
    @Override
    public List getPagingMap(String dbIdentifier, String strSQL, List lstConditions, int iPageNo, int iPageSize) {
        // Paging works as in getPagingList, but rows are produced by the map processor.
        String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
        return getMultiMap(dbIdentifier, strPageSql, lstConditions);
    }

    /**
     * 获得满足条件的记录集合Object的List
     *
     * @param dbIdentifier    数据库标识
     * @param strSQL          SQL语句
     * @param lstConditions   条件参数值序列
     * @param dataObjectClass Bean数据对象
     * @return 返回List集合对象
     */
    @Override
    public List getMultiObject(String dbIdentifier, String strSQL, List lstConditions, Class dataObjectClass) {
        // The object processor is one shared instance, so its target class has to be set right
        // before executeQuery; the class from the previous call would be used otherwise.
        rsProcessor4Object.setDataObjectClass(dataObjectClass);
        return executeQuery(dbIdentifier, strSQL, lstConditions, rsProcessor4Object);
    }

    /**
     * 获得满足条件的分页记录集合Object的List
     *
     * @param dbIdentifier    数据库标识
     * @param strSQL          SQL语句
     * @param lstConditions   条件参数值序列
     * @param dataObjectClass Bean数据对象
     * @param iPageNo         新显示的页号
     * @param iPageSize       页大小
     * @return 返回List集合对象
     */
    @Override
    public List getPagingObject(String dbIdentifier, String strSQL, List lstConditions, Class dataObjectClass, int iPageNo, int iPageSize) {
        String strPageSql = getParsedSql(dbIdentifier, strSQL, iPageNo, iPageSize, lstConditions);
        // The same lstConditions are passed to the pagination parser and then bound to the
        // rewritten statement.
        return getMultiObject(dbIdentifier, strPageSql, lstConditions, dataObjectClass);
    }

    /**
     * 获得满足条件的记录集合的数目
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @return 返回整型数目
     */
    @Override
    public int getRsCount(String dbIdentifier, String strSQL, List lstConditions) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // -1 is returned when the count query throws SQLException or produces no row.
        int iCount = -1;

        // getCountSQL runs outside the try, so a null statement, or one with no FROM, throws to
        // the caller instead of giving -1.
        String strCountSQL = getCountSQL(strSQL);
        try {
            // The count SQL goes through the same parseHzSql step as normal queries before it is
            // prepared.
            strCountSQL = parseHzSql(dbIdentifier, strCountSQL);
            conn = getConnection(dbIdentifier);
            pstmt = conn.prepareStatement(strCountSQL);
            setParameters(pstmt, lstConditions);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                // Only the first column of the first row is read as the count.
                iCount = rs.getInt(1);
            }
        } catch (SQLException e) {
            logger.error("sql: " + strCountSQL);
            e.printStackTrace();
            return iCount;
        } finally {
            releaseDbResource(conn, pstmt, rs);
        }
        return iCount;
    }


    /**
     * 获得当前数据库中的所有表名
     *
     * @param dbIdentifier  数据库标识
     * @return List<String> 表名序列
     */
    @Override
    public List getTableNames(String dbIdentifier) {
        try {
            SQLParser sqlParser = getSqlParser(dbIdentifier);
            String sql = sqlParser.getTableNameSql();
            // The parser-supplied table-name query takes no parameters, hence null conditions.
            List lst = getMultiList(dbIdentifier, sql, null);
            // getMultiList yields null on failure; that is turned into an empty list here, so
            // callers see a failure and an empty database the same way.
            if (lst == null) {
                lst = new ArrayList<>(0);
                return lst;
            } else if (!lst.isEmpty()) {
                int size = lst.size();
                for (int i = 0; i < size; i++) {
                    List aList = (List) lst.get(i);
                    // Each row list is replaced in place by its first column, upper-cased, so the
                    // result becomes a list of strings such as "USERS".
                    lst.set(i, aList.get(0).toString().toUpperCase());
                }
            }
            return lst;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only when an exception escapes above, for example when the SQL parser cannot be
        // obtained.
        return null;
    }

    /**
     * 获得Clob的String文本值
     *
     * @param dbIdentifier      数据库标识
     * @param tableName         表名
     * @param columnNameXlob    XLob字段名
     * @param condition         对应记录的一个条件。
     *                          例如：当条件是String的"abc", 则传入参数为："where columnname = 'abc'"。
     *                          如果是主键，where子句中包含主键信息，则保证结果集是一条记录
     * @return 返回的XLob字束码
     */
    @Override
    public String getClobContent(String dbIdentifier, String tableName, String columnNameXlob, String condition) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Built outside the try, so a null condition throws to the caller; the table, column and
        // condition text go into the SQL as they are, with no bound parameters.
        String strSQL = getCompletedSql(tableName, columnNameXlob, condition);
        try {
            conn = getConnection(dbIdentifier);
            stmt = conn.prepareStatement(strSQL);
            rs = stmt.executeQuery();

            // Only the first matching row is read; further rows are ignored.
            if (rs.next()) {
                Clob clob = rs.getClob(columnNameXlob);
                // A SQL NULL in the column gives "", the same value as a missing row or any
                // failure below.
                if (clob == null) {
                    return "";
                }
                // The LOB processor is chosen by database identifier and does the actual
                // CLOB-to-text reading.
                XlobProcessor xlob = getLobProcessorClass(dbIdentifier);
                return xlob.getClobContent(clob);
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("没有符合条件的记录，SQL: " + strSQL);
                }
                return "";
            }
        } catch (InvalidIdentifierException e) {
            // Every failure path returns "" after logging, so no exception reaches the caller.
            e.printStackTrace();
            return "";
        } catch (SQLException e) {
            logger.error(strSQL);
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            logger.error(strSQL);
            e.printStackTrace();
            return "";
        } finally {
            releaseDbResource(conn, stmt, rs);
        }
    }

    /**
     * 获得Blob的二进制数据
     *
     * @param dbIdentifier      数据库标识
     * @param tableName         表名
     * @param columnNameXlob    BLob字段名
     * @param condition         对应记录的一个条件。
     *                          例如：当条件是String的"abc", 则传入参数为："where columnname = 'abc'"。
     *                          如果是主键，where子句中包含主键信息，则保证结果集是一条记录
     * @return 返回byte[]二进制数组
     */
    @Override
    public byte[] getBlobContent(String dbIdentifier, String tableName, String columnNameXlob, String condition) {
        // Blank or null arguments are rejected before a connection is taken, because
        // getCompletedSql needs all three pieces of text.
        if (null == tableName || tableName.trim().length() == 0) {
            logger.error("非法的表名：null或空值");
            return null;
        }
        if (null == columnNameXlob || columnNameXlob.trim().length() == 0) {
            logger.error("非法的字段名：null或空值");
            return null;
        }
        if (null == condition || condition.trim().length() == 0) {
            logger.error("非法的条件表达式：null或空值");
            return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String strSQL = getCompletedSql(tableName, columnNameXlob, condition);
        try {
            conn = getConnection(dbIdentifier);
            stmt = conn.prepareStatement(strSQL);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // The database type decides how the column is read; a missing type ends the call
                // with null even though a row was found.
                String strDBType = DBConfigInfoHelper.getDatabaseType(dbIdentifier);
                if (null == strDBType || strDBType.trim().length() == 0) {
                    logger.error("数据库标识所对应的数据库类型为null或空。dbIdentifier: " + dbIdentifier);
                    return null;
                }
                // For POSTGRESQL or HIGHGO, in any letter case, the value is read directly as
                // bytes; an empty array is treated as no content and gives null.
                if ("POSTGRESQL".equals(strDBType.toUpperCase()) || "HIGHGO".equals(strDBType.toUpperCase())) {
                    byte[] byteArray = rs.getBytes(columnNameXlob);
                    if (null == byteArray || byteArray.length == 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("数据表(" + tableName + ")中的Blob字段(" + columnNameXlob + ")没有内容。SQL：" + strSQL);
                        }
                        return null;
                    } else {
                        return byteArray;
                    }
                } else {
                    // Other database types read a Blob and let the LOB processor stream it into an
                    // in-memory buffer, whose full contents are returned.
                    Blob blob = rs.getBlob(columnNameXlob);
                    if (blob == null) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("数据表(" + tableName + ")中的Blob字段(" + columnNameXlob + ")没有内容。SQL：" + strSQL);
                        }
                        return null;
                    }
                    XlobProcessor xlob = getLobProcessorClass(dbIdentifier);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    xlob.getBlob(blob, baos);
                    return baos.toByteArray();
                }
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("没有符合条件的记录，SQL: " + strSQL);
                }
                return null;
            }
        } catch (InvalidIdentifierException e) {
            e.printStackTrace();
            return null;
        } catch (SQLException e) {
            logger.error(strSQL);
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            logger.error(strSQL);
            e.printStackTrace();
            return null;
        } finally {
            releaseDbResource(conn, stmt, rs);
        }
    }

    /**
     * 获得数据表的主键
     *
     * @param conn      Connection
     * @param tableName 表名，建议为大写
     * @return 主键字段名列表
     * @throws SQLException
     */
    private List<String> getPrimaryKeys(Connection conn, String tableName) throws SQLException {
        List<String> result = Lists.newArrayList();
        DatabaseMetaData databaseMetaData = conn.getMetaData();
        // Catalog and schema are null, so the lookup is not narrowed by them; tableName is passed
        // unchanged, and whether its case must match the stored name depends on the driver.
        ResultSet resultSet = databaseMetaData.getPrimaryKeys(null, null, tableName);
        if (resultSet != null) {
            while (resultSet.next()) {
                String pk = resultSet.getString("COLUMN_NAME");
                result.add(pk);
            }
        }
        return result;
    }

    /**
     * 获得数据表、字段的备注信息
     *
     * @param conn      Connection
     * @param tableName 表名
     * @return 字段名到备注信息的映射
     * @throws SQLException
     */
    private Map<String, String> getColumnRemarksInfo(Connection conn, String tableName) throws SQLException {
        Map<String, String> result = Maps.newHashMap();
        DatabaseMetaData databaseMetaData = conn.getMetaData();
        // Schema comes from getSchema and the table name is upper-cased; "%" asks for every
        // column; a null schema means the schema is not used to narrow the search.
        ResultSet resultSet = databaseMetaData.getColumns(null, getSchema(conn), tableName.toUpperCase(), "%");
        if (resultSet != null) {
            while (resultSet.next()) {
                String colName = resultSet.getString("COLUMN_NAME");
                String remarks = resultSet.getString("REMARKS");
                // Absent remarks are stored as "" so that lookups never see null values.
                if (remarks == null || remarks.equals("")) {
                    remarks = "";
                }
                result.put(colName, remarks);
            }
        }
        return result;
    }

    /**
     * 获得ORACLE数据库Schema
     *
     * @param conn
     * @return Schema ，通常都为大写
     */
    private static String getSchema(Connection conn) {
        try {
            // The connection's user name, upper-cased, is taken as the schema; a null or empty
            // name raises an exception that is caught here, and null is returned.
            String schema = conn.getMetaData().getUserName();
            if ((schema == null) || (schema.length() == 0)) {
                throw new Exception("ORACLE数据库模式不允许为空");
            }
            return schema.toUpperCase().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 结合以上方法获得的数据构建此字段信息实体类
     *
     * @param rsmd      sql传入的ResultSetMetaData，其中包含部分字段信息
     * @param clmIndex  当前字段索引
     * @param pk        是否为主键
     * @return 构建后的TableColumn对象
     * @throws SQLException
     */
    private TableColumn newTableColumn(ResultSetMetaData rsmd, int clmIndex, boolean pk) throws SQLException {
        // Size is taken from the display size, not precision; nullability keeps the JDBC
        // isNullable code.
        TableColumn column = new TableColumn();
        column.setColumnName(rsmd.getColumnName(clmIndex));
        column.setColumnClassName(rsmd.getColumnClassName(clmIndex));
        column.setColumnTypeName(rsmd.getColumnTypeName(clmIndex));
        column.setNullable(rsmd.isNullable(clmIndex));
        column.setColumnSize(rsmd.getColumnDisplaySize(clmIndex));
        column.setScale(rsmd.getScale(clmIndex));
        column.setPrimaryKey(pk);
        return column;
    }

    /**
     * 获取库中某表的字段(列)信息
     *
     * @param dbIdentifier   数据库标识
     * @param tableName      表名
     * @param isToLowerCase 返回的Map中字段名称是否需要全部转为小写
     * @return 此表的字段（列）信息
     * <b>如果isToLowerCase为true，key为转换为小写后的字段名称，反之为表中原字段名称。</b>
     * <br><b>返回Map中value为TableColumn对象。</b>
     */
    @Override
    public Map getColumnMsg(String dbIdentifier, String tableName, boolean isToLowerCase) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        // The condition 1<>1 returns no rows, so the query yields only column metadata; tableName
        // is placed into the SQL verbatim.
        String strSql = "select a.* from " + tableName + " a where 1<>1";


        try {
            conn = getConnection(dbIdentifier);
            stmt = conn.prepareStatement(strSql);
            // Primary keys and remarks are fetched on the same connection before the query runs;
            // both are matched against rsmd.getColumnName, using its exact case.
            List<String> pks = getPrimaryKeys(conn, tableName);// 获得主键
            Map<String, String> remarksInfo = getColumnRemarksInfo(conn, tableName);// 获得字段注释信息
            rs = stmt.executeQuery();
            rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();// 根据ResultSetMetaData获得字段的数量
            // A statement with no columns gives null rather than an empty map.
            if (columnCount <= 0) {
                return null;
            }
            // LinkedHashMap keeps the select-list column order in the result.
            Map map = new LinkedHashMap(columnCount);
            for (int i = 0; i < columnCount; i++) {
                int column = i + 1;
                String columnName = rsmd.getColumnName(column);
                // The lookup uses the name before lower-casing, e.g. USER_ID found in pks gives
                // isPk true, and with isToLowerCase the key becomes "user_id".
                boolean isPk = pks.contains(columnName);
                boolean isRemarks = remarksInfo.containsKey(columnName);// 查询数据库字段，是否存在备注信息
                String remarks = isRemarks ? remarksInfo.get(columnName) : "";
                columnName = isToLowerCase ? columnName.toLowerCase() : columnName;
                TableColumn tableColumn = newTableColumn(rsmd, column, isPk);
                tableColumn.setRemarks(remarks);
                map.put(columnName, tableColumn);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDbResource(conn, stmt, rs);
        }
    }

    /**
     * 获取库中某语句的字段(列)信息
     *
     * @param dbIdentifier     数据库标识
     * @param sql          语句
     * @param isToLowerCase   返回的Map中字段名称是否需要全部转为小写
     * @return 此表的字段（列）信息
     * <b>如果isToLowerCase为true，key为转换为小写后的字段名称，反之为表中原字段名称。</b>
     * <br><b>返回Map中value为TableColumn对象。</b>
     */
    @Override
    public Map getColumnBySql(String sql, boolean isToLowerCase, String dbIdentifier) {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        try {
            // The whole statement is executed to reach its metadata, but no rows are read.
            sql = parseHzSql(dbIdentifier, sql);
            conn = getConnection(dbIdentifier);
            stmt = conn.prepareStatement(sql);
            rs = stmt.executeQuery();
            rsmd = rs.getMetaData();
            int columnCount = rsmd.getColumnCount();// 根据ResultSetMetaData获得字段的数量
            if (columnCount <= 0) {
                return null;
            }
            Map map = new LinkedHashMap(columnCount);
            for (int i = 0; i < columnCount; i++) {
                int column = i + 1;
                // The label is preferred so that aliases become keys; the raw column name is used
                // only when the label is empty.
                String columnName = rsmd.getColumnLabel(column);
                if (!StringUtil.hasValue(columnName)) {
                    columnName = rsmd.getColumnName(column);
                }
                columnName = isToLowerCase ? columnName.toLowerCase() : columnName;
                // Columns from an arbitrary query are never marked as primary keys and get no
                // remarks.
                TableColumn tableColumn = newTableColumn(rsmd, column, false);
                // Duplicate labels collapse: for "select a.id, b.id" both map to "id", and the
                // later column replaces the earlier one at the first position.
                map.put(columnName, tableColumn);
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            releaseDbResource(conn, stmt, rs);
        }
    }


    // ===================================以下为父类静态方法调用===================================
    public static XlobProcessor getLobProcessorClass(String dbIdentifier) throws InvalidIdentifierException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // These static methods hide the same-named ExeBase statics and simply forward to them.
        return ExeBase.getLobProcessorClass(dbIdentifier);
    }

    public static Connection getConnection(String dbIdentifier) throws InvalidIdentifierException {
        return ExeBase.getConnection(dbIdentifier);
    }

    public static void releaseDbResource(Connection conn, Statement stmt, ResultSet rs) {
        ExeBase.releaseDbResource(conn, stmt, rs);
    }

    // ===================================以上为父类静态方法调用===================================

    protected List executeQuery(String dbIdentifier, String strSQL, List lstConditions, ResultSetProcessor resultSetProcessor) {
        // A mismatch between placeholders and parameters is only logged at debug level; the
        // statement still runs and the driver reports any error.
        boolean isSameNumber = checkQuestionNumber(strSQL, lstConditions);
        if (!isSameNumber) {
            if (logger.isDebugEnabled()) {
                logger.debug("Not compared SQL and parameters's number.");
            }
        }

        List rsLst = null;

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
            // SQL is passed through parseHzSql before it is prepared, as in every query path in
            // this class.
            strSQL = parseHzSql(dbIdentifier, strSQL);
            conn = getConnection(dbIdentifier);
            pstmt = conn.prepareStatement(strSQL);

            // A null statement is only logged; setParameters still receives it.
            if (pstmt == null) {
                logger.error("The 'pstmt' PreparedStatement is null.");
            }
            setParameters(pstmt, lstConditions);
            rs = pstmt.executeQuery();

            // When any column is a CLOB, the database's LOB processor is passed to the result-set
            // processor so that it can read CLOB values.
            if (existedXlob(rs)) {
                XlobProcessor xlobProcessor = getLobProcessorClass(dbIdentifier);
                rsLst = resultSetProcessor.getResultSet(rs, xlobProcessor);
            } else {
                rsLst = resultSetProcessor.getResultSet(rs);
            }
        } catch (InvalidIdentifierException e) {
            e.printStackTrace();
            return rsLst;
        } catch (SQLException e) {
            logger.error("\r产生SQL异常，sql: " + strSQL);
            e.printStackTrace();
            return rsLst;
        } catch (Exception e) {
            logger.error("\r产生异常，sql: " + strSQL);
            e.printStackTrace();
            return rsLst;
        } finally {
            // Resources are released on every path, including returns from the catch blocks, and a
            // null result is logged here each time.
            releaseDbResource(conn, pstmt, rs);

            if (rsLst == null) {
                logger.error("产生异常，请根据异常信息查找原因。");
            }
        }

        return rsLst;
    }

    /**
     * 判断结果集中是否存在Clob字段
     *
     * @param rs 结果集
     * @return 是否存 true：存在/false：不存
     */
    private boolean existedXlob(ResultSet rs) throws SQLException {
        // Only Types.CLOB is looked for; BLOB columns do not switch to the LOB processor path.
        boolean flag = false;

        ResultSetMetaData rsmd = rs.getMetaData();
        int columnCount = rsmd.getColumnCount();
        // i counts iterations, while columnIdx supplies the 1-based JDBC column index; the two
        // always advance together.
        for (int i = 0, columnIdx = 1; i < columnCount; i++, columnIdx++) {
            int columnType = rsmd.getColumnType(columnIdx);
            switch (columnType) {
                case Types.CLOB:
                    flag = true;
                default:
                    break;
            }
            // The scan stops at the first CLOB column found.
            if (flag) {
                break;
            }
        }
        return flag;
    }


    /**
     * 获取需要查询的字段名称，条件，生成查询sql语句
     *
     * @param tableName      表名
     * @param columnNameXlob BLob/Clob字段名
     * @param condition      对应记录的一个条件。
     *                       例如：当条件是String的"abc", 则传入参数为："where columnname = 'abc'"。
     *                       如果是主键，where子句中包含主键信息，则保证结果集是一条记录
     * @return 生成的查询sql语句
     */
    private String getCompletedSql(String tableName, String columnNameXlob, String condition) {
        StringBuffer sbSql = new StringBuffer();
        sbSql.append("select ").append(columnNameXlob);
        sbSql.append(" from ").append(tableName);
        // A condition that already starts with "where", in any case and after leading spaces, is
        // appended as it is; otherwise " where " is added, e.g. "id = 5" gives "select content
        // from t where id = 5".
        if (condition.toLowerCase().trim().startsWith("where")) {
            sbSql.append(" ").append(condition);
        } else {
            sbSql.append(" where ").append(condition);
        }
        return sbSql.toString();
    }

    private String getCountSQL(String strSQL) {
        // Whitespace is collapsed only for the count-query check; the original strSQL is what gets
        // transformed or returned.
        String strSQL2 = strSQL.replaceAll("\\s+", " ").trim();
        String regx = "select count\\s*\\(\\s*(\\*|\\w+|\\w+\\.\\*|\\w+\\.\\w+)\\s*\\)\\s+from\\s+";
        Pattern pt = Pattern.compile(regx, Pattern.CASE_INSENSITIVE);
        Matcher mc = pt.matcher(strSQL2);
        // A statement that already begins with select count(...) from is returned unchanged
        // instead of being wrapped.
        if (mc.find() && mc.start() == 0) {
            return strSQL;// 已是count查询，直接返回
        }

        // A trailing ORDER BY is cut off, since ordering is irrelevant to a count; the index must
        // be above 0 for the cut to happen.
        int indexOrderNo = getOrderByLastIndex(strSQL);
        if (indexOrderNo > 0) {
            strSQL = strSQL.substring(0, indexOrderNo);
        }

        StringBuffer sb = new StringBuffer();
        int fromFirstIndex = getFromFirstIndex(strSQL);
        // The prefix test is case-insensitive but needs exactly one space; DISTINCT queries are
        // wrapped as a subquery aliased a, because the distinct rows are what must be counted.
        if (strSQL.toUpperCase().startsWith("SELECT DISTINCT")) {
            sb.append("select count(*) from (");
            sb.append(strSQL);
            sb.append(" ) a");
            return sb.toString();
        } else {
            sb.append("select count(*) ");
            // Everything from the first standalone FROM onward is kept: "select id, name from
            // users where x=? order by name" becomes "select count(*) from users where x=? ".
            sb.append(strSQL.substring(fromFirstIndex));
        }
        return sb.toString();
    }


    /**
     * 将参数化SQL转换为跟数据库类型对应的分页SQL
     * @param dbIdentifier 数据库的标识
     * @param strSQL 参数化SQL
     * @param iPageNo 页号
     * @param iPageSize 页大小
     * @param lstConditions 参数列表
     * @return 分页SQL，构建失败时返回解析后的原SQL
     */
    private String getParsedSql(String dbIdentifier, String strSQL, int iPageNo, int iPageSize, List lstConditions) {
        String strPageSql = null;
        try {
            // On any exception the value of strSQL at that moment is returned; it is already
            // parsed if parseHzSql succeeded, and the original text if parseHzSql itself failed.
            strSQL = parseHzSql(dbIdentifier, strSQL);
            SQLParser sqlParser = getSqlParser(dbIdentifier);
            // The parser may use lstConditions while building the page SQL; the same list is later
            // bound to the returned statement.
            strPageSql = sqlParser.getPaginationSQL(strSQL, iPageNo, iPageSize, lstConditions);
            return strPageSql;
        } catch (Exception e) {
            logger.debug(" 无法构建数据库分页SQL, 原因SQLParser类实例化失败!!");
            e.printStackTrace();
            return strSQL;
        }
    }


    /**
     * 获得最后的order by语句的位置
     *
     * @param strSQL 原始sql
     * @return 最后的order by语句的起始位置，不存在时为-1
     */
    protected int getOrderByLastIndex(String strSQL) {
        // The clause must run to the end of the string and may hold only word characters, dots,
        // commas, asterisks, question marks and whitespace, optionally ending in DESC or ASC;
        // ORDER BY clauses with parentheses or quotes give -1.
        String reg2 = "\\bORDER\\s+BY\\s*+[\\w.,*?\\s]+(DESC|ASC)\\s*$|\\bORDER\\s+BY\\s+[\\w.,*?\\s]+$";

        Pattern ptOrderNo = Pattern.compile(reg2, Pattern.CASE_INSENSITIVE);
        Matcher mOrderNo = ptOrderNo.matcher(strSQL);
        int indexOrderNo = -1;
        // Each later match replaces the earlier one, so the start of the last match is kept, e.g.
        // the index of "order" in "select * from t order by a desc".
        while (mOrderNo.find()) {
            indexOrderNo = mOrderNo.start();
        }
        return indexOrderNo;
    }

    /**
     * 获得SQL语句中第一个from的位置
     *
     * @param strSQL 原始sql
     * @return 第一个from的位置，不存在时为-1
     */
    protected int getFromFirstIndex(String strSQL) {
        // The word boundaries skip names such as from_date or fromdate; with no FROM present, -1
        // is returned.
        Matcher m = FROM_WORD.matcher(strSQL);
        return m.find() ? m.start() : -1;
    }

    /** 完整的单词FROM，不匹配名称中的from */
    private static final Pattern FROM_WORD = Pattern.compile("\\bFROM\\b", Pattern.CASE_INSENSITIVE);


}
