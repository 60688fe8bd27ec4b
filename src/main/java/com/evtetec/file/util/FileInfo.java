package com.evtetec.file.util;

import com.evtetec.profile.AppConfig;

/**
 * 文件信息
 *
 */
public class FileInfo {
  /**
	 * 功能说明 : 获取文件最大容量
	 * 
	 * @return String
	 */
	public static String getMaxSize() {
		// The size comes back as unparsed config text; no unit is applied here.
		return AppConfig.get("horizon", "maxUploadSize");
	}

	/**
	 * 功能说明 : 获取存储类型
	 * 
	 * @return String
	 */
	public static String getSaveType() {
		return AppConfig.get("horizon", "saveType");
	}

	/**
	 * 功能说明 : 获取文件存储路径
	 * 
	 * @return String
	 * 
	 */
	public static String getStorePath() {
		return AppConfig.get("horizon", "store.path");
	}

	/**
	 * 功能说明 : 获取允许的上传文件格式
	 * 
	 * @return String
	 * 
	 */
	public static String getAllowableExtensions() {
		// Joins the file and image format lists with ';', so each configured list should use ';'
		// between entries for the combined list to split evenly.
		String file = getFileExtensions() + ";" + getImgExtensions();
		return file;
	}

	/**
	 * 功能说明 : 获取允许的文件格式
	 * 
	 * @return String
	 * 
	 */
	public static String getFileExtensions() {
		return AppConfig.get("horizon", "fileFormat");
	}

	/**
	 * 功能说明 : 获取允许的图片格式
	 * 
	 * @return String
	 * 
	 */
	public static String getImgExtensions() {
		return AppConfig.get("horizon", "imgFormat");
	}

	/**
	 * 功能说明 : 是否需要加密
	 * 
	 * @return String
	 * 
	 */
	public static String getNeedEncode() {
		// Returns the raw configured text, not a boolean; callers compare the string themselves.
		return AppConfig.get("horizon", "file.isNeedEncode");
	}
}
