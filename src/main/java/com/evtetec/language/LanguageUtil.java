/*
 * Builds the map from group name to properties basename that Hi18nContext relies on, then installs
 * it. getLanguageProperties visits every classpath location of the language package, recursing
 * through directories or reading the entries of matching jars. reloadLanguage passes the resulting
 * basenames and map to the shared Hi18nContext.
 */
package com.evtetec.language;

import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LanguageUtil {

	private static final Logger logger = LoggerFactory.getLogger(LanguageUtil.class);

	private LanguageUtil() {
	}

	/**
	 * 初始化语言文件
	 */
	public static void reloadLanguage() {
		try {
			Map<String, String> nameReplace = getLanguageProperties("com/evtetec/language");
			Collection<String> names = nameReplace.values();
			// reload must come first because it replaces the message source, which would drop any
			// basenames set earlier; the scanned map then replaces the path cache.
			Hi18nContext.newInstance().reload();
			Hi18nContext.newInstance().setBaseNames(names.toArray(new String[names.size()]));
			Hi18nContext.newInstance().setSortNames(nameReplace);
			logger.info("国际化语言文件初始化成功");
		} catch (IOException e1) {
			logger.error("国际化语言文件初始化失败:" + e1.getMessage());
		}
	}

	private static final String PROPERTIES = ".properties";

	/**
	 * 获取语言文件列表
	 */ 
	public static Map<String, String> getLanguageProperties(String packageDirName) throws IOException {
		Map<String, String> nameReplace = Maps.newHashMap();
		boolean recursive = true;
		Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirName);
		while (dirs.hasMoreElements()) {
			URL url = dirs.nextElement();
			String protocol = url.getProtocol();
			if ("file".equals(protocol)) {
				logger.debug("file类型的扫描:" + url);
				// Decoding turns escapes such as %20 in the URL path back into a usable file path.
				String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
				findAndAddPropertiesInPackageByFile(packageDirName, filePath, recursive, nameReplace);
			} else if ("jar".equals(protocol)) {
				logger.debug("jar类型的扫描:" + url);
				JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
				// Only jars whose path contains horizon-language are read; other jars holding this
				// package add nothing to the map.
				if (jar.getName().contains("horizon-language")) {
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						JarEntry entry = entries.nextElement();
						String fileName = entry.getName();
						String prefix = "com/evtetec/language";
						String en_prefix = "com/evtetec/language/en";
						if (fileName.endsWith(PROPERTIES)) {
							// Files outside en/ are keyed by their bare name and files under en/
							// by their name plus _en, e.g.
							// com/evtetec/language/en/common.properties gives common_en mapped to
							// com/evtetec/language/en/common; a repeated key overwrites the
							// earlier entry.
							if (fileName.startsWith(prefix) && !fileName.startsWith(en_prefix)) {
								String baseName = fileName.substring(0, fileName.indexOf(PROPERTIES));
								String key = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.indexOf(PROPERTIES));

								nameReplace.put(key, baseName);
							} else if (fileName.startsWith(en_prefix)) {
								String baseName = fileName.substring(0, fileName.indexOf(PROPERTIES));
								String key = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.indexOf(PROPERTIES)) + "_en";

								nameReplace.put(key, baseName);
							}
						}
					}
				}
			}
		}
		return nameReplace;
	}

	/**
	 * 
	 * @param packageName 扫描的包路径例如:com/evtetec/language
	 * @param packagePath 包所在的文件系统目录
	 * @param recursive 是否递归
	 * @param nameReplace 文件名到basename的映射,扫描结果写入其中
	 */
	public static void findAndAddPropertiesInPackageByFile(final String packageName, String packagePath,
			final boolean recursive, Map<String, String> nameReplace) {
		File dir = new File(packagePath);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] dirfiles = dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Directories pass the filter only when recursive is set; any other file must end
				// in .properties.
				return (recursive && file.isDirectory()) || (file.getName().endsWith(PROPERTIES));
			}
		});
		for (File file : dirfiles) {
			if (file.isDirectory()) {
				// The package path grows by one folder per level, so files found under language/en
				// get the same _en keys as the jar scan.
				findAndAddPropertiesInPackageByFile(packageName + "/" + file.getName(), file.getAbsolutePath(),
						recursive, nameReplace);
			} else {
				String fileName = file.getName();
				fileName = fileName.substring(0, fileName.indexOf(PROPERTIES));
				// 英文语言文件以 "_en" 区分，与 jar 包方式一致
				nameReplace.put(packageName.startsWith("com/evtetec/language/en") ? fileName + "_en" : fileName, packageName + "/" + fileName);
			}
		}
	}
}
