/*
 * Template for building a connection pool from a DatabaseConnectionInfo. Subclasses create the
 * empty pool object and name its bean properties. createDataSourceForTenant then copies the
 * driver, URL, credentials, pool sizes, idle time and connection properties into those properties
 * by reflection through Commons BeanUtils. setDatabaseConnectionInfo must be called first, because
 * both this class and the subclasses' createDataSource read connectionInfo.
 */
package com.evtetec.datasource.creator;

import com.evtetec.datasource.config.DatabaseConnectionInfo;
import com.evtetec.exception.extend.DBException;

import java.lang.reflect.InvocationTargetException;

import javax.sql.DataSource;

import org.apache.commons.beanutils.BeanUtils;

/**
 * DataSourceCreator的抽象类
 * 
 */
public abstract class AbstractDataSourceCreator implements DataSourceCreator {

    protected DatabaseConnectionInfo connectionInfo;

    @Override
    public DataSource createDataSourceForTenant() {

        // The subclass configures the pool first. The values copied below are applied afterwards,
        // so for a property set in both places, such as connectionProperties, this copy is the one
        // that remains.
        DataSource result = createDataSource();

        setProperty(result, getDriverClassPropName(), connectionInfo.getDriverClass());
        setProperty(result, getUrlPropName(), connectionInfo.getUrl());
        setProperty(result, getUsernamePropName(), connectionInfo.getUserName());
        setProperty(result, getPasswordPropName(), connectionInfo.getUserPassword());
        // The getters here return property names, not sizes. The int values are passed boxed and
        // BeanUtils converts them to the target property's type.
        setProperty(result, getInitialPoolSize(), connectionInfo.getInitialPoolSize());
        setProperty(result, getMaxPoolSize(), connectionInfo.getMaxPoolSize());
        setProperty(result, getMinPoolSize(), connectionInfo.getMinPoolSize());
        setProperty(result, getMaxIdelTime(), connectionInfo.getMaxIdelTime());
        setProperty(result, getConnectionProperties(), connectionInfo.getConnectionProperties());

        return result;
    }

    @Override
    public void setDatabaseConnectionInfo(DatabaseConnectionInfo connectionInfo) {

        this.connectionInfo = connectionInfo;
    }

    protected abstract DataSource createDataSource();

    protected abstract String getDriverClassPropName();

    protected abstract String getUrlPropName();

    protected abstract String getUsernamePropName();

    protected abstract String getPasswordPropName();

    protected abstract String getMaxPoolSize();

    protected abstract String getMinPoolSize();

    protected abstract String getInitialPoolSize();

    protected abstract String getMaxIdelTime();

    protected abstract String getConnectionProperties();

    private void setProperty(Object obj, String propName, Object propValue) {

        try {
            // Reflection failures are rethrown as the unchecked DBException, with the original as
            // the cause.
            BeanUtils.setProperty(obj, propName, propValue);
        } catch (IllegalAccessException e) {
            throw new DBException(e, "Datasource property setting failed");
        } catch (InvocationTargetException e) {
            throw new DBException(e, "Datasource property setting failed");
        }
    }

}
