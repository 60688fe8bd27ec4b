/*
 * Outputs the front-end path: the inherited context path, root and file, with the configured front
 * path appended directly after them and no separator added.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 标题： FrontPathTag
 * <p>
 * 描述： JSP JSTL 扩展类，输出前台路径
 * </p>
 * 
 */
public class FrontPathTag extends ContextPathTag {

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
		sb.append(HorizonProps.getFrontPath());
		return sb.toString();
	}

	private static final long serialVersionUID = 1L;
}
