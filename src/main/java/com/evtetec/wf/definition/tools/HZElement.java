/*
 * Holds a dom4j root element so the flow XML tools and XMLFlowInfo can pass it around and
 * serialize it with asXML.
 */
package com.evtetec.wf.definition.tools;

import org.dom4j.Element;

/**
 * 流程XML的根元素
 */
public class HZElement {

	private final Element element;

	public HZElement(Element element) {
		this.element = element;
	}

	public Element getElement() {
		return element;
	}

	public String asXML() {
		return element.asXML();
	}
}
