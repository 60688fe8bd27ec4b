/*
 * Resolves a language group name to a classpath basename and reads its texts through
 * Hi18nMessageSource in the default locale from localeVal. getRealPath checks the sortNames cache,
 * which LanguageUtil.reloadLanguage replaces with a scanned map, and otherwise searches the
 * classpath and caches what it finds. English mode, selected when localeVal is en, uses keys
 * ending in _en and files under the en/ subfolder. reload discards the message source, so
 * setBaseNames must follow it before getVal(key) can find anything.
 */
package com.evtetec.language;

import com.google.common.collect.Maps;
import com.evtetec.profile.AppConfig;
import com.evtetec.utils.StringUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * HZ国际化的上下文
 * 
 */
public class Hi18nContext {
	private static final Logger logger = LoggerFactory.getLogger(Hi18nContext.class);
	private Hi18nMessageSource hzResourceBundle = new Hi18nMessageSource();
	private ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
	/**
	 * 分组名到资源文件路径的缓存
	 */
	private Map<String, String> sortNames = Maps.newConcurrentMap();

	private static class SingletonHolder {
		static volatile Hi18nContext instance = new Hi18nContext();
	}

	public static Hi18nContext newInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * 根据分组名称获取该语言分组的所有文字,匹配不到时返回空Map,分组名是properties文件的名称
	 *              
	 * @param groupName
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> getLanguage(String groupName) {
		String realGroup = getRealPath(groupName);
		// getRealPath by itself never returns an empty path, so this fallback applies only when a
		// cached value is empty.
		if (!StringUtil.hasValue(realGroup)) {
			boolean isEnglish = "en".equalsIgnoreCase(getDefLocaleKey());
			String filePath = isEnglish ? FILE_PATH + "en/" : FILE_PATH;
			realGroup = filePath + groupName;
		}
		Map map = new HashMap();
		ResourceBundle rbmessage = hzResourceBundle.getResourceBundle(realGroup, getDefLocale());
		if (rbmessage != null) {
			Enumeration keys = rbmessage.getKeys();
			while (keys.hasMoreElements()) {
				String keyTemp = (String) keys.nextElement();
				try {
					map.put(keyTemp, rbmessage.getString(keyTemp));
				} catch (Exception e) {
					map.put(keyTemp, "");
				}
			}
		}
		return map;
	}

	/**
	 * 根据分组取值,匹配不到时返回空字符串
	 *              
	 * @param groupName　分组名称
	 * @param key 　文字key
	 * @return
	 */
	public String getVal(String groupName, String key) {
		String realGroup = getRealPath(groupName);
		if (!StringUtil.hasValue(realGroup)) {
			String filePath = "en".equalsIgnoreCase(getDefLocaleKey()) ? FILE_PATH + "en/" : FILE_PATH;
			realGroup = filePath + groupName;
		}
		ResourceBundle rbmessage = hzResourceBundle.getResourceBundle(realGroup, getDefLocale());
		if (rbmessage != null) {
			try {
				return rbmessage.getString(key);
			} catch (Exception e) {
				return "";
			}
		}
		return "";
	}

	/**根据文字key获取文字内容,匹配不到时返回空字符串
	 * @param key
	 * @return
	 */
	public String getVal(String key) {
		try {
			// Searches every basename set through setBaseNames, in order, and returns the first
			// match for the key.
			return hzResourceBundle.getMessage(key, null, getDefLocale());
		} catch (NoSuchMessageException e) {
			return "";
		}
	}

	/**获取语言池
	 * @return
	 */
	public List<Locale> getLocaleList() {
		List<Locale> languagePool = new ArrayList<Locale>();
		// 动态扫描多语言jar包
		List<String> localeList = Hi18nClassLoader.newInstance().getLocals();
		for (String localeString : localeList) {
			Locale locale = null;
			if (localeString.contains("_")) {
				String[] split = localeString.split("_");
				locale = new Locale(split[0], split[1]);
			} else {
				locale = new Locale(localeString);
			}
			languagePool.add(locale);
		}

		return languagePool;
	}

	/**
	 * 重新装载
	 */
	public void reload() {
		hzResourceBundle = new Hi18nMessageSource();
	}

	/**
	 * 设置语言文件的basename
	 * 
	 * @param baseNames 文件名
	 */
	public void setBaseNames(String... baseNames) {
		hzResourceBundle.setBasenames(baseNames);
	}

	/**获取默认语种的locale对象
	 * @return 
	 */
	public Locale getDefLocale() {
		String localeString = getDefLocaleKey();
		Locale locale = null;
		// localeVal zh_CN gives new Locale("zh", "CN") and en gives new Locale("en"); any part
		// after a second underscore is dropped.
		if (localeString.contains("_")) {
			String[] split = localeString.split("_");
			locale = new Locale(split[0], split[1]);
		} else {
			locale = new Locale(localeString);
		}
		return locale;
	}

	/**
	 * 获取默认语种的标识字符串
	 * @return
	 */
	public String getDefLocaleKey() {
		return AppConfig.get("horizon", "localeVal");
	}

	public void setSortNames(Map<String, String> nameReplace) {
		this.sortNames = nameReplace;
	}
	
	/**
	 * 查找分组对应的资源文件路径,结果写入缓存
	 */
	private String getRealPath(String groupName) {
		boolean isEnglish = "en".equalsIgnoreCase(getDefLocaleKey());
		// These cache keys match the ones LanguageUtil writes: common in Chinese mode and
		// common_en in English mode.
		String key = isEnglish ? groupName + "_en" : groupName;
		if (sortNames.containsKey(key)) {
			return sortNames.get(key);
		}
		String filePath = isEnglish ? FILE_PATH + "en/" : FILE_PATH;
		try {
			Resource[] resources = resolver
					.getResources("classpath*:" + filePath + "**/" + groupName + ".properties");
			if (resources.length <= 0) {
				sortNames.put(key, filePath + groupName);
			} else {
				for (Resource resource : resources) {
					String url = resource.getURL().toString();
					if ((!isEnglish && url.contains(EN_FILE_PATH))
							|| (isEnglish && !url.contains(EN_FILE_PATH))) {
						continue;
					}
					// file:/app/classes/com/evtetec/language/sys/common.properties becomes
					// com/evtetec/language/sys/common; only the first accepted match is cached and
					// returned.
					url = url.substring(url.indexOf(filePath), url.indexOf(".properties"));
					sortNames.put(key, url);
					return url;
				}
			}
		} catch (Exception e) {
			logger.debug("寻找国际化文件出错:" + e.getMessage());
		}
		// Reached after an error or when every match was skipped; this default is not cached, so
		// the search runs again on the next call.
		return filePath + groupName;
	}

	private static final String FILE_PATH = "com/evtetec/language/";
	private static final String EN_FILE_PATH = FILE_PATH + "en/";
}
