package com.rallevia.wifihotspot2.module.mifimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlowRelativeTest {

	/** The query SMS of a calibration: the SIM's operator, the saved province and class (or the operator's default class). */
	@Test
	public void querySmsFollowsOperatorProvinceAndClass() {
		Context context = RuntimeEnvironment.getApplication();
		FlowRelative flowRelative = new FlowRelative(context);
		SharedPreferencesTool.writeStrConfig("ISP_name", "cmcc", context);
		FlowRelative.SmsQueryFlowInfo info = flowRelative.getFlowQuerySmsContent();
		assertEquals(0, info.operatorId);
		assertNull(info.smsContent);

		flowRelative.saveSimLocationIndex(17);
		info = flowRelative.getFlowQuerySmsContent();
		assertEquals("湖北", info.province);
		assertEquals("CXLL", info.smsContent);
		flowRelative.saveSimClassIndex(4);
		assertEquals("CXTC", flowRelative.getFlowQuerySmsContent().smsContent);

		SharedPreferencesTool.writeStrConfig("ISP_name", "TELECOM", context);
		flowRelative.saveSimClassIndex(0);
		info = flowRelative.getFlowQuerySmsContent();
		assertEquals(2, info.operatorId);
		assertEquals("108", info.smsContent);

		// a SIM that is not ready has no operator
		SharedPreferencesTool.writeStrConfig("sim_status", "1", context);
		assertEquals(-1, flowRelative.getFlowQuerySmsContent().operatorId);
	}
}
