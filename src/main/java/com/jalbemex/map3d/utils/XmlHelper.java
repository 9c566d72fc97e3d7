/*
 * parse builds a DOM from a string and returns its root. The getters search descendants by tag and
 * trim the first match's text. An absent or empty tag maps to "" or 0.
 */
package com.jalbemex.map3d.utils;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlHelper {

	/**
	 * 解析xml字符串，返回根节点
	 */
	public static Element parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * 取第一个名为tag的子孙节点的文本，不存在时返回空串
	 */
	public static String getString(Element element, String tag) {
		// Searches all descendants in document order, so a nested element with the same tag can be
		// the one read.
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0) {
			return "";
		}
		return list.item(0).getTextContent().trim();
	}

	/**
	 * 节点不存在或为空时返回0
	 */
	public static float getFloat(Element element, String tag) {
		String value = getString(element, tag);
		// Text that is not a number, such as "abc", throws NumberFormatException.
		return value.length() == 0 ? 0 : Float.parseFloat(value);
	}

	public static int getInt(Element element, String tag) {
		String value = getString(element, tag);
		// A decimal such as "1.5" is not accepted here and throws NumberFormatException.
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}
}
