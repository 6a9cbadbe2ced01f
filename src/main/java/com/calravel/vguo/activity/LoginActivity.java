/*
 * Runs the Weibo sign-in on a background task and reports the outcome through the activity result.
 * On success, the task saves the user to the local database and to shared preferences. Then, back
 * on the main thread, it publishes the user to MainService.nowUser and the profile to Cache.user
 * before finishing with RESULT_OK.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.calravel.vguo.R;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.bean.UserInfo;
import com.calravel.vguo.db.UserInfoServices;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;

import weibo4j.Users;
import weibo4j.model.User;
import weibo4j.model.WeiboException;

/**
 * 微博登录：成功后保存用户并返回RESULT_OK，取消返回RESULT_CANCELED
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	private Button back, login;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		// The result is set to cancelled first, so leaving by the system back key, or any exit
		// other than a successful sign-in, also reads as RESULT_CANCELED.
		setResult(Activity.RESULT_CANCELED);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		progressView = findViewById(R.id.layout_progress);
		progressView.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.login:
			// The button is disabled while the task runs so that a second tap cannot start a
			// parallel sign-in. It is enabled again only when the sign-in fails.
			login.setEnabled(false);
			progressView.setVisibility(View.VISIBLE);
			new LoginTask().execute();
			break;
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, UserInfo> {
		/**
		 * The profile is kept in a field because onPostExecute receives only the UserInfo, yet it
		 * must also publish this User to Cache.user.
		 */
		private User user;

		@Override
		protected UserInfo doInBackground(Void... params) {
			Weibo weibo = Weibo.getInstance();
			AccessToken token = weibo.authorize();
			weibo.setAccessToken(token);
			try {
				user = new Users().showUserById(token.getUid());
			} catch (WeiboException e) {
				e.printStackTrace();
				// The token set above is cleared again when the profile cannot be loaded.
				// Returning null tells onPostExecute that the sign-in failed.
				weibo.setAccessToken(null);
				return null;
			}
			// This same record, of type "sina" with "1" as its default flag, goes to the database,
			// to the preferences and, on success, to MainService.nowUser.
			UserInfo info = new UserInfo(token.getUid(), user.getScreenName(),
					"sina", token.getToken(), token.getSecret(), "1",
					token.getExpiresTime());
			new UserInfoServices(LoginActivity.this).saveUser(info);
			SharedPreferencesHelper.saveLoginUser(LoginActivity.this, info);
			return info;
		}

		@Override
		protected void onPostExecute(UserInfo info) {
			progressView.setVisibility(View.GONE);
			if (info == null) {
				login.setEnabled(true);
				Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			MainService.nowUser = info;
			Cache.user = user;
			Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
