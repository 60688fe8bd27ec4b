/*
 * Writes localized text into a JSP page using Hi18n. Depending on the attributes, it writes a
 * whole group as JSON, the default locale tag, or one value looked up by group and key. The group
 * and key attributes are set before doStartTag, which writes all the output; release clears both.
 */
package com.evtetec.taglib.language;

import com.evtetec.language.Hi18n;
import com.evtetec.utils.StringUtil;
import com.evtetec.utils.json.JsonUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 定义国际化标签
 * 
 */
public class Hi18nTag extends TagSupport {
	private static final long serialVersionUID = 2965301813070774591L;

	/**
	 * 得到配置文件中的组key节点
	 */
	private String group;
	/**
	 * 指定key当前对应的值
	 */
	private String key;

	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			// A blank key with a non-blank group prints the whole group map as JSON; every other
			// combination takes the key path below.
			if ((!StringUtil.hasValue(key)) && StringUtil.hasValue(group)) {
				Map<String, String> map = Hi18n.getLanguage(group);
				out.print(JsonUtil.toJsonSerializerNull(map));
			} else {
				if (key.equals("lang")) {
					// The special key lang prints the default locale key with underscores turned
					// into hyphens, e.g. zh_CN becomes zh-CN.
					out.print(Hi18n.getDefLocaleKey().replaceAll("_", "-"));
				} else {
					out.print(Hi18n.getVal(group, key));
				}
			}
		} catch (IOException e) {
			throw new JspException(e.getMessage());
		}
		return (SKIP_BODY);
	}

	public int doEndTag() throws JspException {
		return EVAL_PAGE;// 继续处理结束标签以下内容
	}

	@Override
	public void release() {
		super.release();
		group = null;
		key = null;
	}

	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * @param group
	 *            the group to set
	 */
	public void setGroup(String group) {
		this.group = group;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

}
