/*
 * Singleton that picks a pool builder by type name. Case-insensitive "druid" gives the Druid
 * builder, and any other value, including null, gives the Tomcat JDBC one.
 */
package com.evtetec.datasource.creator;

public enum DataSourceCreatorFactory {
	   INSTANCE;
	   

        public DataSourceCreator createDataSource(String dataSourceType) {
            // 每次调用创建新的实例，并发创建数据源时互不影响
            DataSourceCreator dataSourceCreator;
            if ("druid".equalsIgnoreCase(dataSourceType)) {
                dataSourceCreator = new DruidJdbcDataSourceCreator();
            }
            else {
                dataSourceCreator = new TomcatJdbcDataSourceCreator();
            }
	        return dataSourceCreator;
	    }
	

}
