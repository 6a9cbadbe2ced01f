/*
 * Stand-in for the Umeng analytics agent (com.mobclick.android.MobclickAgent), an outside
 * statistics service that is not rebuilt: the calls this app makes are accepted and do nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
