/*
 * Runs once at application startup to prepare the workflow platform's paths and database
 * connections. It resolves the web root directory and stores it as the project path. It then loads
 * the profile properties and copies the dbconfig values into the shared connection-info bean. The
 * same values go into the default pooled data source, which is registered in the dynamic data
 * source. Only then do the deferred init hooks run, so the order in run and setBeanFromProperties
 * must be kept.
 */
package com.evtetec.boot.web;

import com.alibaba.druid.pool.DruidDataSource;
import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.core.context.AbstractContext;
import com.evtetec.datasource.DynamicDataSource;
import com.evtetec.core.init.HorizonInitRegiester;
import com.evtetec.datasource.config.impl.DatabaseConnectionInfoImpl;
import com.evtetec.db.xconnection.provider.ConnectionProviderFactory;
import com.evtetec.profile.AppConfig;
import com.evtetec.profile.api.ProfileContext;
import com.evtetec.utils.ServletContextUtil;

import java.io.File;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(value=1)
public class HorizonWorkflowStartup implements CommandLineRunner {
	private Logger logger = LoggerFactory.getLogger(HorizonWorkflowStartup.class);
	/**
	 * Read from appEnvironment.jarPropReadonly and passed unchanged to
	 * ProfileContext.buildResources when the properties are loaded.
	 */
	@Value("${appEnvironment.jarPropReadonly}")
	private boolean jarPropReadonly;

	public void run(String... strings) {
		ServletContext servletContext = ServletContextUtil.getServletContext();
		logger.info("contextpath:" + servletContext.getContextPath());
		// The project path is set before the properties are loaded.
		initApplicationPath(servletContext);
		// 读取系统属性文件
		initProps();
	}


	/**
	 * 设置全局工程路径
	 * 
	 * @param context
	 */
	private void initApplicationPath(ServletContext context) {
		String webPath = null;
		// Any failure here, such as getResource returning null, is swallowed, so webPath stays
		// null and null is stored as the project path.
		try {
			webPath = getAbsolutePathByResource(context);
		} catch (Exception e) {
		}
		logger.info("  设置系统工程路径");
		AbstractContext abstractContext = new AbstractContext();
		abstractContext.setProjectPath(webPath);
	}

	/**
	 * 通过资源获取绝对路径
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	private String getAbsolutePathByResource(ServletContext context)
			throws Exception {
		URL url = context.getResource("/");
		// Converting through toURI decodes escaped characters such as %20 before the absolute path
		// is taken.
		String path = new File(url.toURI()).getAbsolutePath();
		// Makes sure the path ends with a separator, so /opt/app/webapp becomes /opt/app/webapp/
		// while C:\app\ is left as it is.
		if (!(path.endsWith("\\") || path.endsWith("/"))) {
			path = path + File.separator;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(" get Absolute Path By Resource = " + path);
		}
		return path;
	}

	private void initProps() {
		logger.info(" 加载系统属性文件");
		// This must run before setBeanFromProperties, which reads the dbconfig profile these
		// resources provide.
		ProfileContext.newInstance().buildResources(jarPropReadonly);
		setBeanFromProperties();
	}

	private void setBeanFromProperties(){
		DatabaseConnectionInfoImpl connectionInfo = (DatabaseConnectionInfoImpl) SpringContextHolder.getBean("systemConnectionInfo");
		Properties properties = AppConfig.getProfile("dbconfig");
		connectionInfo.setIdentifier(properties.getProperty("horizon.identifier"));
		connectionInfo.setDatabaseType(properties.getProperty("horizon.databaseType"));
		connectionInfo.setConnectionType(properties.getProperty("horizon.connectionType"));
		connectionInfo.setLobProcessorClass(properties.getProperty("horizon.lobProcessorClass"));
		// Integer.parseInt throws if the key is missing or not numeric, which stops every later
		// startup step, including the init hooks.
		connectionInfo.setLobBufferSize(Integer.parseInt(properties.getProperty("horizon.lobBufferSize")));
		connectionInfo.setJndiName(properties.getProperty("horizon.jndiName"));
		connectionInfo.setIsDefault(Boolean.parseBoolean(properties.getProperty("horizon.isDefault")));
		connectionInfo.setDriverClass(properties.getProperty("horizon.db.driverClass"));
		connectionInfo.setUrl(properties.getProperty("horizon.db.jdbcUrl"));
		connectionInfo.setUserName(properties.getProperty("horizon.db.username"));
		connectionInfo.setUserPassword(properties.getProperty("horizon.db.password"));
		connectionInfo.setMaxPoolSize(Integer.parseInt(properties.getProperty("horizon.db.maxPoolSize")));
		connectionInfo.setMinPoolSize(Integer.parseInt(properties.getProperty("horizon.db.minPoolSize")));
		connectionInfo.setInitialPoolSize(Integer.parseInt(properties.getProperty("horizon.db.initialPoolSize")));
		connectionInfo.setMaxIdelTime(Integer.parseInt(properties.getProperty("horizon.db.maxIdelTime")));
		ConnectionProviderFactory.getInstance().setDatabaseConnectionInfo(connectionInfo);
		// The type is read back from the bean's own state, since no setter above assigns it.
		String datasourceType = connectionInfo.getDatasourceType();
		DynamicDataSource dynamicDataSource = (DynamicDataSource) SpringContextHolder.getBean("horizonDynamicDatasource");
		Map<String, Object> map = Maps.newHashMap();
		// Only a case-insensitive match on druid takes this branch; any other value treats
		// defaultDataSource as a Tomcat JDBC pool.
		if(Objects.equal(datasourceType.toLowerCase(),"druid")){
			DruidDataSource druidDataSource = (DruidDataSource) SpringContextHolder.getBean("defaultDataSource");
			druidDataSource.setDriverClassName(properties.getProperty("horizon.db.driverClass"));
			druidDataSource.setUrl(properties.getProperty("horizon.db.jdbcUrl"));
			druidDataSource.setUsername(properties.getProperty("horizon.db.username"));
			druidDataSource.setPassword(properties.getProperty("horizon.db.password"));
			// The map gets exactly one entry, keyed by horizon.identifier, which points at the
			// reconfigured defaultDataSource bean.
			map.put(properties.getProperty("horizon.identifier"),druidDataSource);
		}else {
			DataSource tomcatDataSource = (DataSource) SpringContextHolder.getBean("defaultDataSource");
			tomcatDataSource.setDriverClassName(properties.getProperty("horizon.db.driverClass"));
			tomcatDataSource.setUrl(properties.getProperty("horizon.db.jdbcUrl"));
			tomcatDataSource.setUsername(properties.getProperty("horizon.db.username"));
			tomcatDataSource.setPassword(properties.getProperty("horizon.db.password"));
			map.put(properties.getProperty("horizon.identifier"), tomcatDataSource);
		}
		// This call hands the dynamic data source the single-entry map built above.
		dynamicDataSource.setTargetDataSources(map);
		// 数据源在此处才配置，监听器启动时跳过的初始化在此执行
		HorizonInitRegiester.startAfterDataSource();
		HorizonInitRegiester.startAfterInit();
	}
}
