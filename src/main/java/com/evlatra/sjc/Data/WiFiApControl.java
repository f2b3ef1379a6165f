/*
 * Reaches the Wi-Fi access-point methods of WifiManager through reflection. A static block looks
 * them up by name once per class load, and getApControl hands out an instance only when all four
 * were found. Each instance wraps one WifiManager. Every call catches any failure, prints it and
 * returns a fallback value.
 */
package com.evlatra.sjc.Data;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.lang.reflect.Method;

public class WiFiApControl {
	public static String TAG = "WiFiApControl";

	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	public static final String EXTRA_PREVIOUS_WIFI_AP_STATE = "previous_wifi_state";

	private WifiManager wifiMgr;
	private static Method mGetWifiApState;
	private static Method mIsWifiApEnabled;
	private static Method mSetWifiApEnabled;
	private static Method mGetWifiApConfiguration;
	static {
		// Matches by name alone; if more than one declared method shares a name, the last one the
		// loop sees is kept.
		for (Method method : WifiManager.class.getDeclaredMethods()) {
			String name = method.getName();
			if (name.equals("getWifiApState"))
				mGetWifiApState = method;
			else if (name.equals("isWifiApEnabled"))
				mIsWifiApEnabled = method;
			else if (name.equals("setWifiApEnabled"))
				mSetWifiApEnabled = method;
			else if (name.equals("getWifiApConfiguration"))
				mGetWifiApConfiguration = method;
		}
	}

	public static boolean isApSupported() {
		return mGetWifiApState != null && mIsWifiApEnabled != null
				&& mSetWifiApEnabled != null && mGetWifiApConfiguration != null;
	}

	public static WiFiApControl getApControl(WifiManager wm) {
		// Returns null when any of the four methods is missing, so callers must check before use.
		return isApSupported() ? new WiFiApControl(wm) : null;
	}

	private WiFiApControl(WifiManager wm) {
		wifiMgr = wm;
	}

	public boolean isWifiApEnabled() {
		try {
			// A null result fails to unbox and also lands in the catch, yielding false.
			return ((Boolean) mIsWifiApEnabled.invoke(wifiMgr)).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns -1 on failure, which matches none of the WIFI_AP_STATE constants 10 to 14.
	 */
	public int getWifiApState() {
		try {
			return ((Integer) mGetWifiApState.invoke(wifiMgr)).intValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	public WifiConfiguration getWifiApConfiguration() {
		try {
			// Returns null both on failure and when WifiManager itself returns null.
			return (WifiConfiguration) mGetWifiApConfiguration.invoke(wifiMgr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		try {
			// false covers both a thrown failure and a false result from WifiManager.
			return ((Boolean) mSetWifiApEnabled
					.invoke(wifiMgr, config, enabled)).booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
