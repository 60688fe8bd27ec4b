/*
 * Escapes the five XML special characters; null becomes "".
 */
package com.evtetec.wf.tools;

/**
 * 工作流字符串工具
 */
public class StringUtil {

	/**
	 * XML 特殊字符转义
	 */
	public static String encode(String str) {
		if (str == null) {
			return "";
		}
		// & is replaced first so the ampersands added by later replacements are not escaped again:
		// "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
