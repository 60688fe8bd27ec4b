/*
 * Boots the workflow application when the servlet context starts. It resolves the project path,
 * stores the servlet context, wires the properties-file stream, then registers every
 * HorizonInitAble bean from Spring and runs the phased initializers. The licensed application
 * start is skipped only for the pageDesigner product, languages are then reloaded, and the
 * negative-sort initializers run last. On shutdown the registry destroys the initializers in
 * reverse sort order.
 */
package com.evtetec.core.listener;

import com.google.common.base.Objects;
import com.evtetec.core.common.service.SpringContextHolder;
import com.evtetec.core.context.AbstractContext;
import com.evtetec.core.init.HorizonInitAble;
import com.evtetec.core.init.HorizonInitRegiester;
import com.evtetec.language.LanguageUtil;
import com.evtetec.license.StartApplication;
import com.evtetec.profile.IStream;
import com.evtetec.profile.api.ProfileContext;
import com.evtetec.utils.HorizonProps;
import com.evtetec.utils.ServletContextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工作流系统启动加载工作监听器
 */
public class HorizonWorkflowStartupListener implements ServletContextListener {

	private Logger logger = LoggerFactory.getLogger(HorizonWorkflowStartupListener.class);

	/**
	 * ServletContextListener接口方法，Servlet上下文初始化时触发该方法。
	 * 
	 * @param servletContextEvent
	 *            ServletContextEvent
	 */
	public void contextInitialized(ServletContextEvent servletContextEvent) {
		ServletContext context = servletContextEvent.getServletContext();
		logger.info("工作流系统启动  开始");
		// 初始化路径
		String projectPath = initApplicationPath(context);
		// 设置servlet上下文
		ServletContextUtil.setServletContext(context);
		
		// 设置属性文件路径
		initProps(context);
		
		// Relies on SpringContextHolder already holding the application context when this listener
		// fires.
		Map<String,HorizonInitAble> map = SpringContextHolder.getApplicationContext().getBeansOfType(HorizonInitAble.class);
		for(Map.Entry<String, HorizonInitAble> item : map.entrySet()){
			HorizonInitRegiester.regiest(item.getValue());
		}
		HorizonInitRegiester.start();
		String product = HorizonProps.getConfig("product");
		// Objects.equal tolerates a missing product: null differs from pageDesigner, so
		// StartApplication still runs.
		if (!Objects.equal(product, "pageDesigner")) {
			StartApplication.start(product, projectPath);
		}
		LanguageUtil.reloadLanguage();
		logger.info("工作流系统启动  结束");
		HorizonInitRegiester.startAfterInit();
	}

	/**
	 * ServletContext销毁之前被调用的监听方法。
	 * 
	 * @param sce
	 */
	public void contextDestroyed(ServletContextEvent sce) {
		logger.info("工作流系统   销毁");
		HorizonInitRegiester.destroy();
	}

	/**
	 * 初始化系统路径
	 * 
	 * @param context
	 *            ServletContext
	 */
	@SuppressWarnings("deprecation")
	private String initApplicationPath(ServletContext context) {
		// Each strategy's exceptions are swallowed and the next strategy is tried while the path
		// is still null; if all three fail, null is stored as the project path.
		String webPath = null;
		/** 第一种方式 */
		try {
			webPath = getAbsolutePathByContext(context);
		} catch (Exception ex) {
			// 不做任何处理
		}
		/** 第二种方式 */
		if (webPath == null) {
			try {
				webPath = getAbsolutePathByClass();
			} catch (Exception ex) {
				// 不做任何处理
			}
		}
		/** 第三种方式 */
		if (webPath == null) {
			try {
				webPath = getAbsolutePathByResource(context);
			} catch (Exception ex) {
				// 不做任何处理
			}
		}
		logger.info("  启动中...... 设置系统工程路径");
		AbstractContext abstractContext = new AbstractContext();
		// projectPath is static, so setting it through a throwaway instance makes it visible to
		// Context.getProjectPath for every context.
		abstractContext.setProjectPath(webPath);
		return webPath;
	}

	/**
	 * 通过ServletContext获得绝对路径
	 * 
	 * @param context
	 * @return 绝对路径
	 * @throws Exception
	 */
	private String getAbsolutePathByContext(ServletContext context) throws Exception {
		// getRealPath returns null when the path cannot be translated, and the resulting
		// NullPointerException sends initApplicationPath on to the next strategy.
		String webPath = context.getRealPath("/");
		// Example: C:\app\WEB-INF\classes\ becomes C:\app/, the next line makes it C:/app/, and
		// slashReplaceAll trims it to C:/app.
		webPath = webPath.replaceAll("[\\\\\\/]WEB-INF[\\\\\\/]classes[\\\\\\/]?", "/");
		webPath = webPath.replaceAll("[\\\\\\/]+", "/");
		webPath = webPath.replaceAll("%20", " ");
		if (logger.isDebugEnabled()) {
			logger.debug(" get Absolute Path By Context = " + webPath);
		}
		return slashReplaceAll(webPath);
	}

	/**
	 * 通过类路径获得绝对路径
	 * 
	 * @return 绝对路径
	 * @throws Exception
	 */
	private String getAbsolutePathByClass() throws Exception {
		// Example: /opt/web/app/WEB-INF/classes/com/evtetec/core/listener/ loses its leading slash
		// and is cut before WEB-INF to opt/web/app/. It gets the slash back because it has no
		// drive letter and ends as /opt/web/app. A path without WEB-INF makes substring throw,
		// which moves on to the resource strategy.
		String webPath = this.getClass().getResource("").getPath().replaceAll("^\\/", "");
		webPath = webPath.substring(0, webPath.indexOf("WEB-INF"));
		webPath = webPath.replaceAll("[\\\\\\/]WEB-INF[\\\\\\/]classes[\\\\\\/]?", "/");
		webPath = webPath.replaceAll("[\\\\\\/]+", "/");
		webPath = webPath.replaceAll("%20", " ");
		if (!webPath.matches("^[a-zA-Z]:.*?$")) {
			webPath = "/" + webPath;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(" get Absolute Path By Class = " + webPath);
		}
		return slashReplaceAll(webPath);
	}

	/**
	 * 通过资源URL获得绝对路径
	 * 
	 * @param context
	 * @return 绝对路径
	 * @throws Exception
	 */
	private String getAbsolutePathByResource(ServletContext context) throws Exception {
		URL url = context.getResource("/");
		// new File throws when the resource URL is not a file URL; unlike the other strategies,
		// this result keeps a trailing separator.
		String path = new File(url.toURI()).getAbsolutePath();
		if (!path.endsWith("\\") && !path.endsWith("/")) {
			path = path + File.separator;
		}
		if (logger.isDebugEnabled()) {
			logger.debug(" get Absolute Path By Resource = " + path);
		}
		return path;
	}

	private String slashReplaceAll(String webPath) {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("windows") != -1) {
			webPath = webPath.replaceAll("[\\\\\\/]+", "/");
		}
		int iLast = webPath.lastIndexOf("/");
		int iLength = webPath.length();
		// Trims exactly one trailing slash, so a path of just / becomes empty.
		if (iLength == iLast + 1) {
			webPath = webPath.substring(0, webPath.length() - 1);
		}
		return webPath;
	}
	
	/**
	 * 初始化系统属性
	 */
	private void initProps(ServletContext servletContext){
		logger.info("  启动中...... 加载系统属性文件");
		String fileAddress = servletContext.getInitParameter("profile");
		if(fileAddress == null){
			fileAddress = "/WEB-INF/workflow-conf/properties";
		}
		final String filePath = fileAddress;
		ProfileContext.newInstance().setStreamUtil(new IStream() {
			
			@Override
			public String getRealPath(String path) {
				// A null path resolves to the properties directory itself; other paths are taken
				// relative to it.
				String temPath =  path == null ? filePath : (filePath + "/" + path);
 				return ServletContextUtil.getRealPath(temPath);
			}
			
			@Override
			public OutputStream getOutPutStream(String path) throws IOException {
				return new FileOutputStream(getRealPath(path));
			}
			
			@Override
			public InputStream getInputStream(String path) throws IOException {
				// Reads go through the servlet context resource stream, while writes go to the
				// real file path from getRealPath.
				return ServletContextUtil.getResourceAsStream(filePath + "/" + path);
			}
		}).build();
	}
}
