/*
 * Lets a logged-in user comment on one weibo status, or repost it, where the status comes from the
 * "weiboId" intent extra and the starting repost choice from the "zhuanfa" extra. Without a valid
 * session it first opens LoginActivity and only builds the screen once that returns RESULT_OK.
 * init wires the views, the emotion grid and the live character counter. Publishing checks the
 * network and the text, shows a progress dialog and queues a Task on MainService. refresh reads
 * the outcome from its second argument. GetDataTask loads the status once and then pages of
 * comments into a shared list each time the list footer is tapped.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.adapter.WeiboAndCommentsAdapter;
import com.calravel.vguo.app.emotions.IDs;
import com.calravel.vguo.bean.Constants;
import com.calravel.vguo.bean.Task;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.ui.QuickAction;
import com.calravel.vguo.ui.QuickActionGrid;
import com.calravel.vguo.ui.QuickActionWidget;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.common.InfoHelper;
import com.calravel.vguo.util.common.StringUtils;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Comments;
import weibo4j.Timeline;
import weibo4j.model.Comment;
import weibo4j.model.Paging;
import weibo4j.model.WeiboException;

// 发表评论或转发微博
public class NewCommentActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = NewCommentActivity.class.getSimpleName();
	private WeiboAndCommentsAdapter adapter;
	private Button back, publish;
	private EditText contentEditText;
	private QuickActionWidget emotionGrid;
	private ImageView img_wb_item_content_pic, emoticonchooseBtn;
	private TextView wordCounterTextView = null, txt_wb_item_content;
	private ListView weiboListView;
	private View footer, titleView, progresView;
	private ProgressDialog dialog = null;
	/**
	 * Shared between GetDataTask runs and the adapter. Each page is appended here, and the same
	 * instance is passed to the adapter, so appending and calling notifyDataSetChanged is enough
	 * to show new rows.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	/**
	 * Fetched on the first GetDataTask run only and reused afterwards; the adapter is built with
	 * this value.
	 */
	private weibo4j.model.Status status;
	private CheckBox isZhuanfa;
	private String weiboId;
	private boolean zhuanfa;

	private static class MyQuickAction extends QuickAction {
		/**
		 * With black as both the multiply and the add colour, every pixel's RGB channels end up
		 * black.
		 */
		private static final ColorFilter BLACK_CF = new LightingColorFilter(Color.BLACK, Color.BLACK);

		public MyQuickAction(Context ctx, int drawableId, CharSequence title) {
			super(ctx, drawableId, title);
		}

		@SuppressWarnings("unused")
		private static Drawable buildDrawable(Context ctx, int drawableId) {
			Drawable d = ctx.getResources().getDrawable(drawableId);
			d.setColorFilter(BLACK_CF);
			return d;
		}
	}

	private QuickActionWidget.OnQuickActionClickListener mActionListener = new QuickActionWidget.OnQuickActionClickListener() {
		public void onQuickActionClicked(QuickActionWidget widget, int position) {
			// The tapped position indexes the defualt_emotions array, so that array must be in the
			// same order as IDs.ids, which builds the grid. For example, tapping the third icon
			// appends entry 2, padded with a space on each side.
			String[] emotionNames = widget.getContentView().getContext().getResources().getStringArray(R.array.defualt_emotions);
			String emotionName = emotionNames[position];
			contentEditText.setText(contentEditText.getText() + " " + emotionName + " ");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_comment);

		weiboId = getIntent().getStringExtra("weiboId");
		zhuanfa = getIntent().getBooleanExtra("zhuanfa", false);
		// With no id, only a toast is shown: init never runs, so no buttons or counter are wired.
		if (weiboId == null) {
			InfoHelper.longToast(this, "该微博读取失败");
		} else {// 判断是否登录
			if (!Weibo.getInstance().isSessionValid()) {
				Intent intent = new Intent(this, LoginActivity.class);
				// The request code is looked up by this class's simple name. onActivityResult
				// ignores it and only looks at the result code.
				startActivityForResult(intent, Constants.activitysMap.get(this.getClass().getSimpleName()));
			} else {// 已经登录
				init();// 进入应用
			}
		}
		App.i().setActiveContext(this.getClass().getCanonicalName(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled login, closes this page.
		switch (resultCode) {
			case Activity.RESULT_OK :
				Log.i(TAG, "findAllViewsById()====================firstlogin");
				init();// 登录成功后初始化界面
				break;
			default :
				finish();// 关闭当前页面
				break;
		}
	}

	private void newTask() {
		// 启动获取评论的线程
		GetDataTask getDataTask = new GetDataTask();
		// Each call creates a new task because an AsyncTask instance can be executed only once.
		getDataTask.execute();
	}

	public void init() {
		contentEditText = (EditText) findViewById(R.id.share_content);
		isZhuanfa = (CheckBox) findViewById(R.id.isZhuanfa);
		// The checkbox stays editable. Its state at publish time, not the extra, decides which
		// task updateStatus queues and which toast refresh shows.
		isZhuanfa.setChecked(zhuanfa);

		dialog = new ProgressDialog(this);
		dialog.setMessage("分享中...");
		dialog.setIndeterminate(false);
		// Being cancelable, the dialog can be dismissed with back while the queued task keeps
		// running.
		dialog.setCancelable(true);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		publish = (Button) findViewById(R.id.publish);
		publish.setOnClickListener(this);
		weiboListView = (ListView) findViewById(R.id.lv_weibos);
		weiboListView.setVisibility(View.GONE);
		weiboListView.setItemsCanFocus(false);

		footer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.weibo_footer, null);
		weiboListView.addFooterView(footer);
		// The footer disables itself so repeated taps can't start parallel loads. onPostExecute
		// re-enables it only when a page arrives, so a failed load leaves it disabled with the
		// loading text.
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				View progressView = v.findViewById(R.id.bottom_progress);
				progressView.setVisibility(View.VISIBLE);
				((TextView) v.findViewById(R.id.more_receive)).setText("正在加载更多评论......");
				v.setEnabled(false);
				newTask();// 加载更多评论
			}
		});

		progresView = findViewById(R.id.layout_progress);
		progresView.setVisibility(View.GONE);
		txt_wb_item_content = (TextView) findViewById(R.id.txt_wb_item_content);
		img_wb_item_content_pic = (ImageView) findViewById(R.id.img_wb_item_content_pic);

		// 构造表情widget
		emotionGrid = new QuickActionGrid(this);
		for (int i = 0; i < IDs.ids.length; i++) {
			emotionGrid.addQuickAction(new MyQuickAction(this, IDs.ids[i], ""));
		}
		emotionGrid.setOnQuickActionClickListener(mActionListener);
		emoticonchooseBtn = (ImageView) findViewById(R.id.share_emoticonchoose);
		emoticonchooseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				emotionGrid.show(v);
			}
		});

		wordCounterTextView = (TextView) findViewById(R.id.share_word_counter);
		// textCountSet runs on all three callbacks. In beforeTextChanged the text is still the old
		// value, and the later callbacks overwrite that count.
		TextWatcher watcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textCountSet();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				textCountSet();
			}

			public void afterTextChanged(Editable s) {
				textCountSet();
			}
		};

		contentEditText.addTextChangedListener(watcher);
	}

	public void refresh(Object... param) {// 统一的更新View
		// Progress view and dialog are hidden on every call, whatever the outcome.
		progresView.setVisibility(View.GONE);
		if (dialog != null) {
			dialog.dismiss();
		}
		// param[1] carries the outcome: non-null means success. With fewer than two arguments,
		// only the progress UI is cleared.
		if (param.length > 1) {
			if (param[1] != null) {// 更新成功
				if (isZhuanfa.isChecked()) {
					InfoHelper.longToast(this, "微博转发成功");
				} else {
					InfoHelper.longToast(this, "评论发送成功");
				}
				// On success the text is cleared, the caller is told to reload via RESULT_OK, and
				// the page closes. On failure the page stays open so the user can retry.
				contentEditText.setText("");
				setResult(Activity.RESULT_OK);// 告诉父类Activity，需要重新更新自己
				finish();
			} else {// 更新失败
				if (isZhuanfa.isChecked()) {
					InfoHelper.longToast(this, "微博转发失败");
				} else {
					InfoHelper.longToast(this, "评论发送失败");
				}
			}
		}
		Log.i(TAG, "ok--------");
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back :
				// Back also reports RESULT_OK, so the caller reloads even when nothing was sent.
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case R.id.publish :
				// The network check comes before validation, so an offline user sees only the
				// network toast.
				if (!InfoHelper.checkNetWork(v.getContext())) {
					Toast.makeText(v.getContext(), "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
					break;
				} else if (isChecked()) {
					// The dialog is shown before queuing and is dismissed in refresh.
					dialog.show();
					updateStatus();
				}
				break;
		}
	}

	/**
	 * 提交评论或转发任务
	 */
	private void updateStatus() {
		// This may be empty when reposting, since isChecked allows blank text for a repost.
		String msg = contentEditText.getText().toString();
		Task task = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("weiboId", weiboId);
		params.put("content", msg);

		// Task type MainService.TASK_REPOST is queued when the repost box is checked and
		// MainService.TASK_NEW_COMMENT otherwise. Both carry the same weiboId and content keys.
		if (isZhuanfa.isChecked()) {// 转发
			task = new Task(MainService.TASK_REPOST, params);
		} else {
			task = new Task(MainService.TASK_NEW_COMMENT, params);
		}

		MainService.newTask(task);
	}

	/**
	 * Blank text passes only for a repost. Text over 140 characters fails and reports the
	 * overflow: 150 characters shows "已超出10字". Exactly 140 passes.
	 */
	private boolean isChecked() {
		boolean ret = true;
		if (StringUtils.isBlank(contentEditText.getText().toString())) {
			if (!isZhuanfa.isChecked()) {
				Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
				ret = false;
			}
		} else if (contentEditText.getText().toString().length() > 140) {
			int currentLength = contentEditText.getText().toString().length();
			Toast.makeText(this, "已超出" + (currentLength - 140) + "字", Toast.LENGTH_SHORT).show();
			ret = false;
		}

		return ret;
	}

	/**
	 * Up to 140 characters the counter shows the length in black. Beyond that it shows the
	 * negative remainder in red: 145 characters shows "-5".
	 */
	private void textCountSet() {
		String textContent = contentEditText.getText().toString();
		int currentLength = textContent.length();
		if (currentLength <= 140) {
			wordCounterTextView.setTextColor(Color.BLACK);
			wordCounterTextView.setText(String.valueOf(textContent.length()));
		} else {
			wordCounterTextView.setTextColor(Color.RED);
			wordCounterTextView.setText(String.valueOf(140 - currentLength));
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<Comment>> {
		@Override
		protected void onPreExecute() {
			Log.i(TAG, "GetDataTask's ID==============================" + Thread.currentThread().getId());
		}

		@Override
		protected List<Comment> doInBackground(Void... params) {// 具体消耗时间的操作
			try {
				// A fixed 2-second delay before any network call; an interruption simply skips the
				// rest of the wait.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			try {
				if (status == null) {
					status = new Timeline().showStatus(weiboId);
				}

				Paging paging = null;

				// The first run asks for page 1 with 3 items. Later runs keep page 1 with 3 items
				// but set maxId to the id of the last loaded comment, so paging continues from
				// there.
				if (commentList.size() == 0) {// 第一次访问
					paging = new Paging(1, 3);
				} else {// 继续访问
					paging = new Paging(commentList.get(commentList.size() - 1).getId());
					paging = new Paging(1, 3);
					paging.setMaxId(commentList.get(commentList.size() - 1).getId());
				}

				return new Comments().getCommentById(weiboId, paging, 0).getComments();
			} catch (WeiboException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			progresView.setVisibility(View.GONE);
			if (result != null) {
				// Every returned page loses its first element, including the very first page, so a
				// page of 3 adds at most 2 comments to commentList.
				if (result.size() > 0) {
					result.remove(0);
				}

				commentList.addAll(result);

				View progressView = footer.findViewById(R.id.bottom_progress);
				progressView.setVisibility(View.GONE);
				((TextView) footer.findViewById(R.id.more_receive)).setText("查看更多评论......");
				footer.setEnabled(true);

				// The adapter is built once, with the status fetched on the first run. Later pages
				// only grow commentList and notify the adapter.
				if (adapter == null) {// 第一次获取
					adapter = new WeiboAndCommentsAdapter(NewCommentActivity.this, status, commentList);
					weiboListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
