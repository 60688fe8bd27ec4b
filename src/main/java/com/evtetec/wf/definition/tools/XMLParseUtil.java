/*
 * Parses flow XML text into HZElement and reads or writes attributes and text on it. Missing
 * values come back as "" so callers need no null checks. Every XPath lookup is evaluated relative
 * to the wrapped root element.
 */
package com.evtetec.wf.definition.tools;

import java.io.StringReader;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程XML的读写，取不到的值返回空字符串
 */
public class XMLParseUtil {
	private static final Logger LOGGER = LoggerFactory.getLogger(XMLParseUtil.class);

	/**
	 * 解析XML字符串（禁止DOCTYPE），失败时返回null
	 */
	public static HZElement convertStringToXML(String xml) {
		try {
			SAXReader reader = new SAXReader();
			// This feature makes the parser reject any document that has a DOCTYPE declaration, so
			// no DTD or external entity is processed.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// A null xml makes StringReader throw, which the catch below turns into a null result.
			return new HZElement(reader.read(new StringReader(xml)).getRootElement());
		} catch (Exception e) {
			LOGGER.error("流程XML解析失败：" + e.getMessage());
			// Any failure, parse errors included, logs only the message and returns null, so
			// callers must handle null.
			return null;
		}
	}

	public static String getAttribute(HZElement e, String attr) {
		String value = e.getElement().attributeValue(attr);
		return value == null ? "" : value;
	}

	public static String getAttribute(HZElement e, String xpath, String attr) {
		Node node = e.getElement().selectSingleNode(xpath);
		// Only an element match yields an attribute; an attribute or text node matched by the
		// xpath gives "".
		String value = node instanceof Element ? ((Element) node).attributeValue(attr) : null;
		return value == null ? "" : value;
	}

	public static String getText(HZElement e, String xpath) {
		Node node = e.getElement().selectSingleNode(xpath);
		return node == null ? "" : node.getText();
	}

	public static String getTextTrim(HZElement e, String xpath) {
		return getText(e, xpath).trim();
	}

	public static void setAttribute(HZElement e, String attr, String value) {
		// dom4j's addAttribute replaces an existing attribute of the same name.
		e.getElement().addAttribute(attr, value);
	}

	public static void setText(HZElement e, String xpath, String text) {
		Node node = e.getElement().selectSingleNode(xpath);
		// A missing node is skipped silently; setText never creates one.
		if (node != null) {
			node.setText(text);
		}
	}
}
