/*
 * Builds a Druid pool that tests idle connections, with an eviction run every 5000 ms. When the
 * "dbconfig" settings hold a value for horizon.db.validationQuery, that value becomes the
 * validation query. It maps the shared config names onto Druid bean properties, and the parent
 * class then copies the values in.
 */
package com.evtetec.datasource.creator;

import com.alibaba.druid.pool.DruidDataSource;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

import javax.sql.DataSource;

public class DruidJdbcDataSourceCreator extends AbstractDataSourceCreator {

	@Override
	protected DataSource createDataSource() {
        DruidDataSource dataSource =new DruidDataSource();
        String validation = AppConfig.get("dbconfig", "horizon.db.validationQuery");
        if(StringUtil.hasValue(validation)){
            dataSource.setValidationQuery(validation);
        }
        dataSource.setTestWhileIdle(true);
        dataSource.setTimeBetweenEvictionRunsMillis(5000);
        // The parent class sets connectionProperties again through BeanUtils after this method
        // returns.
        String connectionProperties = connectionInfo.getConnectionProperties();
        if(StringUtil.hasValue(connectionProperties)){
            dataSource.setConnectionProperties(connectionProperties);
        }
        return dataSource;
	}

	@Override
	protected String getDriverClassPropName() {
		return "driverClassName";
	}

	@Override
	protected String getUrlPropName() {
		return "url";
	}

	@Override
	protected String getUsernamePropName() {
		return "username";
	}

	@Override
	protected String getPasswordPropName() {
		return "password";
	}

	@Override
	protected String getMaxPoolSize() {
		return "maxActive";
	}

	@Override
	protected String getMinPoolSize() {
		return "minIdle";
	}

	@Override
	protected String getInitialPoolSize() {
		return "initialSize";
	}

	@Override
	protected String getMaxIdelTime() {
		// The config's idle-time value is copied into Druid's maxWait property.
		return "maxWait";
	}

    @Override
    protected String getConnectionProperties() {
        return "connectionProperties";
    }

}
