/*
 * Common parent of the screens; it adds only a getter for the device's API level.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.os.Build;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends Activity {

	public int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}
}
