package com.rallevia.wifihotspot2.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

/**
 * The part of Android that Robolectric leaves out and the app relies on: launching an activity
 * inside another (LocalActivityManager, the pagers' embedded pages). Robolectric's activity thread
 * would check it against the SDK sandbox, a service it doesn't run; here, as on devices without
 * that sandbox, the check is off.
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
	}
}
