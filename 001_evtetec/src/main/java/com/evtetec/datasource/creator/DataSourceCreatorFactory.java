package com.evtetec.datasource.creator;

public enum DataSourceCreatorFactory {
	   INSTANCE;
	   
	    private DataSourceCreator dataSourceCreator;
	    

        public DataSourceCreator createDataSoure(String dataSorceType) {
            if ("druid".equalsIgnoreCase(dataSorceType)) {
                dataSourceCreator = new DruidJdbcDataSourceCreator();
            }
            else {
                dataSourceCreator = new TomcatJdbcDataSourceCreator();
            }
	        return dataSourceCreator;
	    }
	

}
