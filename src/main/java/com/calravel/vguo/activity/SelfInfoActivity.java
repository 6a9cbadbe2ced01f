/*
 * Shows a Weibo user's profile, either the signed-in user's own or another user's reached from a
 * post, a comment or a name, and lets the viewer follow or unfollow that user. onCreate, or
 * onActivityResult after a login round-trip, binds the views and starts one of two background
 * fetches chosen by weiboId and viewType. The fetch stores the result in the shared user field,
 * and setViews then fills the screen. The click handlers act only once isReceivedData is true.
 * They pass that user to WeiboInfoActivity or run AttentionTask, which swaps which of the two
 * follow buttons is visible.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.droidfu.widgets.WebImageView;
import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.bean.Constants;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.common.DialogUtils;
import com.weibo.net.Weibo;

import weibo4j.Friendships;
import weibo4j.Timeline;
import weibo4j.Users;
import weibo4j.model.User;
import weibo4j.model.WeiboException;

/**
 * 点击头像查看个人资料
 */
public class SelfInfoActivity extends BaseActivity {

	public final static String USER = "user";
	private static final String TAG = SelfInfoActivity.class.getSimpleName();

	private WebImageView icon;
	private TextView address, description;
	private TextView attention, weibo, fans, topic, favorite;
	private TextView name, titleName;
	private Button back, refresh, titleCreateWeibo,edit_bt;
	private LinearLayout favLayout, blacklistLayout;
	private LinearLayout weiboLayout, fansLayout, attentionLayout, topicLayout;
	private Button attentionBt, cancelAttentionBt;
	private ProgressBar titleProgress;
	private View progressView;
	private TextView blacklist;
	private ImageView gender,img_wb_item_V;

	private User user;

	/**
	 * Null when the screen is opened without a "weiboId" extra; together with viewType it picks
	 * own-profile mode, which needs both null and type 0.
	 */
	private String weiboId;// 从微博列表（时间线）进入时的微博id
	private String uid;// 从评论进入的用户id
	private String wbName;// 从转发和其他进入的用户昵称
	private int viewType = 0;// 访问哪个页面0:不是；1：评论；2：其他；
	private boolean isReceivedData = false;// 是否成功获取用户数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.self_info);
		weiboId = getIntent().getStringExtra("weiboId");
		uid = getIntent().getStringExtra("uid");
		wbName = getIntent().getStringExtra("name");
		viewType = getIntent().getIntExtra("type", 0);

		// Without a valid session the views are not bound here, so no fetch may start until login
		// returns RESULT_OK, because every task's onPostExecute touches bound views.
		if (!Weibo.getInstance().isSessionValid()) {
			Intent intent = new Intent(SelfInfoActivity.this,
					LoginActivity.class);
			// The request code comes from a per-class lookup; onActivityResult switches only on
			// resultCode, so the code is never checked on return.
			startActivityForResult(intent, Constants.activitysMap.get(this
					.getClass().getSimpleName()));
		} else {
			findAllViewsById();
			App.i().setActiveContext(getClass().getCanonicalName(), this);
			// Own profile: the follow buttons are hidden because a user cannot follow themselves.
			// Any other case goes to GetUserTask, where weiboId may be null for types 1 and 2
			// because those branches read uid or wbName instead.
			if (weiboId == null && viewType == 0) {
				GetSelfTask task = new GetSelfTask();
				task.execute();
				attentionBt.setVisibility(View.GONE);
				cancelAttentionBt.setVisibility(View.GONE);
			} else {
				GetUserTask task = new GetUserTask();
				task.execute(weiboId);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, including a cancelled login, closes the screen, since
		// the profile cannot be fetched without a session.
		switch (resultCode) {
		case Activity.RESULT_OK:
			Log.i(TAG, "findAllViewsById()====================firstlogin");
			findAllViewsById();
			if (weiboId == null && viewType == 0) {
				// A profile already in Cache.user (the user who just signed in) is shown directly
				// without a network fetch, and the links work on it as after a fetch.
				if (Cache.user != null) {
					user = Cache.user;
					setViews(Cache.user);
					progressView.setVisibility(View.GONE);
					isReceivedData = true;
				} else {
					GetSelfTask task = new GetSelfTask();
					task.execute();
				}
				attentionBt.setVisibility(View.GONE);
				cancelAttentionBt.setVisibility(View.GONE);
			} else {
				GetUserTask task = new GetUserTask();
				task.execute(weiboId);
			}
			App.i().setActiveContext(getClass().getCanonicalName(), this);
			break;
		case Activity.RESULT_CANCELED:
			finish();
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Must run before any task completes and before setViews, since both write to these views; it
	 * also installs every click handler, so it runs once per path into a loaded screen.
	 */
	private void findAllViewsById() {
		img_wb_item_V=(ImageView)findViewById(R.id.img_wb_item_V);
		progressView = findViewById(R.id.layout_progress);

		icon = (WebImageView) findViewById(R.id.selfinfo_userIcon);

		name = (TextView) findViewById(R.id.selfinfo_userName);
		gender = (ImageView) findViewById(R.id.selfinfo_userGender);

		address = (TextView) findViewById(R.id.selfinfo_address);

		description = (TextView) findViewById(R.id.selfinfo_description);

		attentionLayout = (LinearLayout) findViewById(R.id.selfinfo_attentionLayout);
		attentionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guard keeps the user field from being sent before a fetch has filled it; a
				// failed fetch sets the flag false again.
				if (isReceivedData) {
					Intent intent = new Intent(SelfInfoActivity.this,
							WeiboInfoActivity.class);
					intent.putExtra(SelfInfoActivity.USER, user);
					intent.putExtra("type", 1);// 访问用户关注界面的标识
					startActivity(intent);
				}
			}
		});
		attention = (TextView) findViewById(R.id.selfinfo_guanzhu);

		weiboLayout = (LinearLayout) findViewById(R.id.selfinfo_weiboLayout);
		weiboLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					Intent intent = new Intent(SelfInfoActivity.this,
							WeiboInfoActivity.class);
					intent.putExtra(SelfInfoActivity.USER, user);
					intent.putExtra("type", 0);// 如果为0则为当前用户微博
					startActivity(intent);
				}

			}
		});
		weibo = (TextView) findViewById(R.id.selfinfo_weibo);

		fansLayout = (LinearLayout) findViewById(R.id.selfinfo_fansLayout);
		fansLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					Intent intent = new Intent(SelfInfoActivity.this,
							WeiboInfoActivity.class);
					intent.putExtra(SelfInfoActivity.USER, user);
					intent.putExtra("type", 2);// 如果为2则为用户粉丝界面
					startActivity(intent);

				}
			}
		});
		fans = (TextView) findViewById(R.id.selfinfo_fans);

		topicLayout = (LinearLayout) findViewById(R.id.selfinfo_topicLayout);
		topicLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					DialogUtils.longToast(v.getContext(),"该功能暂未实现，敬请期待！");
				}
			}
		});
		topic = (TextView) findViewById(R.id.selfinfo_topic);

		favLayout = (LinearLayout) findViewById(R.id.selfinfo_favLayout);
		favorite = (TextView) findViewById(R.id.selfinfo_favorite);
		favLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					DialogUtils.longToast(v.getContext(),"该功能暂未实现，敬请期待！");
				}
			}
		});
		
		blacklistLayout = (LinearLayout) findViewById(R.id.selfinfo_blacklistLayout);
		blacklist = (TextView) findViewById(R.id.selfinfo_blacklist);
		blacklistLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					DialogUtils.longToast(v.getContext(),"该功能暂未实现，敬请期待！");
				}
			}
		});
		
		
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		refresh = (Button) findViewById(R.id.refresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-runs the same fetch that onCreate chose. The progress view is hidden again in
				// either task's onPostExecute, whether the fetch succeeds or fails.
				progressView.setVisibility(View.VISIBLE);
				if (weiboId == null && viewType == 0) {
					GetSelfTask task = new GetSelfTask();
					task.execute();
				} else {
					GetUserTask task = new GetUserTask();
					task.execute(weiboId);
				}

			}
		});

		attentionBt = (Button) findViewById(R.id.attentionBt);
		cancelAttentionBt = (Button) findViewById(R.id.cancelAttentionBt);
		attentionBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					AttentionTask task = new AttentionTask();
					task.execute(true);
				}
			}
		});
		cancelAttentionBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isReceivedData) {
					AttentionTask task = new AttentionTask();
					task.execute(false);
				}

			}
		});

	}

	/**
	 * Expects a non-null user; both callers pass only a fetched or cached profile.
	 */
	private void setViews(User user) {
		icon.setImageUrl(user.getAvatarLarge());
		icon.loadImage();
		gender.setVisibility(View.VISIBLE);
		// The gender code is compared directly. "m" and "f" pick an icon, and any other value,
		// such as "n", hides the icon.
		if (user.getGender().equals("m")) {
			gender.setImageResource(R.drawable.icon_male);
		} else if (user.getGender().equals("f")) {
			gender.setImageResource(R.drawable.icon_female);
		} else {
			gender.setVisibility(View.GONE);
		}
		if (user.isVerified())
			img_wb_item_V.setVisibility(View.VISIBLE);
		else
			img_wb_item_V.setVisibility(View.GONE);
		
		name.setText(user.getScreenName());

		address.setText(user.getLocation());

		description.setText(user.getDescription());

		// Counts are shown as plain integers, e.g. 1520 followees gives the text "1520", with no
		// shortening.
		attention.setText(String.valueOf(user.getFriendsCount()));

		weibo.setText(String.valueOf(user.getStatusesCount()));

		fans.setText(String.valueOf(user.getFollowersCount()));

		topic.setText("-");

		favorite.setText(String.valueOf(user.getFavouritesCount()));
	}

	/**
	 * Takes one Boolean, where true means follow and false means unfollow. The result is that same
	 * value on success or null on failure, so onPostExecute can tell the three outcomes apart.
	 */
	private class AttentionTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// true为加关注，false为取消关注
			Boolean isAttention = params[0];
			try {
				Friendships fs = new Friendships();
				if (isAttention) {
					// Acts on the id of the profile currently held in the user field, which the
					// isReceivedData guard on the buttons ensures is set.
					fs.createFriendshipsById(user.getId());
				} else {
					fs.destroyFriendshipsDestroyById(user.getId());
				}
			} catch (WeiboException e) {
				e.printStackTrace();
				isAttention = null;
			} finally {
				// Returning from finally hands back the value as it stands: the requested action,
				// or null when the catch ran.
				return isAttention;
			}

		}

		@Override
		protected void onPostExecute(Boolean isAttention) {
			String message;
			// On failure the buttons keep their current state; only the toast reports the error.
			if (isAttention == null) {
				message = "操作失败";
			} else {
				if (isAttention) {
					message = "已关注该用户";
					attentionBt.setVisibility(View.GONE);
					cancelAttentionBt.setVisibility(View.VISIBLE);
				} else {
					message = "已取消关注该用户";
					attentionBt.setVisibility(View.VISIBLE);
					cancelAttentionBt.setVisibility(View.GONE);
				}
			}
			DialogUtils.longToast(SelfInfoActivity.this, message);
		}

	}

	/**
	 * Fetches the signed-in user's own profile by the id held in MainService.nowUser.
	 */
	private class GetSelfTask extends AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			Users users = new Users();

			try {
				// Assigns the activity field, which the click handlers send on. A failed refresh
				// returns null and keeps the field as it was.
				user = users.showUserById(MainService.nowUser.getUserId().toString());
			} catch (WeiboException e) {
				e.printStackTrace();
				return null;
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			progressView.setVisibility(View.GONE);
			if (user == null) {
				DialogUtils.longToast(SelfInfoActivity.this, "用户信息读取失败");
				isReceivedData = false;
			} else {
				// Caching the profile lets onActivityResult show it later without a fetch.
				Cache.user = user;
				setViews(Cache.user);
				isReceivedData = true;
			}
		}

	}

	/**
	 * Fetches another user's profile. viewType 1 looks them up by uid, 2 by screen name, and
	 * anything else by the author of the post whose id is passed as params[0]. It also records
	 * whether the signed-in user already follows them.
	 */
	private class GetUserTask extends AsyncTask<String, Void, User> {
		/**
		 * Taken from user.isFollowing(). It is not read when the fetch fails, so the follow buttons
		 * then keep what they showed.
		 */
		private boolean isAttention = false;

		@Override
		protected User doInBackground(String... params) {
			Timeline timeline = new Timeline();
			try {
				if (viewType == 1) {
					user = new Users().showUserById(uid);
					isAttention = user.isFollowing();
				} else if (viewType == 2) {
					user = new Users().showUserByScreenName(wbName);
					isAttention = user.isFollowing();
				} else {
					// Only this branch reads params[0]; e.g. type 0 with weiboId "123" loads post
					// 123 and takes its author.
					weibo4j.model.Status status = timeline.showStatus(params[0]);
					user = status.getUser();
					isAttention = user.isFollowing();
				}
			} catch (WeiboException e) {
				e.printStackTrace();
				return null;
			}
			return user;
		}

		@Override
		protected void onPostExecute(User user) {
			progressView.setVisibility(View.GONE);
			if (user == null) {
				DialogUtils.longToast(SelfInfoActivity.this, "用户信息读取失败");
				isReceivedData = false;
				// The follow buttons keep what they showed.
				return;
			} else {
				setViews(user);
				isReceivedData = true;
			}
			if (isAttention) {
				attentionBt.setVisibility(View.GONE);
				cancelAttentionBt.setVisibility(View.VISIBLE);
			} else {
				attentionBt.setVisibility(View.VISIBLE);
				cancelAttentionBt.setVisibility(View.GONE);
			}
			if (isReceivedData) {
				// Runs after the follow-state choice above so it can override it: when the fetched
				// account's name matches the signed-in user's, both buttons are hidden.
				if (user.getName().equals(MainService.nowUser.getUserName())) {
					// 自己不能关注自己
					attentionBt.setVisibility(View.GONE);
					cancelAttentionBt.setVisibility(View.GONE);
				}
			}
		}

	}
}
