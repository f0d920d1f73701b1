/*
 * Stores the auto-switch setting as a string through SharedPreferencesTool and reads it back as an
 * int, and maps a signal strength to a level from 0 to 4. The synchronized static methods all lock
 * on the class, so reads and writes of the setting do not overlap.
 */
package com.rallevia.wifihotspot2.module.mifimanager;

import android.content.Context;

import com.rallevia.wifihotspot2.util.SharedPreferencesTool;

public class WiFiAutoSwitchRelative {


	public synchronized static void saveAutoSwitchOnOff(int onOff, Context context) {
		SharedPreferencesTool.writeStrConfig("auto_switch_on_off", onOff + "", context);
	}

	/**
	 * Returns 0 both when the setting is unset and when the stored text is not an integer.
	 */
	public synchronized static int getAutoSwitchOnOff(Context context) {
		int value = 0;
		try {
			String onOff = SharedPreferencesTool.readStrConfig("auto_switch_on_off", context);
			if (onOff != null && !onOff.equals("")) {
				value = Integer.parseInt(onOff);
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Unlike getAutoSwitchOnOff, an unset or empty value gives -1, so callers can tell it apart
	 * from a stored 0; text that is not an integer still gives 0.
	 */
	public synchronized static int getAutoSwitchOnOffValue(Context context) {
		int value = 0;
		try {
			String onOff = SharedPreferencesTool.readStrConfig("auto_switch_on_off", context);
			if (onOff != null && !onOff.equals("")) {
				value = Integer.parseInt(onOff);
			} else {
				value = -1;
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * Branches are checked in order, so -55 and -54 fall into level 3. Level 4 starts at -53 and
	 * covers every value above it. Example: -80 gives 2, and anything below -100 gives 0.
	 */
	public static int getSingalLevel(int signal) {
		int signalLevel = 0;
		if (signal >= -100 && signal <= -86) {
			signalLevel = 1;
		} else if (signal >= -85 && signal <= -71) {
			signalLevel = 2;
		} else if (signal >= -70 && signal <= -54) {
			signalLevel = 3;
		} else if (signal >= -55) {
			signalLevel = 4;
		} else {
			signalLevel = 0;
		}
		return signalLevel;
	}
}
