/*
 * Polls a server for a "hot" item whenever the app's own package is not in the foreground, and
 * shows a status-bar notification if the item passes several checks. onStart and the broadcast
 * receiver both call senRequest. senRequest checks a preference flag and the network, fetches a
 * Version, and posts it to the handler as message 1. The handler compares the item's date and
 * index with a stored {date; id} pair from SharedPreferencesHelper. It then calls setNotification
 * and saves the item's values, so the next poll compares against them.
 */
package com.calravel.vguo.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calravel.vguo.R;
import com.calravel.vguo.activity.SplashActivity;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.util.NetworkUtil;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.Version;

import java.util.Date;
import java.util.List;

/**
 * 
 * <p>
 * 通知信息服务模块。
 * </p>
 */
public class NotificationService extends Service {

	private AlarmManager mAlarms;
	public static final String ACTION_RECEIVER = "NotificationService.action.reciver";
	public boolean isRun = true;
	private PendingIntent mOperation;
	private Version version = null;
	private long repeatTime = 30;
	public static boolean isRunningNotification = false;

	/** 收到广播且应用不在前台时请求数据并重新启动服务 */
	final BroadcastReceiver mServiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both conditions must hold: the intent must carry this service's action, and another
			// package's activity must be on top.
			if (ACTION_RECEIVER.equals(intent.getAction())
					&& !isTopActivity(context)) {
				senRequest();
				Intent service = new Intent(getApplication(),
						NotificationService.class);
				getApplication().startService(service);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Sets a one-shot RTC alarm 120 × 1000 = 120000 ms ahead; it fires mOperation once and must be
	 * set again to repeat.
	 */
	private void setAlarm() {
		int pollingInterval = 120;
		// Schedule the alarm!
		mAlarms.set(AlarmManager.RTC, System.currentTimeMillis()
				+ pollingInterval * 1000, mOperation);
		Log.e("setAlarm", "设置时钟 (秒)： " + pollingInterval);
	}

	/**
	 * The flag defaults to true, so requests go out until the setting is stored as false. The
	 * server call runs synchronously on the caller's thread.
	 */
	private void senRequest() {
		// 如果接受推送信息的标志为假，不接受通知
		boolean isNotification = PreferenceManager.getDefaultSharedPreferences(
				this).getBoolean("SETTING_NOTIFICATION", true);
		if (!isNotification)
			return;

		if (NetworkUtil.isNetworkAvailable(this)) {
			version = ResponseOper.getServerVersion2(getApplication());
			Message message = new Message();
			message.what = 1;
			// The message is posted even when the fetch returned null; handleMessage logs that
			// case and drops it.
			message.obj = version;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("notifiticateion", "notifiticateion:------------begin-----------");
		// Only polls while the user is outside the app; otherwise the start does nothing beyond
		// logging.
		if (!isTopActivity(this)) {

			Log.e("notifiticateion", "notifiticateion:------------send-----------");
			senRequest();
		}

	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	/**
	 * 
	 * 发送通知.
	 */
	private void setNotification(Version version) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		int icon = R.drawable.icon; // icon from resources
		CharSequence tickerText = version.hot_title; // ticker-text
		long when = System.currentTimeMillis(); // notification time

		Notification notification = new Notification(icon, tickerText, when);
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// 展开时的标题
		CharSequence contentTitle = version.hot_title;
		// 展开时的内容
		CharSequence contentText = version.hot_context;

		// Tapping opens SplashActivity rather than a screen for the item.
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentIntent);

		// 当显示通知栏时默认的声音
		notification.defaults = Notification.DEFAULT_SOUND;

		// The fixed id 1 makes each new hot notification replace the previous one.
		notificationManager.notify(1, notification);
	}

	/**
	 * 判断应用程序界面是否位于栈顶。
	 */
	private boolean isTopActivity(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);
		// At most one task is returned, the most recent, and its top activity's package is
		// compared with the app's hard-coded package name.
		List<ActivityManager.RunningTaskInfo> tasksInfo = manager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			String currentPackage = tasksInfo.get(0).topActivity
					.getPackageName();
			String packageName = "com.calravel.vguo";
			if (packageName.equals(currentPackage))
				return true;
		}
		return false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Log.e("notification", "net error!");
				return;
			} else {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					final Version version = (Version) msg.obj;
					Log.i("Hot", "version.hot_time:" + version.hot_time);
					if (version.hot_time == null || version.hot_time.length() <= 0)
						return;
					String[] hotNotifyData = SharedPreferencesHelper
							.getHotNotifyData(getApplication()); // {curDate;oldID}
					// Removing the dashes turns each date into a year-month-day number, so a plain
					// long comparison orders the dates correctly.
					long currentDate = Long.parseLong(DateUtil.getCurDate()
							.replace("-", ""));
					long hotDate = Long.parseLong(version.hot_time);
					if (hotDate < currentDate) {
						Log.i("Hot", "hotDate:" + hotDate + ",currentDate:"
								+ currentDate);
						return;
					}

					// Only an index strictly greater than the stored id is shown, so a repeated or
					// older item is skipped.
					if (Integer.parseInt(version.hot_index) <= Integer
							.parseInt(hotNotifyData[1])) {
						Log.i("Hot", "hot_index:" + version.hot_index
								+ ",oldID:" + hotNotifyData[1]);
						return;
					}
					if (version.hot_context == null
							|| version.hot_context.length() == 0)
						return;

					// 比较热点推送日期与推送间隔时间
					Date oldDate = DateUtil.getBeforeDays(new Date(),
							Integer.parseInt(version.slip));
					// The cutoff is today minus slip days. For example, with slip 3 and a last
					// stored date one day ago, lastNotifyDate exceeds the cutoff and the item is
					// suppressed. A slip of "0" disables this check.
					long lResultDate = Long.parseLong(DateUtil.formatDate(
							oldDate, "yyyy-MM-dd").replace("-", ""));
					long lastNotifyDate = Long.parseLong(hotNotifyData[0]);
					if (lastNotifyDate > lResultDate && !version.slip.equals("0")) {
						Log.i("Hot", "oldDate:" + lastNotifyDate + ",lResultDate:"
								+ lResultDate);
						return;
					}
					// After notifying, the item's hot_time, not today, is stored as the last date,
					// together with its index.
					setNotification(version);
					// 更新本地缓存
					SharedPreferencesHelper.setHotNotifyData(
							getApplication(), version.hot_time,
							version.hot_index, version.slip);
					break;
				default:
					break;
				}
			}
		}
	};

}
