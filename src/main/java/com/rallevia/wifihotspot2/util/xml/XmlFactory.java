package com.rallevia.wifihotspot2.util.xml;

/**
 * Hands out the parser the app shares. Dom4jImp keeps no state between calls, so one instance
 * serves every thread.
 */
public class XmlFactory {
	private static final XmlParser defaultParser = new Dom4jImp();

	public static XmlParser getDefaultParser() {
		return defaultParser;
	}
}
