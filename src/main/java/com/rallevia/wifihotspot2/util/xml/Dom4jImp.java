package com.rallevia.wifihotspot2.util.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlParser on dom4j. A key path "a/b" matches like the XPath //a//b: every element named b that
 * has an a among its ancestors, in document order; empty segments are skipped. Each call parses
 * with its own SAXReader, so one instance may be shared between threads.
 */
public class Dom4jImp implements XmlParser {

	// 外部实体一律解析为空, 回复里的DTD不会读文件或网络
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
			return new InputSource(new StringReader(""));
		}
	};

	@Override
	public List<XmlObject> parseString(String urlString, String keyPath) {
		List<Element> found = select(urlString, keyPath);
		if (found.isEmpty())
			return null;
		List<XmlObject> objs = new ArrayList<XmlObject>();
		for (Element e : found)
			objs.add(new XmlObject(e.asXML(), valueOf(e)));
		return objs;
	}

	@Override
	public XmlObject parseStringWithIndex(String urlString, String keyPath, int index) {
		List<XmlObject> objs = parseString(urlString, keyPath);
		if (objs == null || index < 0 || index >= objs.size())
			return null;
		return objs.get(index);
	}

	/** 按路径逐级建元素, 值由dom4j转义; 返回带声明的完整文档 */
	@Override
	public String createXml(String name, String value) {
		Document doc = DocumentHelper.createDocument();
		Branch node = doc;
		for (String segment : segments(name))
			node = node.addElement(segment);
		if (node instanceof Element && value != null)
			((Element) node).setText(value);
		return doc.asXML();
	}

	@Override
	public boolean isXml(String value) {
		return read(value) != null;
	}

	/** 第一个匹配的值, 没有匹配或不是XML时为"" */
	@Override
	public String getString(String urlString, String keyPath) {
		List<Element> found = select(urlString, keyPath);
		return found.isEmpty() ? "" : valueOf(found.get(0));
	}

	@Override
	public int sizeOf(String urlString, String keyPath) {
		return select(urlString, keyPath).size();
	}

	private static String valueOf(Element e) {
		return e.elements().isEmpty() ? e.getText().trim() : e.asXML();
	}

	private static List<String> segments(String keyPath) {
		List<String> names = new ArrayList<String>();
		if (keyPath != null)
			for (String s : keyPath.split("/"))
				if (s.length() > 0)
					names.add(s);
		return names;
	}

	private static Document read(String xml) {
		if (xml == null || xml.trim().length() == 0)
			return null;
		try {
			SAXReader reader = new SAXReader();
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			return reader.read(new StringReader(xml.trim()));
		} catch (DocumentException e) {
			return null;
		}
	}

	private static List<Element> select(String xml, String keyPath) {
		List<Element> found = new ArrayList<Element>();
		List<String> names = segments(keyPath);
		Document doc = read(xml);
		if (doc != null && !names.isEmpty())
			collect(doc.getRootElement(), names, found);
		return found;
	}

	private static void collect(Element e, List<String> names, List<Element> found) {
		if (e.getName().equals(names.get(names.size() - 1)) && hasAncestors(e, names))
			found.add(e);
		for (Iterator<?> it = e.elementIterator(); it.hasNext();)
			collect((Element) it.next(), names, found);
	}

	// 由近及远在祖先中依次找到路径前面的各段
	private static boolean hasAncestors(Element e, List<String> names) {
		int i = names.size() - 2;
		for (Element p = e.getParent(); p != null && i >= 0; p = p.getParent())
			if (p.getName().equals(names.get(i)))
				i--;
		return i < 0;
	}
}
