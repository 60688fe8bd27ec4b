/*
 * Wraps a parsed flow XML root and returns its MapXML child as text for the flow map document.
 */
package com.evtetec.wf.definition.api;

import com.evtetec.wf.definition.tools.HZElement;

import org.dom4j.Node;

/**
 * 解析后的流程定义
 */
public class XMLFlowInfo {

	private final HZElement flowXML;

	public XMLFlowInfo(HZElement flowXML) {
		this.flowXML = flowXML;
	}

	/**
	 * 流程图（MapXML 元素）
	 */
	public String getMapXML() {
		Node map = flowXML.getElement().selectSingleNode("MapXML");
		// The relative path "MapXML" looks only at direct children of the root; when it is absent,
		// "<MapXML/>" keeps the surrounding map document well-formed.
		return map == null ? "<MapXML/>" : map.asXML();
	}
}
