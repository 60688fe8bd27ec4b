package com.evtetec.license;

/**
 * 产品许可证的替身（stand-in for the product licence）：返回的许可证不授予任何配额。
 */
public class ExtrasFactory {

	private static final ExtrasFactory INSTANCE = new ExtrasFactory();

	public static ExtrasFactory newInstance() {
		return INSTANCE;
	}

	public LicenseInfo getInfo() {
		return new LicenseInfo();
	}
}
