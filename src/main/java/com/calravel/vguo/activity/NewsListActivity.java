/*
 * Loads one column's posts on a background task, sorts them with TopNewsComparator, stores them in
 * Cache.columnMap under the column id, and lists them. Tapping a row gives WeiboActivity the
 * channel position, the column id, the row index, the post id, and both the channel and the loaded
 * column, so that screen can page through the same posts. column stays null until the load
 * succeeds, and taps made before then are ignored.
 */
package com.calravel.vguo.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.adapter.NewsWeiboAdapter;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.util.TopNewsComparator;
import com.calravel.vguo.util.common.DialogUtils;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Content;

import java.util.Collections;

/**
 * One column's posts, opened from a tile of the home screen. A post opens WeiboActivity, which
 * pages through the column.
 */
public class NewsListActivity extends BaseActivity {

	private int columnId;
	private int channelPosition;
	private Channel channel;
	private Column column;
	private ListView listView;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.anews_list);

		// Missing int extras default to 0. channelPosition is also the key used for
		// Cache.channesColumns.
		columnId = getIntent().getIntExtra("id", 0);
		channelPosition = getIntent().getIntExtra("position", 0);
		// This may be null, in which case openWeibo falls back to Cache.channesColumns for this
		// channel position.
		channel = (Channel) getIntent().getSerializableExtra("cache");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		progressView = findViewById(R.id.layout_progress);
		listView = (ListView) findViewById(R.id.lv_weibos);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header views, so subtracting them gives the index into
				// column.contents. For example, with one header, row position 3 is content 2.
				openWeibo(position - listView.getHeaderViewsCount());
			}
		});

		new GetContentsTask().execute(columnId);
	}

	/**
	 * Opens WeiboActivity on the post at index in this column.
	 */
	private void openWeibo(int index) {
		// This guard covers taps made before the load finishes and taps on headers or footers,
		// whose index falls outside the list.
		if (column == null || index < 0 || index >= column.contents.size()) {
			return;
		}
		Content content = column.contents.get(index);
		Intent intent = new Intent(this, WeiboActivity.class);
		intent.putExtra("channelPosition", channelPosition);
		intent.putExtra("columnId", columnId);
		intent.putExtra("position", index);
		// content.id holds the post id as text and is parsed to a long; a non-numeric id throws
		// NumberFormatException.
		intent.putExtra("weiboId", Long.parseLong(content.id));
		intent.putExtra("cacheColumns", channel != null ? channel : Cache.channesColumns.get(channelPosition));
		intent.putExtra("cacheColumnMap", column);
		startActivity(intent);
		// overridePendingTransition must come right after startActivity to apply to this
		// transition.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class GetContentsTask extends AsyncTask<Integer, Void, Column> {

		@Override
		protected Column doInBackground(Integer... params) {
			// This runs off the main thread, and a null result means the load failed.
			Column result = ResponseOper.getContents2(NewsListActivity.this, String.valueOf(params[0]));
			if (result != null) {
				// Top posts first, as WeiboActivity sorts the columns it loads itself.
				Collections.sort(result.contents, new TopNewsComparator());
			}
			return result;
		}

		@Override
		protected void onPostExecute(Column result) {
			// The spinner is hidden on both success and failure.
			progressView.setVisibility(View.GONE);
			if (result == null) {
				DialogUtils.longToast(NewsListActivity.this, "专题内容加载失败");
				return;
			}
			column = result;
			// The column is also published to Cache.columnMap under columnId, replacing any
			// earlier load of the same column.
			Cache.columnMap.put(columnId, column);
			listView.setAdapter(new NewsWeiboAdapter(NewsListActivity.this, column.contents));
		}
	}
}
