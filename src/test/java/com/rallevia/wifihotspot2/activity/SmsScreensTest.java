package com.rallevia.wifihotspot2.activity;

import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.data.SqliteHelper;
import com.rallevia.wifihotspot2.service.HojyGetDeviceInfo;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.Phone;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The inbox (MsgActivity) and the pager's SMS page (SmsActivity) against the device stand-in's
 * inbox, filled by the device service the way the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsScreensTest {

	private final MiFiDevice device = MiFiDevice.get();

	@Before
	public void onTheDevicesWifi() throws Exception {
		Screens.device();
		Phone.joinMiFi(RuntimeEnvironment.getApplication());
		synchronized (device) {
			device.inbox.clear();
			device.inbox.add(new MiFiDevice.Sms(3, "13800138001", "晚上一起吃饭", "2026-01-05 12:01:00", "0"));
			device.inbox.add(new MiFiDevice.Sms(2, "10010", "您的话费余额为35.20元", "2026-01-05 11:00:00", "0"));
			device.inbox.add(new MiFiDevice.Sms(1, "10086", "您本月已使用流量500MB", "2026-01-05 10:20:30", "1"));
		}
		SqliteHelper.getDefaultManager().deleteAllMessage();
		// an earlier test's deletion leaves the service's skip-one-reply flag set in this JVM
		HojyGetDeviceInfo.smsDelete = false;
	}

	/** The device service polls the inbox into the database; it stops once the database holds it. */
	private void fetchInbox() throws Exception {
		ServiceController<HojyGetDeviceInfo> service = Robolectric.buildService(HojyGetDeviceInfo.class).create();
		waitFor(() -> {
			synchronized (device) {
				return SqliteHelper.getDefaultManager().sizeOfAllMessages() == device.inbox.size();
			}
		});
		service.destroy();
	}

	private static Callable<Boolean> rows(ListView list, int count) {
		return () -> list.getAdapter().getCount() == count;
	}

	private Callable<Boolean> readOnDevice(int index) {
		return () -> {
			synchronized (device) {
				for (MiFiDevice.Sms s : device.inbox)
					if (s.index == index)
						return s.status.equals("1");
				return false;
			}
		};
	}

	private Callable<Boolean> inboxSize(int size) {
		return () -> {
			synchronized (device) {
				return device.inbox.size() == size;
			}
		};
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static Object status(ListView list, int position) {
		return ((HashMap<?, ?>) list.getAdapter().getItem(position)).get("status");
	}

	private static int drawableOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The SMS page's context menu on a row: "删除本条短信". */
	private static RoboMenuItem deleteRow(int position) {
		return new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	@Test
	public void theInboxShowsOnBothScreensWithItsUnreadMarks() throws Exception {
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		SmsActivity page = Robolectric.buildActivity(SmsActivity.class).setup().get();
		ListView inboxList = (ListView) inbox.findViewById(R.id.msg_listView);
		ListView pageList = (ListView) page.findViewById(R.id.smsListView);
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.msg_noMsgTip).getVisibility());

		fetchInbox();
		waitFor(rows(inboxList, 3));
		waitFor(rows(pageList, 3));

		MsgActivity.ViewHolder newest = (MsgActivity.ViewHolder) row(inboxList, 0).getTag();
		assertEquals("13800138001", newest.smsFrom.getText().toString());
		assertEquals("晚上一起吃饭", newest.smsContent.getText().toString());
		assertEquals(View.VISIBLE, newest.smsStates.getVisibility());
		assertEquals(View.INVISIBLE, ((MsgActivity.ViewHolder) row(inboxList, 2).getTag()).smsStates.getVisibility());
		assertEquals(View.INVISIBLE, inbox.findViewById(R.id.msg_noMsgTip).getVisibility());

		SmsActivity.ViewHolder top = (SmsActivity.ViewHolder) row(pageList, 0).getTag();
		assertEquals("13800138001", top.smsFrom.getText().toString());
		assertEquals(R.drawable.sms_unread, drawableOf(top.smsStates));
		assertEquals(R.drawable.sms_read, drawableOf(((SmsActivity.ViewHolder) row(pageList, 2).getTag()).smsStates));
		assertEquals("晚上一起吃饭", ((TextView) page.findViewById(R.id.select_sms_content)).getText().toString());
	}

	@Test
	public void openingAMessageMarksItReadOnTheDevice() throws Exception {
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		SmsActivity page = Robolectric.buildActivity(SmsActivity.class).setup().get();
		ListView inboxList = (ListView) inbox.findViewById(R.id.msg_listView);
		ListView pageList = (ListView) page.findViewById(R.id.smsListView);
		fetchInbox();
		waitFor(rows(inboxList, 3));

		// the inbox: a tap on the newest message's text
		((MsgActivity.ViewHolder) row(inboxList, 0).getTag()).smsContent.performClick();
		assertEquals("1", status(inboxList, 0));
		waitFor(readOnDevice(3));
		assertEquals(View.INVISIBLE, ((MsgActivity.ViewHolder) row(inboxList, 0).getTag()).smsStates.getVisibility());

		// the SMS page: a tap on the second row
		pageList.performItemClick(row(pageList, 1), 1, 1);
		assertEquals("1", status(pageList, 1));
		assertEquals("您的话费余额为35.20元", ((TextView) page.findViewById(R.id.select_sms_content)).getText().toString());
		waitFor(readOnDevice(2));
		assertEquals(R.drawable.sms_read, drawableOf(((SmsActivity.ViewHolder) row(pageList, 1).getTag()).smsStates));
	}

	@Test
	public void deletingSeveralRemovesThemFromTheDeviceAndTheList() throws Exception {
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView inboxList = (ListView) inbox.findViewById(R.id.msg_listView);
		fetchInbox();
		waitFor(rows(inboxList, 3));

		inbox.findViewById(R.id.msg_delete).performClick();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.del_msg_menu).getVisibility());
		((MsgActivity.ViewHolder) row(inboxList, 0).getTag()).smsSelect.performClick();
		((MsgActivity.ViewHolder) row(inboxList, 2).getTag()).smsSelect.performClick();
		inbox.findViewById(R.id.del_sms_btn).performClick();
		Screens.ok();

		waitFor(inboxSize(1));
		waitFor(rows(inboxList, 1));
		synchronized (device) {
			assertEquals(2, device.inbox.get(0).index);
		}
		assertEquals("10010", ((MsgActivity.ViewHolder) row(inboxList, 0).getTag()).smsFrom.getText().toString());
		assertEquals(View.GONE, inbox.findViewById(R.id.del_msg_menu).getVisibility());
	}

	@Test
	public void pullingTheInboxDownFetchesANewMessage() throws Exception {
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		ListView inboxList = (ListView) inbox.findViewById(R.id.msg_listView);
		fetchInbox();
		waitFor(rows(inboxList, 3));

		synchronized (device) {
			device.receiveSms("10086", "流量提醒：您本月流量已使用80%");
		}
		long t = SystemClock.uptimeMillis();
		inboxList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		inboxList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		inboxList.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));

		waitFor(rows(inboxList, 4));
		MsgActivity.ViewHolder newest = (MsgActivity.ViewHolder) row(inboxList, 0).getTag();
		assertEquals("流量提醒：您本月流量已使用80%", newest.smsContent.getText().toString());
		assertEquals(View.VISIBLE, newest.smsStates.getVisibility());
	}

	@Test
	public void deletingEveryMessageLeavesTheEmptyTipOnBothScreens() throws Exception {
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class).setup().get();
		SmsActivity page = Robolectric.buildActivity(SmsActivity.class).setup().get();
		ListView inboxList = (ListView) inbox.findViewById(R.id.msg_listView);
		fetchInbox();
		waitFor(rows(inboxList, 3));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.noSmsTip).getVisibility());

		// the SMS page's context menu: "删除所有短信"
		page.onContextItemSelected(new RoboMenuItem(1));

		waitFor(inboxSize(0));
		waitFor(rows(inboxList, 0));
		assertEquals(0, ((ListView) page.findViewById(R.id.smsListView)).getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.noSmsTip).getVisibility());
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.msg_noMsgTip).getVisibility());
	}

	@Test
	public void deletingARowAfterTheOnlyMessageWasDeletedAndNewOnesCame() throws Exception {
		synchronized (device) {
			device.inbox.subList(1, 3).clear();
		}
		SmsActivity page = Robolectric.buildActivity(SmsActivity.class).setup().get();
		ListView pageList = (ListView) page.findViewById(R.id.smsListView);
		fetchInbox();
		waitFor(rows(pageList, 1));
		page.onContextItemSelected(deleteRow(0));
		waitFor(inboxSize(0));
		// the service drops its next reply after a deletion; the poll 30 s later fetches
		HojyGetDeviceInfo.smsDelete = false;

		synchronized (device) {
			device.receiveSms("10086", "流量提醒：您本月流量已使用80%");
			device.receiveSms("10010", "您的话费余额为35.20元");
		}
		fetchInbox();
		waitFor(rows(pageList, 2));
		page.onContextItemSelected(deleteRow(1));

		waitFor(inboxSize(1));
		assertEquals(1, pageList.getAdapter().getCount());
	}
}
