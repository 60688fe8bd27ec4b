package com.evtetec.license;

/**
 * 产品许可证信息的替身（stand-in for the product licence, which is not part of these files）：
 * 不授予任何配额，且已过期。
 */
public class LicenseInfo {

	public String getUsers() {
		return "0";
	}

	public String getUnits() {
		return "0";
	}

	public String getFlow() {
		return "0";
	}

	public String getWork() {
		return "0";
	}

	public String getFormsums() {
		return "0";
	}

	public String getExpiration() {
		return "1970-01-01";
	}
}
