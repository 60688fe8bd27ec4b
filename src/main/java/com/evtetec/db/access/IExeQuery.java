package com.evtetec.db.access;

import java.util.List;
import java.util.Map;

/**
 * Query operations for one database chosen by dbIdentifier. Results use raw List and Map types, so
 * callers cast the elements themselves: getMultiMap and getPagingMap return maps, getMultiObject
 * and getPagingObject return dataObjectClass beans, and getColumnMsg and getColumnBySql map column
 * names to TableColumn values. getColumnBySql takes dbIdentifier as its last argument, not its
 * first, so keep the two string arguments in the right order when calling or implementing it. For
 * getClobContent and getBlobContent, condition is a whole clause that starts with "where", not
 * just a value. It should match one record, for example by primary key, so that the result is a
 * single row.
 */
public interface IExeQuery {

    /**
     * 获得满足条件的记录集合List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstCondition  查询条件值序列
     * @return List 返回List集合对象
     */
	List getMultiList(String dbIdentifier, String strSQL, List lstCondition);
		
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
	List getPagingList(String dbIdentifier, String strSQL, List lstConditions, int iPageNo, int iPageSize);
	
    /**
     * 获得满足条件的记录集合Map的List
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @return List 返回List集合对象
     */
	List getMultiMap(String dbIdentifier, String strSQL, List lstConditions);
			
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
	List getPagingMap(String dbIdentifier, String strSQL, List lstConditions, int iPageNo, int iPageSize);
	
    /**
     * 获得满足条件的记录集合Object的List
     *
     * @param dbIdentifier    数据库标识
     * @param strSQL          SQL语句
     * @param lstConditions   条件参数值序列
     * @param dataObjectClass Bean数据对象
     * @return 返回List集合对象
     */
	List getMultiObject(String dbIdentifier, String strSQL, List lstConditions, Class dataObjectClass);
	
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
	List getPagingObject(String dbIdentifier, String strSQL, List lstConditions, Class dataObjectClass, int iPageNo, int iPageSize);
	
    /**
     * 获得满足条件的记录集合的数目
     *
     * @param dbIdentifier  数据库标识
     * @param strSQL        SQL语句
     * @param lstConditions 条件参数值序列
     * @return 返回整型数目
     */
	int getRsCount(String dbIdentifier, String strSQL, List lstConditions);

	/**
	 * 获得当前数据库中的所有表名
	 *
	 * @param dbIdentifier the db identifier
	 * @return List<String> 表名序列
	 */
	List getTableNames(String dbIdentifier);
	
    /**
     * 获得Clob的String文本值
     *
     * @param dbIdentifier          数据库标识
     * @param tableName             表名
     * @param columnNameXlob        XLob字段名
     * @param condition             对应记录的一个条件。
     *                              例如：当条件是String的"abc", 则传入参数为："where columnname = 'abc'"。
     *                              如果是主键，where子句中包含主键信息，则保证结果集是一条记录
     * @return 返回的XLob字束码
     */
	String getClobContent(String dbIdentifier, String tableName, String columnNameXlob, String condition);
	
    /**
     * 获得Blob的二进制数据
     *
     * @param dbIdentifier          数据库标识
     * @param tableName             表名
     * @param columnNameXlob        XLob字段名
     * @param condition             对应记录的一个条件。
     *                              例如：当条件是String的"abc", 则传入参数为："where columnname = 'abc'"。
     *                              如果是主键，where子句中包含主键信息，则保证结果集是一条记录
     * @return 返回byte[]二进制数组
     */
	byte[] getBlobContent(String dbIdentifier, String tableName, String columnNameXlob, String condition);
	
	/**
	 * 获取库中某表的字段(列)信息
	 * 
	 * @param dbIdentifier 数据库标识
	 * @param tableName 表名
	 * @param isToLowerCase 返回的Map中字段名称是否需要全部转为小写
	 * @return 此表的字段（列）信息
	 * <b>如果isToLowerCase为true，key为转换为小写后的字段名称，反之为表中原字段名称。</b>
	 * <br><b>返回Map中value为TableColumn对象。</b>
	 */
	Map getColumnMsg(String dbIdentifier, String tableName, boolean isToLowerCase);
	
	/**
	 * 获取库中某语句的字段(列)信息
	 * 
	 * @param dbIdentifier 数据库标识
	 * @param sql  语句
	 * @param isToLowerCase 返回的Map中字段名称是否需要全部转为小写
	 * @return 此表的字段（列）信息
	 * <b>如果isToLowerCase为true，key为转换为小写后的字段名称，反之为表中原字段名称。</b>
	 * <br><b>返回Map中value为TableColumn对象。</b>
	 */
	Map getColumnBySql(String sql ,boolean isToLowerCase,String dbIdentifier);
	
}
