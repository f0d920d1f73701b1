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
	@Test
	public void tables() {
		Context context = RuntimeEnvironment.getApplication();
		SmsFilter f = new SmsFilter(context);
		List<SmsPacket> m = f.getSmsPacketList("cmcc");
		assertEquals(31, m.size());
		assertEquals("广东", m.get(20).province_name);
		assertEquals("广州", m.get(20).citys[0].city_name);
		assertEquals("东莞", m.get(20).citys[2].city_name);
		assertEquals("CXTC", f.getSmsContentMobile(m.get(20), 0, 4, "CMCC"));
		List<SmsPacket> t = f.getSmsPacketList("TELECOM");
		assertEquals("108", f.getSmsContentMobile(t.get(17), 0, 0, "TELECOM"));
		assertEquals("武汉", t.get(17).citys[0].city_name);
		List<SmsPacket> u = f.getSmsPacketList("unicom");
		assertEquals("CXLL", f.getSmsContentMobile(u.get(30), 0, 0, "UNICOM"));
		assertEquals("新疆", u.get(30).province_name);
	}
}
