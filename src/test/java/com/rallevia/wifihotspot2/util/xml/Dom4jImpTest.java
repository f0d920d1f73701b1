package com.rallevia.wifihotspot2.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Dom4jImpTest {

	private final XmlParser parser = XmlFactory.getDefaultParser();

	private static final String STATUS = "<?xml version=\"1.0\" encoding=\"US-ASCII\"?><RGW>"
			+ "<lan><mac> 00:0A:F5:01:02:03 </mac></lan>"
			+ "<device_management><known_devices_list>"
			+ "<Item><name>phone</name><mac>AA:BB:CC:00:00:01</mac></Item>"
			+ "<Item><name>pad</name><mac>AA:BB:CC:00:00:02</mac></Item>"
			+ "</known_devices_list></device_management></RGW>";

	@Test
	public void nestedPathMatchesAtAnyDepthInDocumentOrder() {
		assertEquals("00:0A:F5:01:02:03", parser.getString(STATUS, "mac"));
		assertEquals("AA:BB:CC:00:00:01", parser.getString(STATUS, "known_devices_list/mac"));
		assertEquals(2, parser.sizeOf(STATUS, "RGW/device_management/Item/mac"));
		List<XmlObject> names = parser.parseString(STATUS, "Item/name");
		assertEquals("phone", names.get(0).getValue());
		assertEquals("pad", names.get(1).getValue());
	}

	@Test
	public void missingPathOrNoXmlGivesEmptyNullAndZero() {
		assertEquals("", parser.getString(STATUS, "wan/mac"));
		assertNull(parser.parseString(STATUS, "black_list/Item"));
		assertEquals(0, parser.sizeOf(STATUS, "Item/ip_address"));
		assertEquals("", parser.getString("<RGW><open>", "open"));
		assertNull(parser.parseString("", "Item"));
	}

	@Test
	public void elementWithChildrenGivesItsOwnXmlToParseAgain() {
		String management = parser.getString(STATUS, "device_management");
		List<XmlObject> items = parser.parseString(management, "known_devices_list/Item");
		assertEquals(2, items.size());
		assertEquals("AA:BB:CC:00:00:02", parser.getString(items.get(1).getXml(), "mac"));
		assertEquals("", parser.getString(management, "lan"));
	}

	@Test
	public void createXmlSkipsEmptySegmentsAndEscapesTheValue() {
		String xml = parser.createXml("RGW/payment//payment_package/", "a<b&c");
		assertTrue(xml, xml.contains("<RGW><payment><payment_package>a&lt;b&amp;c</payment_package></payment></RGW>"));
		assertEquals("a<b&c", parser.getString(xml, "RGW/payment/payment_package"));
	}
}
