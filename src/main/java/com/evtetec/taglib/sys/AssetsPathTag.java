/*
 * Outputs the static assets path: the inherited context path, root and file, with the configured
 * assets path appended directly after them and no separator added.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 标题： AssetsPathTag
 * <p>
 * 描述： JSP JSTL 扩展类，输出静态资源路径
 * </p>
 * 
 */
public class AssetsPathTag extends ContextPathTag {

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
		sb.append(HorizonProps.getAssetsPath());
		return sb.toString();
	}

	private static final long serialVersionUID = 1L;
}
