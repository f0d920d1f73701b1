/*
 * Saves the close-device switch as a string under its own key and reads it back as an int through
 * SharedPreferencesTool. The class-level lock on each method keeps reads and writes from
 * overlapping.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class closeMiFiRelative {

	public synchronized static void saveCloseMiFiSwitchOnOff(int onOff, Context context) {
		SharedPreferencesTool.writeStrConfig("close_mifi_on_off", onOff + "", context);
	}

	/**
	 * Returns 0 when the value is unset or not an integer.
	 */
	public synchronized static int getCloseMiFiSwitchOnOff(Context context) {
		int value = 0;
		try {
			String onOff = SharedPreferencesTool.readStrConfig("close_mifi_on_off", context);
			if (onOff != null && !onOff.equals("")) {
				value = Integer.parseInt(onOff);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Returns -1 when the value is unset or empty and 0 when the text is not an integer, so an
	 * unset switch can be told apart from a stored 0.
	 */
	public synchronized static int getCloseMiFiSwitchOnOffValue(Context context) {
		int value = 0;
		try {
			String onOff = SharedPreferencesTool.readStrConfig("close_mifi_on_off", context);
			if (onOff != null && !onOff.equals("")) {
				value = Integer.parseInt(onOff);
			} else {
				value = -1;
			}
		} catch (Exception e) {
		}
		return value;
	}


}
