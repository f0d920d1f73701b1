package com.rallevia.wifihotspot2.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsFilterTest {

	/** The res/xml tables read by position: provinces in order, their cities in document order, any case of the operator's name. */
	@Test
	public void tablesGiveEachProvinceItsCitiesInOrder() {
		Context context = RuntimeEnvironment.getApplication();
		SmsFilter filter = new SmsFilter(context);
		List<SmsPacket> mobile = filter.getSmsPacketList("cmcc");
		assertEquals(31, mobile.size());
		// the flow-recharge offers are keyed to China Mobile's province 20
		assertEquals("广东", mobile.get(20).province_name);
		assertEquals("广州", mobile.get(20).citys[0].city_name);
		assertEquals("东莞", mobile.get(20).citys[2].city_name);
		assertEquals(2, mobile.get(20).citys[2].id);
		assertEquals("CXTC", filter.getSmsContentMobile(mobile.get(20), 0, 4, "china_mobile"));

		List<SmsPacket> unicom = filter.getSmsPacketList("Unicom");
		assertEquals("武汉", unicom.get(17).citys[0].city_name);
		assertEquals("CXLL", filter.getSmsContentMobile(unicom.get(17), 0, 0, "unicom"));
		List<SmsPacket> telecom = filter.getSmsPacketList("telecom");
		assertEquals("108", filter.getSmsContentTelecom(telecom.get(30), 0, 0));
		assertEquals(null, filter.getSmsPacketList("elisa"));
	}
}
