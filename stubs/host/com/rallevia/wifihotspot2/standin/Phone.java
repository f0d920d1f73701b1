package com.rallevia.wifihotspot2.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.InetAddresses;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The phone's side of the stand-in: puts Robolectric's Wi-Fi and connectivity shadows on the
 * device's Wi-Fi (its SSID, its MAC as the BSSID, an address on its loopback LAN), or off it: its
 * Wi-Fi network info then says DISCONNECTED and no network is active.
 * On the device's Wi-Fi the phone is one of the device's clients.
 */
public class Phone {

	public static final String MAC = "02:00:00:00:00:10", IP = "127.0.0.10";

	public static void joinMiFi(Context context) {
		join(context, MiFiDevice.get().ssid, MiFiDevice.get().mac);
	}

	public static void join(Context context, String ssid, String bssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setMacAddress(MAC);
		shadowOf(info).setInetAddress(InetAddresses.parseNumericAddress(IP));
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		MiFiDevice device = MiFiDevice.get();
		synchronized (device) {
			if (!bssid.equalsIgnoreCase(device.mac))
				device.clients.remove(device.station(device.clients, MAC));
			else if (device.station(device.clients, MAC) == null)
				device.connect(new MiFiDevice.Station("me", MAC, IP, "WiFi", 0, null));
		}
	}

	public static void leave(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MiFiDevice device = MiFiDevice.get();
		synchronized (device) {
			device.clients.remove(device.station(device.clients, MAC));
		}
	}
}
