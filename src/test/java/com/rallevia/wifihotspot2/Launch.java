package com.rallevia.wifihotspot2;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import com.rallevia.wifihotspot2.activity.loadingNewActivity;
import com.rallevia.wifihotspot2.server.SpeedTestServer;
import com.rallevia.wifihotspot2.server.VendorServer;
import com.rallevia.wifihotspot2.standin.AndroidHost;
import com.rallevia.wifihotspot2.standin.MiFiDevice;
import com.rallevia.wifihotspot2.standin.MiFiHttpFront;
import com.rallevia.wifihotspot2.standin.Phone;

/**
 * The start command: the host's part only. It starts the stand-ins on loopback and points the
 * settings at them, puts the phone on the device's Wi-Fi, opens the launcher, then does what
 * Android would: runs the main looper, starts each activity and service the app starts, and
 * prints each screen's class and visible texts; the last screen goes to target/launch-*.png.
 * -Dlaunch.device=off leaves the device stand-in off; -Dlaunch.runs=N opens the app N times.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

	@BeforeClass
	public static void standIns() throws Exception {
		MiFiHttpFront.start();
		if ("off".equals(System.getProperty("launch.device"))) {
			MiFiDevice.get().poweredOff = true;
		}
		VendorServer.start();
		SpeedTestServer.start();
		System.setProperty("wifihotspot.ping", "127.0.0.1");
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost.prepare();
		Phone.joinMiFi(app);
		int runs = Integer.getInteger("launch.runs", 2);
		for (int run = 1; run <= runs; run++) {
			System.out.println("=== run " + run + ": the user taps the app");
			open(Robolectric.buildActivity(loadingNewActivity.class));
			follow(app, 20);
			Activity top = top();
			if (top != null) {
				snapshot(top, "launch-" + run + ".png");
				if (top.getClass().getSimpleName().equals("UserGuideActivity")) {
					System.out.println("--- the user swipes to the guide's last page");
					ViewPager pager = (ViewPager) top.findViewById(R.id.guide_viewpager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					shadowOf(Looper.getMainLooper()).idle();
				}
				for (View button : buttons(top.getWindow().getDecorView(), new ArrayList<View>())) {
					if (top.getClass().getSimpleName().equals("UserGuideActivity") && button.isShown()) {
						System.out.println("--- the user taps " + label(button));
						button.performClick();
						follow(app, 20);
						snapshot(top(), "launch-" + run + "-next.png");
						break;
					}
				}
			}
			for (ActivityController<? extends Activity> c : screens) {
				if (!c.get().isFinishing()) {
					c.pause().stop().destroy();
				}
			}
			screens.clear();
		}
	}

	private void open(ActivityController<? extends Activity> controller) {
		screens.add(controller);
		controller.setup();
	}

	/** Runs the main looper for about the given seconds of app time, starting what the app starts. */
	private void follow(Application app, int seconds) throws Exception {
		String shown = "";
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
			}
			for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(screens)) {
				Intent next;
				while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
					startActivity(next);
				}
			}
			Intent next;
			while ((next = shadowOf(app).getNextStartedActivity()) != null) {
				startActivity(next);
			}
			Activity top = top();
			String now = top == null ? "" : describe(top);
			if (!now.equals(shown)) {
				System.out.println(now);
				shown = now;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("--- the app starts " + cls.getSimpleName());
		open(Robolectric.buildActivity(cls, intent));
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) throws Exception {
		ComponentName name = intent.getComponent();
		if (name == null) {
			return;
		}
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name.getClassName());
		System.out.println("--- the app starts the service " + cls.getSimpleName());
		Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	private Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			Activity a = screens.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	private String describe(Activity activity) {
		StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]");
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private List<View> buttons(View view, List<View> found) {
		if (view instanceof android.widget.Button) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private String label(View button) {
		return String.valueOf(((TextView) button).getText());
	}

	private void snapshot(Activity activity, String name) throws Exception {
		if (activity == null) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target", name);
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("--- screen " + activity.getClass().getSimpleName() + " saved as " + out.getPath());
	}
}
