/*
 * Builds a Tomcat JDBC pool that tests idle connections every 5000 ms and removes abandoned
 * connections. It applies an optional validation query from the "dbconfig" settings, then maps the
 * shared config names onto Tomcat pool bean properties for the parent class to fill.
 */
package com.evtetec.datasource.creator;

import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

import javax.sql.DataSource;

public class TomcatJdbcDataSourceCreator extends AbstractDataSourceCreator {

	@Override
	protected DataSource createDataSource() {
        org.apache.tomcat.jdbc.pool.DataSource dataSource =new org.apache.tomcat.jdbc.pool.DataSource();
        String validation = AppConfig.get("dbconfig", "horizon.db.validationQuery");
        if(StringUtil.hasValue(validation)){
            dataSource.setValidationQuery(validation);
        }
        dataSource.setTestWhileIdle(true);
        dataSource.setTimeBetweenEvictionRunsMillis(5000);
        dataSource.setRemoveAbandoned(true);
        // The config's idle time sets the abandoned-connection timeout here, and through the
        // parent class the same number also becomes maxWait.
        dataSource.setRemoveAbandonedTimeout(connectionInfo.getMaxIdelTime());
        String connectionProperties = connectionInfo.getConnectionProperties();
        if(StringUtil.hasValue(connectionProperties)){
            dataSource.setConnectionProperties(connectionProperties);
        }
        
        dataSource.setRemoveAbandonedTimeout(connectionInfo.getMaxIdelTime());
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
		// Tomcat's maxWait receives the same idle-time number that was used above as the abandoned
		// timeout.
		return "maxWait";
	}

    @Override
    protected String getConnectionProperties() {
        return "connectionProperties";
    }

}
