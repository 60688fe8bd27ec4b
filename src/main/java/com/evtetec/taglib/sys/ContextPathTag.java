/*
 * Base JSP tag that writes the web application's context path joined with the optional root and
 * file attributes. The setters normalize separators when attributes are set. doStartTag skips the
 * body, and doEndTag writes getTagContents, which subclasses override to append further configured
 * paths. getRoot and getFile turn a null or blank field into an empty string, so the joined path
 * never contains null.
 */
package com.evtetec.taglib.sys;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 标题： ContextPathTag
 * <p>
 * 描述： JSP 上下文路径扩展
 * </p>
 * 
 */
public class ContextPathTag extends TagSupport {
	private static final long serialVersionUID = 1L;

	/**
	 * (/)
	 */
	protected static final String SLASH = "/";
	protected static final String BLANK = "";
	private String file;
	private String root;
	private String manage;

	/**
	 * @param sRoot
	 *            the sRoot to set
	 */
	public void setRoot(String sRoot) {
		// Example: ' test\biz// ' trims to 'test\biz//', becomes 'test/biz//', then 'test/biz/',
		// gains a leading slash and loses trailing slashes, giving '/test/biz'. Null becomes the
		// empty string.
		if (null != sRoot) {
			root = sRoot.trim();
			if (root.length() > 0) {
				// 统一分隔符：\ 转为 /，// 合并为 /
				root = root.replaceAll("\\\\", SLASH);
				root = root.replaceAll("\\/\\/", "\\/");
				if (!root.startsWith(SLASH)) {
					root = SLASH + root;
				}
				while (root.endsWith(SLASH)) {
					root = root.substring(0, root.length() - 1);
				}
			}
		} else {
			root = BLANK;
		}
	}

	/**
	 * @param sFile
	 *            the sFile to set
	 */
	public void setFile(String sFile) {
		// Unlike root, file keeps its previous value on null or blank input. A value that is set
		// starts with exactly one slash, e.g. '\img\a.png' becomes '/img/a.png'.
		if (null != sFile) {
			sFile = sFile.trim();
			if (sFile.length() > 0) {
				sFile = sFile.replaceAll("\\\\", SLASH);
				sFile = sFile.replaceAll("\\/\\/", "\\/");
				while (sFile.startsWith(SLASH)) {
					sFile = sFile.substring(1);
				}
				file = SLASH + sFile;
			}
		}
	}

	/**
	 * Normalized like file: separators are unified, leading slashes are replaced by one, and null
	 * or blank input leaves the field unchanged.
	 */
	public void setManage(String sManage) {
		if (null != sManage) {
			sManage = sManage.trim();
			if (sManage.length() > 0) {
				sManage = sManage.replaceAll("\\\\", SLASH);
				sManage = sManage.replaceAll("\\/\\/", "\\/");
				while (sManage.startsWith(SLASH)) {
					sManage = sManage.substring(1);
				}
				manage = SLASH + sManage;
			}
		}
	}

	/**
	 * <b>函数描述</b></br>
	 * 表示当前的预设的具体的根；譬如：<code>root = /test/business</code>,现在系统在</br>
	 * example.org 路径下部署，其上下文路径是 <code>workspace</code></br>
	 * 那访问的路径应该是: http://example.org/workspace/test/business </br>
	 * 设定 root 属性时结尾的 / 可以不写</br>
	 * 
	 * @return root：路径正则化后的信息
	 */
	protected String getRoot() {
		if (null != root && root.trim().length() > 0) {
			return root.trim();
		}
		root = BLANK;
		return root;
	}

	/**
	 * 获得文件路径
	 * 
	 * @return
	 */
	protected String getFile() {
		if (null != file && file.trim().length() > 0) {
			return file.trim();
		}
		file = BLANK;
		return file;
	}

	/**
	 * 获得管理端路径
	 * 
	 * @return
	 */
	protected String getManage() {
		if (null != manage && manage.trim().length() > 0) {
			return manage.trim();
		}
		manage = BLANK;
		return manage;
	}

	/**
	 * <b>函数描述</b></br> 返回标签输出的内容，由<code>doEndTag()</code>方法写出：</br>
	 * 上下文路径 + root + file
	 * 
	 * @return 表示当前的上下文环境信息，java.lang.String 类型
	 */
	protected String getTagContents() {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		String ctx = request.getContextPath();
		// A context path of exactly '/' is treated as empty, so joining it with a root such as
		// /test gives /test rather than //test.
		if (ctx.length() == 1 && ctx.equals(SLASH)) {
			ctx = BLANK;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(ctx);
		sb.append(this.getRoot());
		sb.append(this.getFile());
		// Example: context /workspace, root /test/business and file /a.jsp give
		// /workspace/test/business/a.jsp.
		return sb.toString();
	}

	/**
	 * <b>函数描述</b></br>
	 * 开始标签，不处理标签体
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		return TagSupport.SKIP_BODY;// 内容在 doEndTag 中输出
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			out.write(this.getTagContents());
		} catch (IOException e) {
			// An IOException is not rethrown. It is stored as a request attribute under the Struts
			// exception key, and page evaluation continues.
			super.pageContext.setAttribute("org.apache.struts.action.EXCEPTION", e, PageContext.REQUEST_SCOPE);
		}
		return javax.servlet.jsp.tagext.TagSupport.EVAL_PAGE;
	}
}
