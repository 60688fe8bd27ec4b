/*
 * Class loader over per-language jars that redirects a request for a locale-suffixed properties
 * file to the plain-named file inside that locale's jar. newInstance builds one shared instance
 * whose keys are the text after the first underscore of each language*.jar name. It looks in
 * WEB-INF/lib first and falls back to classpath jars holding com/evtetec/language only when that
 * folder yields no such jar. remove closes those jars and clears the shared instance so the next
 * newInstance scans again.
 */
package com.evtetec.language;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.evtetec.utils.ServletContextUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.ClassUtils;

public class Hi18nClassLoader extends URLClassLoader {

	private Map<String, JarURLConnection> connections = Maps.newLinkedHashMap();

	public Hi18nClassLoader(Map<String, URL> localUrls) {
		super(localUrls.values().toArray(new URL[localUrls.values().size()]), Hi18nClassLoader.class.getClassLoader());
		for (Map.Entry<String, URL> entry : localUrls.entrySet()) {
			try {
				// A connection is kept only so remove can close its jar; if opening fails, the key
				// is left out of connections and getResource ignores that locale.
				connections.put(entry.getKey(), (JarURLConnection) entry.getValue().openConnection());
			} catch (IOException e) {
			}
		}
	}

	private static Hi18nClassLoader loader;

	public static synchronized Hi18nClassLoader newInstance() {
		if (loader == null) {
			String basePath = ServletContextUtil.getRealPath("/WEB-INF/lib");
			File baseFile = new File(basePath);
			File[] files = baseFile.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					String pathName = pathname.getName();
					return pathName.startsWith("language") && pathName.endsWith(".jar");
				}
			});
			Map<String, URL> localUrls = Maps.newLinkedHashMap();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					String jarUrl = "jar:" + file.toURI().toString() + "!/";
					String name = file.getName();
					try {
						// language_zh_TW.jar gives the key zh_TW; a name with no underscore yields
						// its whole stem, because indexOf returns -1 and the substring starts at
						// 0.
						String key = name.substring(name.indexOf("_") + 1, name.indexOf(".jar"));
						localUrls.put(key, new URL(jarUrl));
					} catch (MalformedURLException e) {
					}
				}
			} else {// WEB-INF/lib下没有语言jar时从classpath扫描
				try {
					ClassLoader defaultClassLoader = ClassUtils.getDefaultClassLoader();
					Enumeration<URL> dirs = defaultClassLoader.getResources("com/evtetec/language");
					while (dirs.hasMoreElements()) {
						URL url = dirs.nextElement();
						String protocol = url.getProtocol();
						if ("jar".equals(protocol)) {
							// The path of a jar URL looks like
							// file:/x/language_en.jar!/com/evtetec/language, so stripping the
							// package suffix leaves the jar file's URL.
							String pathName = url.getPath().replace("!/com/evtetec/language", "");
							if (pathName.endsWith(".jar")) {
								String jarName = pathName.substring(pathName.lastIndexOf('/') + 1);
								if (jarName.startsWith("language")) {
									// 与WEB-INF/lib下的语言jar相同：第一个"_"之后为语言（可带地区）
									String key = jarName.substring(jarName.indexOf("_") + 1,
											jarName.lastIndexOf(".jar"));
									// jar协议URL的路径不含"jar:"，重新加上
									String jarUrl = "jar:" + pathName;
									jarUrl += "!/";
									localUrls.put(key, new URL(jarUrl));
								}
							}
						}
					}
				} catch (IOException e) {
				}
			}

			loader = new Hi18nClassLoader(localUrls);
		}

		return loader;
	}

	public void remove() {
		for (JarURLConnection jarURLConnection : connections.values()) {
			try {
				jarURLConnection.getJarFile().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		loader = null;
	}

	// 第一个"_"之后为语言（可带地区，如 zh_TW），与语言jar的键一致
	private Pattern pattern = Pattern.compile(".*?_(.+)\\.properties");

	@Override
	public URL getResource(String name) {
		Matcher matcher = pattern.matcher(name);
		// The reluctant prefix makes group 1 everything after the first underscore, so
		// com/evtetec/language/common_zh_TW.properties gives zh_TW and the jar entry
		// com/evtetec/language/common.properties.
		if (matcher.matches()) {
			String local = matcher.group(1);
			JarURLConnection conn = connections.get(local);
			if (conn != null) {
				try {
					URL url = new URL(
							conn.getURL().toExternalForm() + name.substring(0, name.indexOf("_")) + ".properties");
					// Opening and closing the stream checks that the entry exists; any failure
					// falls through to the normal lookup below.
					url.openStream().close();
					return url;
				} catch (Exception e) {
				}
			}
		}
		return super.getResource(name);
	}

	public List<String> getLocals() {
		// zh_CN and en always come first, followed by the jar keys in scan order; a jar key equal
		// to either of them appears twice.
		List<String> list = Lists.newArrayList("zh_CN", "en");
		list.addAll(connections.keySet());
		return list;
	}
}
