/*
 * Holds one ServletContext in a static field and wraps its path and resource lookups;
 * setServletContext must run before any other method, since each getter dereferences the stored
 * context.
 */
package com.evtetec.utils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;

/**
 * 获取ServletContext常用方法封装成静态的util类
 *
 */
public class ServletContextUtil {
	private static ServletContext servletContext;
	
	public static ServletContext getServletContext() {
		return servletContext;
	}
	
	public static String getRealPath() {
		String fileDirPath = getServletContext().getRealPath("/");

		// The container returns null when it cannot map the path to a filesystem location, so the
		// root is taken from the file part of the resource URL instead.
		if (fileDirPath == null) {
			try {
				return getServletContext().getResource("/").getFile();
			} catch (MalformedURLException e) {
				return null;
			}
		}

		return fileDirPath;
	}
	
	public static String getRealPath(String path) {
		String fileDirPath = getServletContext().getRealPath(path);

		if (fileDirPath == null) {
			// Falls back to the root path with path appended exactly as given, without adding or
			// removing separators.
			return getRealPath() + path;
		}

		return fileDirPath;
	}
	
	public static URL getResource(String path) {
		try {
			return getServletContext().getResource(path);
		} catch (MalformedURLException e) {
			return null;
		}
	}
	
	public static InputStream getResourceAsStream(String path) {
		return getServletContext().getResourceAsStream(path);
	}
	
	public static void setServletContext(ServletContext servletContext) {
		ServletContextUtil.servletContext = servletContext;
	}
}
