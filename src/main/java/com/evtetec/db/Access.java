/*
 * Static facade for SQL work: each public method either fills in a database identifier and
 * forwards to a fuller overload, or hands the call to one of five operator objects installed by
 * the static block. When no identifier is given, getDefDbIdentifier uses the value from
 * setDatabaseIdentifier and falls back to DBConfigInfoHelper's default when that is null or empty.
 * Because that value and the operators are static, setting either changes behaviour for every
 * caller in the JVM. The single-row helpers run the matching multi-row query and keep only its
 * first element.
 */
package com.evtetec.db;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.evtetec.db.access.IExeQuery;
import com.evtetec.db.access.IExeQueryForUpdate;
import com.evtetec.db.access.IExeUpdate;
import com.evtetec.db.access.IExeUpdateForQuery;
import com.evtetec.db.access.IObject2Database;
import com.evtetec.db.access.def.ExeQuery;
import com.evtetec.db.access.def.ExeQueryForUpdate;
import com.evtetec.db.access.def.ExeUpdate;
import com.evtetec.db.access.def.ExeUpdateForQuery;
import com.evtetec.db.access.def.Object2Database;
import com.evtetec.db.module.Pages;
import com.evtetec.exception.HorizonException;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The manager provides common basic data access operations,such as the
 * operation provided by insert,update,delete,select,etc.
 */
public class Access {
    /**
     * UUID回话关键字生成器
     */
    private static UUIDGenerator uuidGenerator = new UUIDGenerator();

    /**
     * database identifier
     */
    private static String DatabaseIdentifier;

    /**
     * Serves most read paths: lists, maps, objects, paging, counts, LOB reads and table metadata.
     * getPrimaryKeys instead opens its connection through ExeQuery's static helper.
     */
    private static IExeQuery exeQuery;

    /**
     * Serves every write path here, including CLOB and BLOB updates.
     */
    private static IExeUpdate exeUpdate;

    private static IObject2Database object2Database;
    /**
     * This and the next operator are used only by getMultiObjectForUpdate and
     * executeMultiUpdateForQuery.
     */
    private static IExeUpdateForQuery exeUpdateForQuery;
    private static IExeQueryForUpdate exeQueryForUpdate;

    static {
        // Each call binds by argument type to its own setDBOperator overload, so the order of
        // these lines does not matter; all five fields are set before any static method of the
        // class can run.
        setDBOperator(new ExeQuery());
        setDBOperator(new ExeUpdate());
        setDBOperator(new Object2Database());
        setDBOperator(new ExeQueryForUpdate());
        setDBOperator(new ExeUpdateForQuery());
    }


    /**
     * Delegates to toString of the single generator created at class load.
     */
    public static String getUUID() {
        return uuidGenerator.toString();
    }

    /**
     * The default identifier is resolved on each call, not at class load, so a later
     * setDatabaseIdentifier changes which database this writes to.
     */
    public static boolean executeUpdate(Map<String, ? extends Collection<?>> mapSqlParameters) {
        return executeUpdate(mapSqlParameters, getDefDbIdentifier());
    }


    public static boolean executeUpdate(Map<String, ? extends Collection<?>> mapSqlParameters,
                                        String dbIdentifier) {
        return exeUpdate.executeUpdate(dbIdentifier, mapSqlParameters);
    }


    public static boolean executeUpdate(String sql, List lstParameters) {
        return executeUpdate(sql, lstParameters, getDefDbIdentifier());
    }


    public static boolean executeUpdate(String sql, List lstParameters, String dbIdentifier) {
        return exeUpdate.executeUpdate(dbIdentifier, sql, lstParameters);
    }


    public static boolean executeMultiUpdate(Map<String, ? extends Collection<?>> mapSqlParameters) {
        return executeMultiUpdate(mapSqlParameters, getDefDbIdentifier());
    }


    public static boolean executeMultiUpdate(Map<String, ? extends Collection<?>> mapSqlParameters,
                                             String dbIdentifier) {
        return exeUpdate.executeMultiUpdate(dbIdentifier, mapSqlParameters);
    }


    public static boolean saveClob(String tableName, String columnName, List lstParameters) {
        return saveClob(tableName, columnName, lstParameters, getDefDbIdentifier());
    }


    public static boolean saveClob(String tableName, String columnName, List lstParameters,
                                   String dbIdentifier) {
        // saveClob maps onto the operator's updateClob, with the identifier moved to the front of
        // the argument list.
        return exeUpdate.updateClob(dbIdentifier, tableName, columnName, lstParameters);
    }


    public static boolean updateBlob(String tableName, String columnName, InputStream inputStream,
                                     String idValue) {
        String dbIdentifier = getDefDbIdentifier();
        return updateBlob(tableName, columnName, inputStream, idValue, dbIdentifier);
    }


    public static boolean updateBlob(String tableName, String columnName, InputStream inputStream,
                                     String idValue, String dbIdentifier) {
        return exeUpdate.updateBlob(dbIdentifier, tableName, columnName, inputStream, idValue);
    }


    public static boolean saveObjectData(Map<String, ? extends Object> mapTableNameAndDataObjects) {
        return saveObjectData(mapTableNameAndDataObjects, getDefDbIdentifier());
    }


    public static boolean saveObjectData(Map<String, ? extends Object> mapTableNameAndDataObjects,
                                         String dbIdentifier) {
        return object2Database.saveObjectData(dbIdentifier, mapTableNameAndDataObjects);
    }


    public static List getSingleList(String sql, List lstConditions) {
        return getSingleList(sql, lstConditions, getDefDbIdentifier());
    }


    /**
     * The first row from getMultiList is itself a List, which is returned; the outer list is then
     * cleared, dropping references to the other rows. For rows [[1,"a"],[2,"b"]] the result is
     * [1,"a"]. A null or empty result gives a new empty list rather than null.
     */
    public static List getSingleList(String sql, List lstConditions, String dbIdentifier) {
        List mutList = getMultiList(sql, lstConditions, dbIdentifier);
        List sigList = null;
        if ((mutList != null) && !mutList.isEmpty()) {
            sigList = (List) mutList.get(0);
            mutList.clear();
        } else {
            sigList = new ArrayList(0);
        }
        return sigList;
    }


    public static List getMultiList(String sql, List lstConditions) {
        return getMultiList(sql, lstConditions, getDefDbIdentifier());
    }


    public static List getMultiList(String sql, List lstConditions, String dbIdentifier) {
        return exeQuery.getMultiList(dbIdentifier, sql, lstConditions);
    }


    public static List getPagingList(String sql, List lstConditions, Pages pages) {
        // The Pages overloads only read page number and page size from the object, so pages must
        // not be null.
        return getPagingList(sql, lstConditions, pages.getPage(),
                pages.getPageSize());
    }


    public static List getPagingList(String sql, List lstConditions, Pages pages,
                                     String dbIdentifier) {
        return getPagingList(sql, lstConditions, pages.getPage(),
                pages.getPageSize(), dbIdentifier);
    }


    public static List getPagingList(String sql, List lstConditions, int iPageNum,
                                     int iPageSize) {
        return getPagingList(sql, lstConditions, iPageNum, iPageSize,
                getDefDbIdentifier());
    }


    public static List getPagingList(String sql, List lstConditions, int iPageNum,
                                     int iPageSize, String dbIdentifier) {
        // Page number and page size pass through unchanged, number before size, with no range
        // check at this level.
        return exeQuery.getPagingList(dbIdentifier, sql, lstConditions, iPageNum,
                iPageSize);
    }


    public static Map getSingleMap(String sql, List lstConditions) {
        return getSingleMap(sql, lstConditions, getDefDbIdentifier());
    }


    /**
     * Unlike getSingleList, no rows gives null here, so callers must check for it.
     */
    public static Map getSingleMap(String sql, List lstConditions, String dbIdentifier) {
        List mutList = getMultiMap(sql, lstConditions, dbIdentifier);
        Map sigMap = null;
        if ((mutList != null) && !mutList.isEmpty()) {
            sigMap = (Map) mutList.get(0);
            mutList.clear();
        }
        return sigMap;
    }


    public static List getMultiMap(String sql, List lstConditions) {
        return getMultiMap(sql, lstConditions, getDefDbIdentifier());
    }


    public static List getMultiMap(String sql, List lstConditions, String dbIdentifier) {
        return exeQuery.getMultiMap(dbIdentifier, sql, lstConditions);
    }


    public static List getPagingMap(String sql, List lstConditions, Pages pages) {
        return getPagingMap(sql, lstConditions, pages.getPage(),
                pages.getPageSize());
    }


    public static List getPagingMap(String sql, List lstConditions, Pages pages,
                                    String dbIdentifier) {
        return getPagingMap(sql, lstConditions, pages.getPage(),
                pages.getPageSize(), dbIdentifier);
    }


    public static List getPagingMap(String sql, List lstConditions, int iPageNum,
                                    int iPageSize) {
        return getPagingMap(sql, lstConditions, iPageNum, iPageSize,
                getDefDbIdentifier());
    }

    public static List getPagingMap(String sql, List lstConditions, int iPageNum,
                                    int iPageSize, String dbIdentifier) {
        return exeQuery.getPagingMap(dbIdentifier, sql, lstConditions, iPageNum,
                iPageSize);
    }


    public static <T> T getSingleObject(String sql, List<? extends Object> lstConditions,
                                        Class<T> dataObjectClass) {
        return getSingleObject(sql, lstConditions, dataObjectClass, getDefDbIdentifier());
    }


    public static <T> T getSingleObject(String sql, List<? extends Object> lstConditions,
                                        Class<T> dataObjectClass, String dbIdentifier) {
        List<T> mutList = getMultiObject(sql, lstConditions, dataObjectClass, dbIdentifier);
        T t = null;
        // As with getSingleMap, null is returned when no row matches.
        if ((mutList != null) && !mutList.isEmpty()) {
            t = mutList.get(0);
            mutList.clear();
        }
        return t;
    }


    public static <T> List<T> getMultiObject(String sql, List<? extends Object> lstConditions,
                                             Class<T> dataObjectClass) {
        return getMultiObject(sql, lstConditions, dataObjectClass, getDefDbIdentifier());
    }


    public static <T> List<T> getMultiObject(String sql, List<? extends Object> lstConditions,
                                             Class<T> dataObjectClass, String dbIdentifier) {
        return exeQuery.getMultiObject(dbIdentifier, sql, lstConditions,
                dataObjectClass);
    }


    public static List getPagingObject(String sql, List lstConditions, Pages pages,
                                       Class dataObjectClass) {
        return getPagingObject(sql, lstConditions, pages.getPage(),
                pages.getPageSize(), dataObjectClass);
    }


    public static List getPagingObject(String sql, List lstConditions, Pages pages,
                                       Class dataObjectClass, String dbIdentifier) {
        return getPagingObject(sql, lstConditions, pages.getPage(),
                pages.getPageSize(), dataObjectClass, dbIdentifier);
    }


    public static List getPagingObject(String sql, List lstConditions, int iPageNum,
                                       int iPageSize, Class dataObjectClass) {
        return getPagingObject(sql, lstConditions, iPageNum, iPageSize,
                dataObjectClass, getDefDbIdentifier());
    }


    public static List getPagingObject(String sql, List lstConditions, int iPageNum,
                                       int iPageSize, Class dataObjectClass, String dbIdentifier) {
        // The operator takes the class before the paging numbers, the reverse of this method's own
        // order.
        return exeQuery.getPagingObject(dbIdentifier, sql, lstConditions,
                dataObjectClass, iPageNum, iPageSize);
    }


    public static int getRsCount(String sql, List lstConditions) {
        return getRsCount(sql, lstConditions, getDefDbIdentifier());
    }


    public static int getRsCount(String sql, List lstConditions, String dbIdentifier) {
        return exeQuery.getRsCount(dbIdentifier, sql, lstConditions);
    }


    /**
     * Calls the operator directly instead of the four-argument overload; the effect is the same.
     */
    public static String getClobContent(String tableName, String fieldName, String condition) {
        String dbIdentifier = getDefDbIdentifier();
        return exeQuery.getClobContent(dbIdentifier, tableName, fieldName, condition);
    }


    public static String getClobContent(String tableName, String fieldName, String condition,
                                        String dbIdentifier) {
        return exeQuery.getClobContent(dbIdentifier, tableName, fieldName, condition);
    }


    public static String getBlobContent(String tableName, String fieldName, String condition) {
        String dbIdentifier = getDefDbIdentifier();
        return getBlobContent(tableName, fieldName, condition, dbIdentifier);
    }


    public static String getBlobContent(String tableName, String fieldName, String condition,
                                        String dbIdentifier) {
        // A null byte array becomes an empty string. new String(byte[]) decodes with the JVM's
        // default charset, so text stored in one encoding can read back differently on a JVM whose
        // default is another.
        byte[] blobContent = getBlobContentBytes(tableName, fieldName, condition, dbIdentifier);
        if (blobContent == null) return "";
        return new String(blobContent);
    }


    public static byte[] getBlobContentBytes(String tableName, String fieldName, String condition) {
        String dbIdentifier = getDefDbIdentifier();
        return getBlobContentBytes(tableName, fieldName, condition, dbIdentifier);
    }


    public static byte[] getBlobContentBytes(String tableName, String fieldName,
                                             String condition, String dbIdentifier) {
        return exeQuery.getBlobContent(dbIdentifier, tableName, fieldName, condition);
    }


    public static Map getTableColumnMsg(String tableName) {
        // Column names are lower-cased by default.
        return getTableColumnMsg(tableName, true);
    }


    public static Map getTableColumnMsg(String tableName, boolean isToLowerCase) {
        return getTableColumnMsg(tableName, isToLowerCase, getDefDbIdentifier());
    }


    public static Map getTableColumnMsg(String tableName, boolean isToLowerCase,
                                        String dbIdentifier) {
        return exeQuery.getColumnMsg(dbIdentifier, tableName, isToLowerCase);
    }


    public static Map getColumnBySql(String sql, boolean isToLowerCase, String dbIdentifier) {
        // This overload has no default-identifier form, and the operator receives sql and the case
        // flag before the identifier, unlike the other exeQuery calls.
        return exeQuery.getColumnBySql(sql, isToLowerCase, dbIdentifier);
    }


    public static List getTableNames() {
        return getTableNames(getDefDbIdentifier());
    }


    public static List getTableNamesUpperCase() {
        // Returns an upper-cased copy; a null or empty table list yields an empty list, never
        // null. toUpperCase uses the default locale, which can change how some letters convert.
        List result = Lists.newArrayList();
        List<String> list = getTableNames(getDefDbIdentifier());
        if (list != null && !list.isEmpty()) {
            for (String table : list) {
                result.add(table.toUpperCase());
            }
        }
        return result;
    }


    public static List getTableNames(String dbIdentifier) {
        return exeQuery.getTableNames(dbIdentifier);
    }


    public static List getTableNamesUpperCase(String dbIdentifier) {
        // Same conversion as the no-argument form, for the given identifier.
        List result = Lists.newArrayList();
        List<String> list = getTableNames(dbIdentifier);
        if (list != null && !list.isEmpty()) {
            for (String table : list) {
                result.add(table.toUpperCase());
            }
        }
        return result;
    }


    private static String getDefDbIdentifier() {
        String dbIdentifier = DatabaseIdentifier;
        // Both null and the empty string count as unset; the fallback is looked up again on every
        // call, not cached.
        if (dbIdentifier == null || dbIdentifier.length() == 0) {
            dbIdentifier = DBConfigInfoHelper.getDefaultDatabaseIdentifier();
        }
        return dbIdentifier;
    }


    /**
     * Static and shared by all threads; passing null or "" restores the fallback to the configured
     * default.
     */
    public static void setDatabaseIdentifier(String identifier) {
        DatabaseIdentifier = identifier;
    }


    /**
     * Package-private overloads let same-package code swap an operator after class load, replacing
     * it for every later call in the JVM.
     */
    static void setDBOperator(IExeQuery exeQuery) {
        Access.exeQuery = exeQuery;
    }


    static void setDBOperator(IExeUpdate exeUpdate) {
        Access.exeUpdate = exeUpdate;
    }


    static void setDBOperator(IObject2Database object2Database) {
        Access.object2Database = object2Database;
    }

    static void setDBOperator(IExeQueryForUpdate exeQueryForUpdate) {
        Access.exeQueryForUpdate = exeQueryForUpdate;
    }

    static void setDBOperator(IExeUpdateForQuery exeUpdateForQuery) {
        Access.exeUpdateForQuery = exeUpdateForQuery;
    }

    /**
     * Unlike getMultiObject this returns a Map, taken straight from the for-update operator.
     */
    public static Map getMultiObjectForUpdate(String sql, List lstConditions, Class dataObjectClass, String dbIdentifier) {
        return exeQueryForUpdate.getMultiObject(dbIdentifier, sql, lstConditions,
                dataObjectClass);
    }

    /**
     * The caller supplies the Connection and the auto-commit flag; the LinkedHashMap type fixes
     * iteration order to insertion order.
     */
    public static boolean executeMultiUpdateForQuery(LinkedHashMap mapSqlParameters, String dbIdentifier, Connection conn, boolean autoComm) {
        return exeUpdateForQuery.executeMultiUpdateForQuery(dbIdentifier, mapSqlParameters, conn, autoComm);
    }

    public static List<String> getPrimaryKeys(String dbIdentifier, String tableName) {
        // The connection is taken before the try, so the finally block releases it even when
        // reading metadata fails.
        Connection connection = ExeQuery.getConnection(dbIdentifier);
        // A set collapses duplicate column names, for example from same-named tables in different
        // schemas; the returned list follows hash order, not key sequence.
        Set<String> primaryKeySets = Sets.newHashSet();
        ResultSet primaryKeys = null;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // Null catalog and schema mean neither narrows the search in JDBC, and the table name
            // must match as the database stores it, so case can matter depending on the driver.
            primaryKeys = metaData.getPrimaryKeys(null, null, tableName);
            while (primaryKeys.next()) {
                String column_name = primaryKeys.getString("COLUMN_NAME");
                primaryKeySets.add(column_name);
            }
            return Lists.newArrayList(primaryKeySets);
        } catch (SQLException e) {
            // The SQLException is rethrown as HorizonException carrying only its message.
            throw new HorizonException(e.getMessage());
        } finally {
            // Runs on success and failure alike; null is passed for the statement because the
            // metadata call uses none.
            ExeQuery.releaseDbResource(connection, null, primaryKeys);
        }
    }

    public static List<String> getPrimaryKeys(String tableName) {
        // Resolves the default identifier, then uses the same metadata lookup as the two-argument
        // form.
        return getPrimaryKeys(getDefDbIdentifier(), tableName);
    }
}
