/*
 * Outputs the inherited context path, root and file, followed directly by the configured URL
 * prefix with no separator added.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 获得当前 URL 前缀
 * 
 */
public class UrlPrefixTag extends ContextPathTag {

	@Override
	protected String getRoot() {
		String root = super.getRoot();
		if (null != root && root.trim().length() > 0) {
			return root;
		}
		return root;
	}

	@Override
	protected String getTagContents() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getTagContents());
		sb.append(HorizonProps.getUrlPrefix());
		return sb.toString();
	}

	private static final long serialVersionUID = 1L;
}
