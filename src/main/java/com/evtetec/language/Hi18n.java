package com.evtetec.language;

import java.util.Locale;
import java.util.Map;

public class Hi18n {

	/**
	 * Every call goes through Hi18nContext.newInstance(); this class holds no context of its own.
	 */
	private static Hi18nContext getContext(){
		return Hi18nContext.newInstance();
	}
	
	/**
	 * 根据分组名称获取该语言分组的所有文字,匹配不到时返回空Map,分组名是properties文件的名称
	 *              
	 * @param groupName
	 * @return
	 */
	public static Map<String,String> getLanguage(String groupName){
		// A group name that does not match gives an empty Map, not null.
		return getContext().getLanguage(groupName);
	}
	
	/**
	 * 根据分组取值,匹配不到时返回空字符串
	 *              
	 * @param groupName　分组名称
	 * @param key 　文字key
	 * @return
	 */
	public static String getVal(String groupName,String key){
		return getContext().getVal(groupName, key);
	}
	
	/**
	 * 根据文字key获取文字内容,匹配不到时返回空字符串
	 * @param key
	 * @return
	 */
	public static String getVal(String key){
		// Looks up the key without a group name.
		return getContext().getVal(key);
	}
	
	/**获取默认语种的locale对象
	 * @return 
	 */
	public static Locale getDefLocale(){
		return getContext().getDefLocale();
	}
	
	/**
	 * 获取默认语种的标识字符串
	 * @return
	 */
	public static String getDefLocaleKey(){
		return getContext().getDefLocaleKey();
	}
}
