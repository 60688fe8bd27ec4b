package com.evtetec.datasource.config;

import java.io.Serializable;

/**
 * 数据库连接配置信息接口.
 * 
 */
public interface DatabaseConnectionInfo extends Serializable {

    /**
     * 返回该配置的标识符, 标识符可以是租户的id, 或者外部IT系统的代号, 或者其他任何外部系统的可以唯一确定这个数据源的标识.
     * 该标识符应该是数据库安全的,即不包括特殊字符.
     * 
     * @return 配置的标识符
     */
    String getIdentifier();

    /**
     * 返回数据库的类型.
     * 
     * @return 数据库类型
     */
    String getDatabaseType();

    String getConnectionType();

    String getLobProcessorClass();

    int getLobBufferSize();

    String getJndiName();

    /**
     * 返回数据库驱动类.
     * 
     * @return 驱动类型
     */
    String getDriverClass();

    /**
     * 返回连接字符串.
     * 
     * @return 连接字符串
     */
    String getUrl();

    /**
     * 返回连接用户名.
     * 
     * @return 用户名
     */
    String getUserName();

    /**
     * 返回连接密码.
     * 
     * @return 密码
     */
    String getUserPassword();

    boolean isDefault();

    /**
     * 返回该连接是否是jndi连接类型.
     * 
     * @return 是否是jndi类型.
     */
    boolean isJndiConnectionType();

    int getMaxPoolSize();

    int getMinPoolSize();

    int getInitialPoolSize();

    int getMaxIdelTime();

    String getDatasourceType();

    String getConnectionProperties();
}
