package com.rallevia.wifihotspot2.standin;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.rallevia.wifihotspot2.activity.loadingNewActivity;

/**
 * The part of Android that Robolectric leaves out and the app relies on: launching an activity
 * inside another (LocalActivityManager, the pagers' embedded pages). Robolectric's activity thread
 * would check it against the SDK sandbox, a service it doesn't run; here, as on devices without
 * that sandbox, the check is off. And a phone in use: its external storage mounted, and the app's
 * task in front while its screens are shown (a test of the background pace sets the tasks back).
 */
public class AndroidHost {

	public static void prepare() {
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS",
				Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] { FeatureFlags.class },
						new InvocationHandler() {
							@Override
							public Object invoke(Object proxy, Method method, Object[] args) {
								return false;
							}
						}));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, loadingNewActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}
}
