/*
 * Outputs only the configured URL suffix. Unlike the sibling tags, getTagContents does not call
 * the inherited version, so context path, root and file are not written.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 获得当前 URL 后缀
 * 
 */
public class UrlSuffixTag extends ContextPathTag {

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
		sb.append(HorizonProps.getUrlSuffix());
		return sb.toString();
	}

	private static final long serialVersionUID = 1L;
}
