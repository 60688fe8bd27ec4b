/*
 * Database names the paging plugin accepts, as lowercase enum constants.
 */
package com.evtetec.core.common.pagehelper;

/**
 * 分页插件支持的数据库方言
 */
public enum Dialect {
	mysql, mysql8, mariadb, tidb, sqlite, oracle, hsqldb, sqlserver, sqlserver2012, db2, postgresql, highgo,
	informix, h2, gbase, gbase8s, dm, kingbase, kingbase8, oscar, upbase, gauss
}
