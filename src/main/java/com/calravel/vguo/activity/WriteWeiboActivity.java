/*
 * Compose screen for a new post. Without a valid session, it first sends the user to LoginActivity
 * and builds the screen only after RESULT_OK. Publishing checks the network and the text, shows a
 * progress dialog and queues a TASK_NEW_WEIBO task on MainService. The service later finds this
 * screen through App and calls refresh with the outcome. A live counter shows the text length.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.bean.Constants;
import com.calravel.vguo.bean.Task;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.common.InfoHelper;
import com.calravel.vguo.util.common.StringUtils;
import com.weibo.net.Weibo;

import java.util.HashMap;
import java.util.Map;

/**
 * 发表新微博
 */
public class WriteWeiboActivity extends BaseActivity implements OnClickListener {
	private EditText contentEditText;
	private TextView wordCounterTextView;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		if (!Weibo.getInstance().isSessionValid()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, Constants.activitysMap.get(getClass().getSimpleName()));
		} else {
			init();
		}
		// The screen is registered under its canonical name even while the login screen is up.
		// MainService.refreshScreen looks it up with this same key, so the two must match.
		App.i().setActiveContext(getClass().getCanonicalName(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK builds the screen; anything else, including backing out of the login
		// screen, closes this one.
		if (resultCode == Activity.RESULT_OK) {
			init();
		} else {
			finish();
		}
	}

	private void init() {
		contentEditText = (EditText) findViewById(R.id.share_content);
		wordCounterTextView = (TextView) findViewById(R.id.share_word_counter);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.publish).setOnClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage("发送中...");
		dialog.setIndeterminate(false);
		// Cancelling the dialog only hides it. The queued task still runs, and refresh still
		// reports the outcome.
		dialog.setCancelable(true);
		contentEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				textCountSet();
			}
		});
		// This is called once so the counter is correct before the first edit, for example 0 for
		// an empty field.
		textCountSet();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.publish:
			// Nothing is queued when the network check fails or when isChecked rejects the text.
			if (!InfoHelper.checkNetWork(v.getContext())) {
				Toast.makeText(v.getContext(), "网络连接失败，请检查网络设置！", Toast.LENGTH_LONG).show();
			} else if (isChecked()) {
				dialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("content", contentEditText.getText().toString());
				// The post is sent later on MainService's worker thread, and its outcome arrives
				// through refresh on the main thread.
				MainService.newTask(new Task(MainService.TASK_NEW_WEIBO, params));
			}
			break;
		}
	}

	/**
	 * 发送结果：param[0]任务类型，param[1]新微博，失败时为null
	 */
	public void refresh(Object... param) {
		if (dialog != null) {
			dialog.dismiss();
		}
		// param[1] is the created post, or null on failure. A call with fewer than two values also
		// counts as a failure.
		if (param.length > 1 && param[1] != null) {
			Toast.makeText(this, "微博发送成功", Toast.LENGTH_LONG).show();
			contentEditText.setText("");
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			Toast.makeText(this, "微博发送失败", Toast.LENGTH_LONG).show();
		}
	}

	private boolean isChecked() {
		String text = contentEditText.getText().toString();
		// Blank text and text longer than 140 chars are refused with a hint. For example, 145
		// chars shows 已超出5字.
		if (StringUtils.isBlank(text)) {
			Toast.makeText(this, "说点什么吧", Toast.LENGTH_SHORT).show();
			return false;
		} else if (text.length() > 140) {
			Toast.makeText(this, "已超出" + (text.length() - 140) + "字", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void textCountSet() {
		// The length counts UTF-16 chars, so each common Chinese character counts as one.
		int currentLength = contentEditText.getText().toString().length();
		// From 0 to 140 the count is shown in black. Past that, the remainder is shown in red as a
		// negative number, for example -10 at 150 chars.
		if (currentLength <= 140) {
			wordCounterTextView.setTextColor(Color.BLACK);
			wordCounterTextView.setText(String.valueOf(currentLength));
		} else {
			wordCounterTextView.setTextColor(Color.RED);
			wordCounterTextView.setText(String.valueOf(140 - currentLength));
		}
	}
}
