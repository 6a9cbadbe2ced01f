/*
 * Reads the app's own versionCode from the package manager; if its own package is not found, -1
 * comes back instead of an exception.
 */
package com.calravel.vguo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * The installed versionCode, or -1 when the package info can't be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}
}
