/*
 * Contract for string-based XML helpers that parse items at a key path, fetch one by index, count
 * or read values, and build or detect XML.
 */
package com.rallevia.wifihotspot2.util.xml;

import java.util.List;

public interface XmlParser {

	List<XmlObject> parseString(String urlString, String keyPath);
	XmlObject parseStringWithIndex(String urlString, String keyPath, int index);
	String createXml(String name, String value);
	boolean isXml(String value);
	String getString(String urlString, String keyPath);
	int sizeOf(String urlString, String keyPath);
}
