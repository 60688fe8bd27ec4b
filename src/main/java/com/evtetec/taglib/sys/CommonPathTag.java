/*
 * Outputs the shared common-files path: the inherited context path, root and file, with the
 * configured common path appended directly after them and no separator added.
 */
package com.evtetec.taglib.sys;

import com.evtetec.utils.HorizonProps;

/**
 * 标题： CommonPathTag
 * <p>
 * 描述： JSTL 扩展类, 输出系统公共文件路径
 * </p>
 * 
 */
public class CommonPathTag extends ContextPathTag {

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
		sb.append(HorizonProps.getCommonPath());
		return sb.toString();
	}
	private static final long serialVersionUID = 1L;
}
