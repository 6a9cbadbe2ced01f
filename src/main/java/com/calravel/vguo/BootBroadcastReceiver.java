/*
 * Reacts to its broadcast by scheduling a repeating alarm for the notification service, then posts
 * a reminder that opens SplashActivity if the stored notify data allows it. When that data is
 * missing or its index 1 is "0", the channel meta-data and the time in index 2 decide. Otherwise
 * the time in index 0 must be at least 5 days old.
 */
package com.calravel.vguo;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calravel.vguo.activity.SplashActivity;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.SharedPreferencesHelper;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startNotification(context);
		String[] notifyData = SharedPreferencesHelper.getNotifyData(context);
		if (null == notifyData || notifyData[1].equals("0")) { //第一次接入通知
			// Default kept if the package lookup fails.
			String UMENG_CHANNEL = "V20120813";
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// A channel containing all three markers gets the notification at once, with no time
			// check.
			if (UMENG_CHANNEL.contains("V20") && UMENG_CHANNEL.contains("EMW") && UMENG_CHANNEL.contains("YYSD")) {
				setNotification(context);
			} else if(notifyData[2].equals("0")){
				// No time is stored yet, so the current time in milliseconds is recorded as the
				// third value, and the 30-day check applies on a later broadcast.
				SharedPreferencesHelper.setNotifyData(context, null, "0", System.currentTimeMillis()+"");
			} else {
				boolean isNeedNotification = isNeedNitification(Long.parseLong(notifyData[2]), 30);
				if(isNeedNotification) setNotification(context);
			}
		} else {
			boolean isNeedNotification = isNeedNitification(Long.parseLong(notifyData[0]), 5);
			if(isNeedNotification){
				setNotification(context);
			}
		}

	}

	private void startNotification(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent("com.calravel.vguo.service.NotificationService");
		i.setPackage(context.getPackageName()); // explicit by package, as services must be since Android 5
		// FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent. After the first run, the
		// alarm repeats every 20*60*1000 = 1,200,000 ms.
		PendingIntent  pi = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

		Log.e("boot", "startNotification");
		// 首次运行时延迟30分钟激活启动服务
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, 20*60*1000, pi);
	}

	private void setNotification(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.icon;
		CharSequence tickerText = "蝴蝶V博";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = "蝴蝶V博";
		CharSequence contentText = "看新闻，玩微薄，请点击启动软件！";
		Intent notificationIntent = new Intent(context, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// A fixed id means a later call replaces the shown notification instead of adding another.
		final int SVC_ID = 1;
		mNotificationManager.notify(SVC_ID, notification);
	}
	
	private boolean isNeedNitification(long oldTime, int days){
		long currentTime = System.currentTimeMillis();
		long time = currentTime - oldTime;
		// The 24L forces long arithmetic: 30 days is 2,592,000,000 ms, which is past the int
		// limit. With days set to 5, the limit is 432,000,000 ms.
		if(time >= days*24L*3600*1000){
			return true;
		}
		return false;
	}
}
