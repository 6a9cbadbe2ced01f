/*
 * Stand-in for the Umeng feedback service (com.feedback.UMFeedbackService), an outside service
 * that is not rebuilt: opening it only tells the user that feedback is not available.
 */
package com.feedback;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {
	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
	}
}
