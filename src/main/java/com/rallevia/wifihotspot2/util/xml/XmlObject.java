package com.rallevia.wifihotspot2.util.xml;

/**
 * One element matched by an XmlParser path: its own XML and its value.
 */
public class XmlObject {
	private String xml;
	private String value;

	public XmlObject(String xml, String value) {
		this.xml = xml;
		this.value = value;
	}

	/** 元素自身的XML, 可再交给解析器 */
	public String getXml() {
		return xml;
	}

	/** 叶子元素去掉首尾空白的文本; 有子元素时为其XML */
	public String getValue() {
		return value;
	}
}
