package com.rallevia.wifihotspot2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.rallevia.wifihotspot2.activity.Screens.dialogMessage;
import static com.rallevia.wifihotspot2.util.FlowTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallevia.wifihotspot2.R;
import com.rallevia.wifihotspot2.exinterface.ExIHuayuMiFiSDK.DataProfile;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.util.Hojy_CustomDialog;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** APN profiles on the SDK device: add on APNModifyActivity, then list, activate and delete on APNSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class APNSettingActivityTest {

	private final MiFiDevice device = MiFiDevice.get();

	@Test
	public void addedProfileIsListedActivatedAndDeleted() throws Exception {
		final APNSettingActivity settings = Robolectric.buildActivity(APNSettingActivity.class).setup().get();
		final ListView list = (ListView) settings.findViewById(R.id.listview_apn_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		// the device's default profile is in use: only the auto row, shown selected
		assertEquals("自动设置APN", profile(list, 0).name);
		assertEquals(1, profile(list, 0).is_selected);

		settings.findViewById(R.id.btn_add_apn).performClick();
		Intent add = shadowOf(settings).getNextStartedActivity();
		final APNModifyActivity modify = Robolectric.buildActivity(APNModifyActivity.class, add).setup().get();
		ListView fields = (ListView) modify.findViewById(R.id.listview_apn_modify_list);
		edit(fields, 0, "work");
		edit(fields, 1, "cmiot");
		modify.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modify.isFinishing();
			}
		});
		assertEquals(1, shadowOf(modify).getResultCode());
		synchronized (device) {
			assertEquals("cmiot", device.apns.get(1).apn);
			assertTrue(device.apns.get(1).selected);
			assertFalse(device.apns.get(0).selected);
		}

		shadowOf(settings).receiveResult(add, 1, null);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2 && profile(list, 1).is_selected == 1;
			}
		});
		assertEquals("work", profile(list, 1).name);
		assertEquals(0, profile(list, 0).is_selected);

		// the profile in use can't be deleted; the auto row gives the device back its default
		row(list, 1).findViewById(R.id.modify_panel).performLongClick();
		assertEquals("无法删除正在使用的APN配置", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		row(list, 0).findViewById(R.id.select_panel).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profile(list, 0).is_selected == 1 && profile(list, 1).is_selected == 0;
			}
		});
		synchronized (device) {
			assertTrue(device.apns.get(0).selected);
		}

		// a long press opens only the delete dialog, not the edit screen too
		assertTrue(row(list, 1).findViewById(R.id.modify_panel).performLongClick());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals("您确定要删除么？", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		synchronized (device) {
			assertEquals(1, device.apns.size());
		}
	}

	@Test
	public void duplicateNameIsRefused() throws Exception {
		final APNModifyActivity modify = Robolectric.buildActivity(APNModifyActivity.class).setup().get();
		edit((ListView) modify.findViewById(R.id.listview_apn_modify_list), 0, "CMNET");
		modify.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && "名称不能相同".equals(dialogMessage());
			}
		});
		assertFalse(modify.isFinishing());
		synchronized (device) {
			assertEquals(1, device.apns.size());
		}
	}

	@Test
	public void autoRowWithNoProfileInUseClosesTheWait() throws Exception {
		synchronized (device) {
			device.apns.get(0).selected = false;
		}
		try {
			APNSettingActivity settings = Robolectric.buildActivity(APNSettingActivity.class).setup().get();
			final ListView list = (ListView) settings.findViewById(R.id.listview_apn_list);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() == 1;
				}
			});
			assertEquals(0, profile(list, 0).is_selected);
			row(list, 0).findViewById(R.id.select_panel).performClick();
			final Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !wait.isShowing();
				}
			});
			assertEquals(settings.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
		} finally {
			synchronized (device) {
				device.apns.get(0).selected = true;
			}
		}
	}

	private static DataProfile profile(ListView list, int position) {
		return (DataProfile) list.getAdapter().getItem(position);
	}

	private static View row(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}

	/** Taps a field of the APN form and enters a value in its edit dialog. */
	private static void edit(ListView fields, int position, String value) {
		fields.performItemClick(row(fields, position), position, position);
		Hojy_CustomDialog dialog = (Hojy_CustomDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edit)).setText(value);
		dialog.findViewById(R.id.btn_positive).performClick();
	}
}
