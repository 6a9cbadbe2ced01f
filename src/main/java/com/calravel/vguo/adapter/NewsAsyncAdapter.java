/*
 * Feeds a ViewFlow with one page per news channel, each page a ListView filled by its own
 * NewsAdapter, so a page index doubles as the channel index everywhere. The constructor prepares
 * per-channel slots in the shared Cache: a Channel with a column list, and begin and end date
 * arrays. Drawing a page that has no columns starts a GetDataTask, and the page's footer starts
 * another after moving the channel's begin date further back. The task fetches the channel's
 * columns off the UI thread for the begin to end date range. Back on the UI thread it replaces the
 * column list, refreshes the page, resets the footer and sets its day label.
 */
package com.calravel.vguo.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.activity.A1Activity;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.ViewFlow;

public class NewsAsyncAdapter extends BaseAdapter {

	public static final String TAG = NewsAsyncAdapter.class.getSimpleName();
	/**
	 * Held as an Activity, not a plain Context, so onPostExecute can look up the updateNews view
	 * in the activity's layout.
	 */
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Progress views keyed by page position; the entry is replaced each time that page is drawn,
	 * so a finished task hides the one last drawn.
	 */
	private Map<Integer, View> progressViews = new HashMap<Integer, View>();
	/**
	 * One NewsAdapter per channel, in the order of Cache.channels; drawView and GetDataTask index
	 * it by page position.
	 */
	private List<NewsAdapter> adapters = new ArrayList<NewsAdapter>();
	/**
	 * Indexed by channel position; each footer's tag is its ListView, which onPostExecute uses to
	 * reach the list.
	 */
	private View[] footViews;// 脚view

	/**
	 * Overwritten on each drawView, so it holds the list of the page drawn last.
	 */
	private ListView listView;
	/**
	 * Per-channel flag read by the footer click, indexed by the ViewFlow's selected page; the
	 * constructor starts every entry false.
	 */
	private boolean[] isLoading;
	private View progresView;

	public NewsAsyncAdapter(Activity c) {
		mInflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;
		// With Cache.channels null nothing is prepared: isLoading and footViews stay null and
		// adapters stays empty.
		if (Cache.channels != null) {
			isLoading = new boolean[Cache.channels.size()];
			footViews = new View[Cache.channels.size()];
			// The date arrays are created only when absent and live in Cache, so dates a channel
			// reached earlier survive a new adapter instance.
			if (Cache.endDate == null)
				Cache.endDate = new Date[Cache.channels.size()];
			if (Cache.beginDate == null)
				Cache.beginDate = new Date[Cache.channels.size()];
			int count = 0;
			for (BaseChannel bc : Cache.channels) {
				isLoading[count] = false;
				// An existing Channel is reused, keeping columns already fetched; only its id and
				// name are refreshed from the channel list.
				if (Cache.channesColumns.get(count) == null) {
					Cache.channesColumns.put(count, new Channel());
				}
				Channel channel = Cache.channesColumns.get(count);
				channel.id = bc.id;
				channel.name = bc.name;
				if (channel.columns == null)
					channel.columns = new ArrayList<BaseColumn>();
				adapters.add(new NewsAdapter(c, channel));
				count++;
			}
		}
	}

	@Override
	public Channel getItem(int position) {
		// Returns the cached Channel for the page, the object that was passed to that page's
		// NewsAdapter.
		return Cache.channesColumns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "NewsAsyncAdapter.position========" + position);
		return drawView(convertView, position, parent);
	}

	/**
	 * Each row fades in over 50 ms while sliding down from one row-height above its place over 100
	 * ms; with a delay of 0.5 of the set's 100 ms, row n starts n × 50 ms after the first.
	 */
	private void makeAnimation(ListView listView) {
		AnimationSet set = new AnimationSet(true);
		// 透明动画
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(50);
		set.addAnimation(animation);
		// translate动画
		animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(100);
		set.addAnimation(animation);
		// 显示顺序控制器
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		listView.setLayoutAnimation(controller);
	}

	private View drawView(View convertView, int position, ViewGroup parent) {
		final Channel c = Cache.channesColumns.get(position);
		// The position is stored on the Channel so the footer click and GetDataTask can index the
		// date arrays, footViews and adapters from the channel alone.
		c.position = position;
		Log.i(TAG, c.name);
		// The parent must be the ViewFlow; the footer click reads its selected page to pick the
		// isLoading slot.
		final ViewFlow viewFlow = (ViewFlow) parent;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_list, null);
		}
		listView = (ListView) convertView.findViewById(R.id.newsList);
		// A footer is added only once per list view, before setAdapter below, which is the order
		// older ListView versions require. A recycled page keeps its footer (the list's tag), now
		// loading this channel.
		footViews[position] = drawFooter(viewFlow, listView,
				(View) listView.getTag(), c);
		// Setting the adapter on every draw points a recycled list at this channel, and the next
		// line scrolls it to the top.
		listView.setAdapter(adapters.get(position));
		listView.setSelection(0);

		TextView channelName = (TextView) convertView
				.findViewById(R.id.channelName);
		channelName.setText(c.name);

		/** 进度条 **/
		progresView = convertView.findViewById(R.id.layout_progress);
		// The progress view of the page view drawn last for a position is kept, the one shown.
		progressViews.put(position, progresView);
		// A page that already has columns shows them at once; an empty one keeps its progress view
		// until the task finishes.
		if (c.columns.size() > 0)
			progressViews.get(position).setVisibility(View.GONE);
		else {
			new GetDataTask().execute(c);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return Cache.channesColumns.size();
	}

	/**
	 * Returns the list's footer: the one given, or a new one added to the list when none is given.
	 * Each keeps the other as its tag, so a load can reach its list while the footer is scrolled
	 * off. A click loads channel.
	 */
	private View drawFooter(final ViewFlow viewFlow, final ListView listView,
			View footer, final Channel channel) {
		// init footer
		final View rtView = footer != null ? footer : mInflater.inflate(R.layout.news_footer, null);
		// Only a new footer is added and linked; a footer that was given already has both tags
		// set.
		if (footer == null) {
			listView.addFooterView(rtView);
			listView.setTag(rtView);
			rtView.setTag(listView);
		}
		rtView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NewsAsyncAdapter.this.isLoading[viewFlow
						.getSelectedItemPosition()]) {
					View pb = v.findViewById(R.id.bottom_progress);
					pb.setVisibility(View.VISIBLE);
					TextView tv = (TextView)v.findViewById(R.id.more_receive);
					tv.setText("正在加载更多新闻......");
					// Disabling the footer blocks repeat clicks until onPostExecute enables it
					// again.
					v.setEnabled(false);
					// The first click with no begin date starts from today; each click moves
					// beginDate back A1Activity.DAYS days, so the next fetch covers a longer range
					// ending at the same endDate.
					if (Cache.beginDate[channel.position] == null)
						Cache.beginDate[channel.position] = new Date();
					Cache.beginDate[channel.position] = DateUtil.getBeforeDays(
							Cache.beginDate[channel.position], A1Activity.DAYS);
					new GetDataTask().execute(channel);
				}
			}
		});

		return rtView;
	}

	public class GetDataTask extends AsyncTask<Channel, Void, Channel> {
		// The fetched columns, copied into the channel on the UI thread; null when the request failed.
		private List<BaseColumn> columns;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "GetDataTask's ID==============================" + Thread.currentThread().getId());
		}

		@Override
		protected Channel doInBackground(Channel... params) {
			Log.i(TAG, params[0].toString());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			// First-load range: beginDate defaults to A1Activity.DEFAULTDAYS days before now and
			// endDate to tomorrow, both sent as yyyy-MM-dd.
			if (Cache.beginDate[params[0].position] == null)
				Cache.beginDate[params[0].position] = DateUtil.getBeforeDays(new Date(), A1Activity.DEFAULTDAYS);
			if (Cache.endDate[params[0].position] == null)
				Cache.endDate[params[0].position] = DateUtil.getTomorrow(new Date());

			Channel channel = ResponseOper.getColumns2(
					NewsAsyncAdapter.this.context, String.valueOf(params[0].id),
					DateUtil.formatDate(Cache.beginDate[params[0].position], "yyyy-MM-dd"),
					DateUtil.formatDate(Cache.endDate[params[0].position], "yyyy-MM-dd"));
			columns = channel == null ? null : channel.columns;
			// Returns the input channel, not the fetched one, so onPostExecute updates the cached
			// Channel that the page's NewsAdapter shows.
			return params[0];
		}

		@Override
		protected void onPostExecute(Channel result) {
			// The footer's tag is its ListView; the selection is saved here and restored after the
			// refresh.
			ListView resultList = (ListView) NewsAsyncAdapter.this.footViews[result.position].getTag();
			int selectPosition = resultList.getSelectedItemPosition();
			// The list is replaced, not appended: each fetch covers the whole range, so moving
			// beginDate back grows the result. A null result leaves the channel with no columns.
			result.columns.clear();
			if(columns != null) result.columns.addAll(columns);
			for (BaseChannel bc : Cache.channels) {
				if (bc.id == result.id) {
					progressViews.get(result.position).setVisibility(View.GONE);
				}
			}
			// beginDate moves to the last column's sendDate, so the footer label and the next
			// click start from there, not from the requested date.
			if(result.columns != null && result.columns.size() > 0)
				Cache.beginDate[result.position] = result.columns.get(
						result.columns.size() - 1).sendDate;
			Log.i(TAG, "GetDataTask()'s notifyDataSetChanged===============" + Thread.currentThread().getId());
			adapters.get(result.position).notifyDataSetChanged();
			progressViews.get(result.position).setVisibility(View.GONE);
			View pb = NewsAsyncAdapter.this.footViews[result.position]
					.findViewById(R.id.bottom_progress);
			pb.setVisibility(View.GONE);
			TextView tv = (TextView)NewsAsyncAdapter.this.footViews[result.position]
					.findViewById(R.id.more_receive);
			tv.setText("查看" + DateUtil.getDayBetween2Date(Cache.beginDate[result.position], new Date()) + "天前");
			
			NewsAsyncAdapter.this.footViews[result.position].setEnabled(true);
			// Restoring the selection after notifyDataSetChanged keeps the refresh from leaving
			// the list at another row.
			resultList.setSelection(selectPosition);
			makeAnimation(resultList);
			View updateNews = NewsAsyncAdapter.this.context.findViewById(R.id.updateNews);
			// The updateNews view may be absent from the activity's layout; when present it is
			// hidden once any channel finishes.
			if(updateNews != null) updateNews.setVisibility(View.INVISIBLE);
			super.onPostExecute(result);
		}

	}

}
