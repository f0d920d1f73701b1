package com.rallevia.wifihotspot2.util.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.entity.ByteArrayEntity;
import org.junit.Test;

/** The device's replies read as text. */
public class EntityAdapterTest {

	@Test
	public void aCharacterAcrossTheReadChunksStaysWholeAndNoEntityIsEmpty() throws Exception {
		StringBuilder xml = new StringBuilder("<ssid>");
		while (xml.length() < 1023)
			xml.append('a');
		// 热 takes bytes 1023 to 1025, across the first 1024-byte read
		xml.append("热点</ssid>");
		assertEquals(xml.toString(), new EntityAdapter(new ByteArrayEntity(xml.toString().getBytes("UTF-8"))).toString());
		assertEquals("", new EntityAdapter(null).toString());
	}
}
