/*
 * Acts as the launch screen. On first run, or until the user opts out, it shows a disclaimer
 * dialog chosen by substrings of the device model, then either enters the app or exits it.
 * Entering shows a full-screen splash layout and, one second later, sends an activation message on
 * a plain thread while a background task refreshes the shared channel cache. When that task ends,
 * the screen size and the measured heights of two probe text views are stored in App fields and
 * saved to preferences, then the home activity opens and the splash finishes. Separately, every
 * onCreate schedules an hourly repeating alarm for the notification service.
 */
package com.calravel.vguo.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.NetworkUtil;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.BaseChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {

	/**
	 * Kept in a field only to schedule the alarm at the end of onCreate.
	 */
	AlarmManager am;
	/**
	 * Probe view from the splash layout; only its measured height is used, in onPostExecute.
	 */
	TextView testTextView;
	TextView testTitleTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置为竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Must run before any setContentView; here the content is set later in intoPage, whether
		// that is reached directly or from a dialog button.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String isShowDisclaimers = SharedPreferencesHelper.getValue(this, "isShowDisclaimers");
		// Only the exact string "false" skips the dialogs; a missing value (first launch) or
		// anything else falls through to the model checks. Example: a model containing "ZTE" with
		// no saved flag shows the checkbox dialog, while an HTC or unmatched model enters
		// directly.
		if(isShowDisclaimers != null && isShowDisclaimers.equals("false")){
			// 进入程序
			intoPage();
		}else if(Build.MODEL.contains("A790e") || Build.MODEL.contains("A560e") || Build.MODEL.contains("A600e")  
				|| Build.MODEL.contains("联想") || Build.MODEL.contains("lenovo") || Build.MODEL.contains("Lenovo")
				|| Build.MODEL.contains("中兴") || Build.MODEL.contains("ZTE")){
			// 机型中兴或者联想
			showZXDialog();
		}else if(Build.MODEL.contains("摩托罗拉") || Build.MODEL.contains("Motorola")){
			
			// 机型中摩托罗拉
			showMotorolaDialog();
		}else if(Build.MODEL.contains("HTC")){
			
			// 机型HTC，进入程序
			intoPage();
		}else{
			// 进入程序
			intoPage();
		}

		// 每小时启动一次通知服务
		Intent intent = new Intent("com.calravel.vguo.service.NotificationService");
		intent.setPackage(getPackageName()); // explicit by package, as services must be since Android 5
		am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// FLAG_CANCEL_CURRENT cancels any pending intent with the same request code 0 and the same
		// intent, so each onCreate replaces the earlier one with a fresh one.
		PendingIntent pi = PendingIntent.getService(this,0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
		long now = System.currentTimeMillis();
		// The first run is immediate, then it repeats every AlarmManager.INTERVAL_HOUR (one hour);
		// RTC_WAKEUP also wakes the device.
		am.setRepeating(AlarmManager.RTC_WAKEUP,now,AlarmManager.INTERVAL_HOUR, pi);
	}
	
	/**
	 * Disclaimer dialog with a "don't show again" checkbox from the disclaimers layout; it is not
	 * cancelable, so only its buttons or the key listener below can close it.
	 */
	private void showZXDialog() {
    	View content = LayoutInflater.from(this).inflate(R.layout.disclaimers,  null);//包内对话框加载
		final CheckBox cb=(CheckBox)content.findViewById(R.id.isShow);
        AlertDialog dialog = 
        	new AlertDialog.Builder(this)
            .setCancelable(false)
            .setIcon(R.drawable.alert_dialog_icon)
            .setTitle(R.string.alert_dialog_zx_msg1)
            .setView(content)
            .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// The opt-out is saved only when the box is checked; either way the app is
                	// entered.
                	if(cb.isChecked()){
	                	// 设置不再显示免责声明
	
	        			Map<String, String> map = new HashMap<String, String>();
	        			map.put("isShowDisclaimers", "false");
	        			SharedPreferencesHelper.setMap(SplashActivity.this, map);
                	}

        			// 进入程序
        			intoPage();
                }
            })
            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	exitApp();
                }
            })
            .create();
        
        dialog.show(); 
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				
				boolean handled = false;
				
				// Back exits the whole app instead of dismissing the dialog, since the dialog is
				// not cancelable.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//判断是否按下返回键

					exitApp();
					handled = true;
					
		        }else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {//判断是否按下 搜索键

		        	// Search is consumed and does nothing while the dialog is up.
		        	handled = true;
		        	
		        }

				// Returning false for other keys leaves them to the dialog's normal handling.
				return handled;
			}
		});

	}
	
    /**
     * Same flow as the checkbox dialog but with a plain message; pressing OK saves the opt-out
     * unconditionally.
     */
    private void showMotorolaDialog() {
    	 AlertDialog dialog = 
         	new AlertDialog.Builder(this)
             .setCancelable(false)
             .setIcon(R.drawable.alert_dialog_icon)
             .setTitle(R.string.alert_dialog_two_buttons_msg)
             .setMessage(R.string.alert_dialog_two_buttons2_msg)
             .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	// 设置不再显示免责声明

         			Map<String, String> map = new HashMap<String, String>();
         			map.put("isShowDisclaimers", "false");
         			SharedPreferencesHelper.setMap(SplashActivity.this, map);

        			// 进入程序
        			intoPage();
                 }
             })
             .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	exitApp();
                 }
             })
             .create();
         
         dialog.show();
         
         dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 			
 			@Override
 			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 				
 				boolean handled = false;
 				
 				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//判断是否按下返回键

 					exitApp();
 					handled = true;
 					
 		        }else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {//判断是否按下 搜索键

 		        	handled = true;
 		        	
 		        }

 				return handled;
 			}
 		});
  	
      }
    
    /**
     * Checkbox dialog that reuses the disclaimers layout with its message text replaced by the HTC
     * string.
     */
    private void showHTCDialog() {
   	 	View content = LayoutInflater.from(this).inflate(R.layout.disclaimers,  null);//包内对话框加载
		TextView tv = (TextView) content.findViewById(R.id.message);
		tv.setText(R.string.alert_dialog_htc_msg);
        final CheckBox cb=(CheckBox)content.findViewById(R.id.isShow);
   	 	
        AlertDialog dialog = 
         	new AlertDialog.Builder(this)
             .setCancelable(false)
             .setIcon(R.drawable.alert_dialog_icon)
             .setTitle(R.string.alert_dialog_zx_msg1)
             .setView(content)
             .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	if(cb.isChecked()){
	                 	// 设置不再显示免责声明
	
	         			Map<String, String> map = new HashMap<String, String>();
	         			map.put("isShowDisclaimers", "false");
	         			SharedPreferencesHelper.setMap(SplashActivity.this, map);
                 	}

        			// 进入程序
        			intoPage();
                 }
             })
             .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                 	exitApp();
                 }
             })
             .create();
         
         dialog.show(); 
         
         dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
 			
 			@Override
 			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 				
 				boolean handled = false;
 				
 				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//判断是否按下返回键

 					exitApp();
 					handled = true;
 					
 		        }else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {//判断是否按下 搜索键

 		        	handled = true;
 		        	
 		        }

 				return handled;
 			}
 		});
    }
    
    /**
     * 执行退出程序命令
     */
    private void exitApp(){
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		MainService.stopService(getApplication());

		// Below Froyo (API 8) the package restart call ends the app; from Froyo on, the service is
		// stopped, the home screen is brought forward in a new task and the process is ended with
		// System.exit.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			activityManager.restartPackage(this.getPackageName());
		} else {
			stopService(new Intent(getApplication(), MainService.class));
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);
		}
    }
    
    /**
     * 执行进入程序命令
     */
    private void intoPage(){
		// Makes the window full screen before the splash layout is set.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN|2000,
				WindowManager.LayoutParams.FLAG_FULLSCREEN|2000);
		setContentView(R.layout.splash);
		//获取指示文字高度
		testTextView = (TextView)findViewById(R.id.testHeight);
		testTitleTextView = (TextView)findViewById(R.id.testTitleHeight);
		
		Handler handler = new Handler();
		// The splash work starts 1000 ms after the layout is set; the probe views are read only
		// later, in onPostExecute.
		handler.postDelayed(new splashhandler(), 1000);
    }

	/**
	 * Runs on the main thread; activation is sent on its own thread and is not waited for, while
	 * the channel list is fetched by a background task, after which home opens on the main thread.
	 */
	class splashhandler implements Runnable {
		public void run() {
			// 联网发送激活信息
				new Thread() {
					@Override
					public void run() {
						// Skips activation entirely when no network is available; no retry is made
						// here.
						if (NetworkUtil.isNetworkAvailable(SplashActivity.this)) {
							ResponseOper.sendActivation(SplashActivity.this);
						}
					}
				}.start();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// Without network the cache is left as it was and the task goes straight to
					// onPostExecute.
					if(NetworkUtil.isNetworkAvailable(SplashActivity.this)){
						// The column cache is cleared before the fetch, so it stays empty even if
						// the fetch then returns null.
						Cache.channesColumns.clear();
						List<BaseChannel> channels = ResponseOper.getChannelList2(SplashActivity.this);
						// A null result keeps the previous Cache.channels instead of replacing it
						// with null.
						if(channels != null){
							Cache.channels = channels;
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					// Display size in pixels, read on the main thread after the background work
					// has finished.
					App.SCREEN_WIDTH = wm.getDefaultDisplay().getWidth();
					App.SCREEN_HEIGHT = wm.getDefaultDisplay().getHeight();
					
					// Each height is the laid-out pixel height of a probe view; a view not yet
					// laid out reports 0.
					App.TEXTVIEW_NEWS_HEIGHT = testTextView.getHeight();
					App.TEXTVIEW_NEWS_TITLE_HEIGHT = testTitleTextView.getHeight();
					
					Map<String, String> map = new HashMap<String, String>();
					// Values are saved as decimal strings, e.g. a height of 42 is stored as "42".
					map.put("TEXTVIEW_NEWS_HEIGHT", App.TEXTVIEW_NEWS_HEIGHT+"");
					map.put("TEXTVIEW_NEWS_TITLE_HEIGHT", App.TEXTVIEW_NEWS_TITLE_HEIGHT+"");
					SharedPreferencesHelper.setMap(SplashActivity.this, map);

					// 跳转到主页
					Intent intent = new Intent(getApplication(), A1Activity.class);
					startActivity(intent);
					// Applies the transition animations to this switch; it must follow
					// startActivity to take effect.
					overridePendingTransition(R.anim.a2, R.anim.a1);
					// Finishing removes the splash from the back stack, so Back from home does not
					// return here.
					finish();
				}
			}.execute();
		}
	}
}
