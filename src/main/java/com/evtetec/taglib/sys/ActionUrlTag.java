/*
 * Outputs an action address: the inherited context path, root and file, then the configured URL
 * prefix, the url attribute and the configured URL suffix.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 访问系统 Action 路径
 * 
 */
public class ActionUrlTag extends ContextPathTag {
	/**
	 * Action URL
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	private static final long serialVersionUID = 1L;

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
		// No slash is added around url, so the prefix and suffix must carry any separators
		// themselves.
		sb.append(url);
		sb.append(HorizonProps.getUrlSuffix());
		return sb.toString();
	}
}
