/*
 * Forwards to DialogUtils for toasts and to NetworkUtil.isNetworkAvailable for whether a connected
 * network exists.
 */
package com.calravel.vguo.util.common;

import android.content.Context;

import com.calravel.vguo.util.NetworkUtil;

public class InfoHelper {

	public static void longToast(Context context, String text) {
		DialogUtils.longToast(context, text);
	}

	public static boolean checkNetWork(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}
}
