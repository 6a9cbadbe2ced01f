/*
 * Reads the active network from the connectivity service and reduces it to one of the int codes.
 * No active network, or one not connected, is NETWORK_NONE; Wi-Fi is NETWORK_WIFI; every other
 * connected type counts as NETWORK_MOBILE. checkNetworkType refines the mobile case by looking for
 * a WAP gateway in the connection's extra info.
 */
package com.calravel.vguo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connection state from ConnectivityManager.
 */
public class NetworkUtil {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_WIFI = 1;
	public static final int NETWORK_MOBILE = 2;
	/** A mobile connection through a carrier WAP gateway (access point name holding "wap"). */
	public static final int NETWORK_WAP = 5;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * NETWORK_NONE, NETWORK_WIFI or NETWORK_MOBILE.
	 */
	public static int getNetworkState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
	}

	/**
	 * Like getNetworkState, but a mobile connection through a WAP gateway gives NETWORK_WAP.
	 */
	public static int checkNetworkType(Context context) {
		int state = getNetworkState(context);
		if (state == NETWORK_MOBILE) {
			String apn = getActiveNetworkInfo(context).getExtraInfo();
			// The name is lower-cased first, so an access point named in capitals, such as one
			// ending in "WAP", also matches.
			if (apn != null && apn.toLowerCase().contains("wap")) {
				return NETWORK_WAP;
			}
		}
		return state;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts the same as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
