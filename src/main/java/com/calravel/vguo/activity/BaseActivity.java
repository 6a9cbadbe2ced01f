package com.calravel.vguo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.calravel.vguo.service.MainService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens. It keeps the screens that are alive so that quitting can close them
 * all.
 */
public class BaseActivity extends Activity {

	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * Asks whether to quit; "是" stops MainService and closes every open screen.
	 */
	public void exitApplication() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("提示");
		ad.setMessage("是否退出应用?");
		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int i) {
				MainService.stopService(getApplication());
				stopService(new Intent(getApplication(), MainService.class));
				for (Activity activity : new ArrayList<Activity>(activities)) {
					activity.finish();
				}
			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	public int getSDKVersionNumber() {
		return Build.VERSION.SDK_INT;
	}
}
