/*
 * Shows the text at once as a toast of the long duration.
 */
package com.calravel.vguo.util.common;

import android.content.Context;
import android.widget.Toast;

public class DialogUtils {

	public static void longToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
