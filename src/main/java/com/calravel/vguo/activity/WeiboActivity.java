/*
 * Shows Weibo posts one per page in a ViewPager, each page a list holding the post and its
 * comments. With columnId 0 a single post from the intent is shown; otherwise every post of a
 * column is taken from Cache.columnMap, and reaching a column's first or last page loads the
 * neighbouring columns of the same channel and splices their pages in. In column mode mListViews,
 * ids and contentList are kept index-aligned, and columnIdMap maps each Content back to its
 * column. GetDataTask loads comments per post into commentsMap and keeps one adapter per post in
 * wacAdapters. A menu grid acts on the id of the current page.
 */
package com.calravel.vguo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.adapter.WeiboAndCommentsAdapter;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.TopNewsComparator;
import com.calravel.vguo.util.common.DialogUtils;
import com.calravel.vguo.util.common.InfoHelper;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Content;
import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Comments;
import weibo4j.Favorite;
import weibo4j.model.Comment;
import weibo4j.model.Paging;
import weibo4j.model.WeiboException;

public class WeiboActivity extends BaseActivity {
	private final String TAG = WeiboActivity.class.getSimpleName();
	private ViewPager myViewPager;// 定义ViewPager对象
	private MyPagerAdapter myAdapter;// 定义ViewPager的适配器
	private List<View> mListViews;// 定义View数组对象
	private Button back;

	private GridView menuGrid;
	private LinearLayout oper_weibo;

	private LayoutInflater mInflater;
	/**
	 * Column of the page now shown; 0 selects single-post mode. onPageSelected rewrites it from
	 * columnIdMap as the user crosses column boundaries.
	 */
	private int columnId;
	private int oldColumnId;
	/**
	 * Key into Cache.channesColumns for the channel whose column order defines a column's
	 * neighbours.
	 */
	private int channelPosition;
	/**
	 * Index within the column's contents of the post to open first.
	 */
	private int position;
	/**
	 * Post id per page, same index as mListViews; menu actions and comment loading read it by
	 * pager position.
	 */
	private List<String> ids;
	private List<String> userIds;
	private long weiboId;
	private long userId;
	private int currentItem = -1;
	/**
	 * Holds the Status passed in the intent, keyed by its id; only single-post mode reads it.
	 */
	private Map<Long, weibo4j.model.Status> statusMap;
	/**
	 * Comments per post id. The first element is used as the since-id for newer comments, the last
	 * as the max-id for older ones.
	 */
	private Map<Long, List<Comment>> commentsMap;
	/**
	 * One adapter per post id, so only the first load sets it on the ListView and later loads
	 * reuse it.
	 */
	private Map<Long, WeiboAndCommentsAdapter> wacAdapters;
	private Map<Integer, Column> columnMap;
	// 自定义带图片和文字的菜单名和图片，图片放在res.drawable文件夹下面
	String menu_name_array[] = { "转发", "评论", "收藏", "用户信息" };
	/**
	 * Index order must match the switch in makeMenu (0 repost, 1 comment, 2 favorite, 3 user
	 * info), and getMenuAdapter reads both arrays with the same index, so this array must be at
	 * least as long as the names.
	 */
	int menu_image_array[] = { R.drawable.ic_zhuanfa, R.drawable.ic_pinglun,
			R.drawable.ic_shoucang, R.drawable.ic_user_info };
	/**
	 * Content per page in column mode, in the same order as mListViews and ids.
	 */
	private List<Content> contentList;
	private View menuView;
	/**
	 * Column each Content came from, so a page spliced in from a neighbouring column reports its
	 * own column.
	 */
	private Map<Content, Integer> columnIdMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo);
		ExchangeConstants.ONLY_CHINESE = false;
		ExchangeConstants.ROUND_ICON = false;
		ImageView goadV = (ImageView) findViewById(R.id.Enter_UMeng_xp_imageView);
		Drawable drawable = this.getBaseContext().getResources()
				.getDrawable(R.drawable.umeng_xp_handler_rc);
		new ExchangeViewManager(this, new ExchangeDataService()).addView(
				7, goadV, drawable);
		// init looks up views, so it must run after setContentView.
		init();
	}

	public void init() {
		ids = new ArrayList<String>();
		userIds = new ArrayList<String>();
		statusMap = new HashMap<Long, weibo4j.model.Status>();
		commentsMap = new HashMap<Long, List<Comment>>();
		wacAdapters = new HashMap<Long, WeiboAndCommentsAdapter>();
		columnMap = new HashMap<Integer, Column>();
		contentList = new ArrayList<Content>();
		columnIdMap = new HashMap<Content, Integer>();
		// Missing extras default to 0, which means single-post mode and no weibo id.
		channelPosition = getIntent().getIntExtra("channelPosition", 0);
		columnId = getIntent().getIntExtra("columnId", 0);
		oldColumnId = columnId;
		position = getIntent().getIntExtra("position", 0);
		weiboId = getIntent().getLongExtra("weiboId", 0l);
		// A Status extra takes precedence over the weiboId extra and supplies the user id; its
		// statusMap entry is what GetDataTask receives in single-post mode.
		weibo4j.model.Status status = (weibo4j.model.Status) getIntent()
				.getSerializableExtra("weibo");
		if (status != null) {
			weiboId = Long.valueOf(status.getId());
			userId = Long.valueOf(status.getUser().getId());
			statusMap.put(Long.valueOf(status.getId()), status);
		} else {
			// When the shared cache is empty, the channel and column passed in the intent are put
			// back into it under channelPosition and columnId.
			if (Cache.channesColumns != null
					&& Cache.channesColumns.size() > 0) {

			} else {
				Channel channel = (Channel) getIntent().getSerializableExtra(
						"cacheColumns");
				Column column = (Column) getIntent().getSerializableExtra(
						"cacheColumnMap");
				if (channel != null) {
					Log.i(TAG, TAG + ":" + "有缓存数据" + "channel");
					Cache.channesColumns.put(channelPosition, channel);
				}
				if (column != null) {
					Log.i(TAG, TAG + ":" + "有缓存数据" + "column");
					Cache.columnMap.put(columnId, column);
				}
			}
		}
		// 转发与评论、收藏按钮的显示布局
		oper_weibo = (LinearLayout) findViewById(R.id.oper_weibo);

		// Pages are built before the menu; the menu only appears when a weibo id is known, so a
		// column opened with weiboId 0 has no action bar.
		makeViewPager();
		if (weiboId > 0l) {
			makeMenu();
		}
		// 返回按钮
		back = (Button) findViewById(R.id.back);
		// Back closes the activity.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 浏览到专题的首条或末条微博时，预加载相邻专题的微博
	private void loadNextWeibo4NextZhuanti(int currentItem) {
		// A single post has no neighbouring columns.
		if (columnId == 0) {
			return;
		}
		// Only the first and last pages trigger loading; any middle page returns here.
		if (currentItem != (myAdapter.getCount() - 1) && currentItem != 0) {
			return;
		}
		// Without the channel the column order is unknown, so nothing can be loaded.
		if (Cache.channesColumns.get(channelPosition) == null) {
			return;
		}
		Channel channel = Cache.channesColumns.get(channelPosition);
		int index = 0;
		int tempColumnId = -1;
		boolean isTop = false;
		// A column with one page is both first and last, so both neighbours go into one task; prev
		// or next stays 0 at either end of the channel. Example: columns [3,5,8], columnId 5 with
		// one post, runs execute(3, 8).
		if (currentItem == 0
				&& (myAdapter.getCount() - 1) == currentItem) {
			int prev = 0, next = 0;
			for (BaseColumn col : channel.columns) {
				if (col.id == columnId) {
					if (index > 0) {
						prev = channel.columns.get(index - 1).id;
					}
					if (index < channel.columns.size() - 1) {
						next = channel.columns.get(index + 1).id;
					}
					break;
				}
				index++;
			}
			GetMoreWeiboListTask task = new GetMoreWeiboListTask();
			task.execute(prev, next);
			return;
		}
		// Finds the current column's index and moves one step. Example: columns [3,5,8], columnId
		// 5 at index 1; on its last page index becomes 2 (column 8, appended), on its first page 0
		// (column 3, prepended with isTop).
		for (BaseColumn col : channel.columns) {
			if (col.id == columnId) {
				if (currentItem == (myAdapter.getCount() - 1)) {
					index++;
					isTop = false;
				}
				if (currentItem == 0) {
					index--;
					isTop = true;
				}
				break;
			}
			index++;
		}
		// No neighbour on that side; also taken when columnId isn't in the channel, since index
		// then ends at the list size.
		if (index < 0 || channel.columns.size() <= index) {
			return;
		}
		if (channel.columns.get(index) != null) {
			tempColumnId = channel.columns.get(index).id;
			GetNextWeiboListTask task = new GetNextWeiboListTask();
			task.isFirst = isTop;
			task.execute(tempColumnId);
		}
	}

	private void makeViewPager() {
		// 显示内容列表

		myAdapter = new MyPagerAdapter();
		myViewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		myViewPager.setAdapter(myAdapter);
		// mListViews is created here, before any page is requested.
		mListViews = new ArrayList<View>();
		mInflater = getLayoutInflater();
		// 如果是打开单篇微博的话，微博内容已经在传递过来的status数据里面，所以只需要显示当前一篇微博即可
		if (columnId == 0) {
			// Single-post mode: exactly one page, with the id and user id from init.
			View v = mInflater.inflate(R.layout.weibo_detail, null);
			mListViews.add(v);
			ids.add(String.valueOf(weiboId));
			userIds.add(String.valueOf(userId));
			currentItem = 0;
			myViewPager.setCurrentItem(currentItem);
		} else {
			// Column mode depends on the shared cache; with nothing cached the activity closes.
			if (Cache.columnMap == null || Cache.columnMap.size() <= 0) {
				finish();
				return;
			}
			// 如果是专题微博浏览，则将一个专题的微博加载进来
			View v = null;
			// One detail view per post; currentItem becomes position only if position is within
			// the column, otherwise it keeps -1.
			if (Cache.columnMap.get(columnId) != null) {
				for (int i = 0; i < Cache.columnMap.get(columnId).contents
						.size(); i++) {
					v = mInflater.inflate(R.layout.weibo_detail, null);
					mListViews.add(v);
					ids.add(Cache.columnMap.get(columnId).contents
							.get(i).id);
					if (position == i) {
						currentItem = i;
					}
				}
				// contentList and columnIdMap are filled in the same order as the pages, so
				// indices line up.
				contentList.addAll(Cache.columnMap.get(columnId).contents);
				for (Content content : Cache.columnMap.get(columnId).contents) {
					columnIdMap.put(content, columnId);
				}
				myViewPager.setCurrentItem(currentItem);
				// Opening at a column edge loads the neighbours right away, not just on the next
				// swipe.
				loadNextWeibo4NextZhuanti(currentItem);
			}
		}
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// columnId follows the page's own column so edge checks and comment loading use
				// the right one.
				currentItem = position;
				Content content = contentList.get(position);
				oldColumnId = columnId;
				columnId = columnIdMap.get(content);
				loadNextWeibo4NextZhuanti(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 转发与评论、收藏按钮的显示布局
	 */
	public void makeMenu() {
		menuView = View.inflate(this, R.layout.gridview_menu, null);
		menuGrid = (GridView) menuView.findViewById(R.id.gridmenu);
		// One grid column per entry keeps all actions on a single row.
		menuGrid.setNumColumns(menu_name_array.length);
		// 生成适配器，数组===》ListItem
		menuGrid.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		// 添加事件Item事件监听
		menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:// 转发
					Intent repostIntent = new Intent(view.getContext(),
							NewCommentActivity.class);
					// The id goes as a string, taken from the page showing when the item is
					// tapped.
					repostIntent.putExtra(
							"weiboId",
							ids.get(myViewPager.getCurrentItem()));
					repostIntent.putExtra("zhuanfa", true);
					// Request codes 0 and 1 are not checked in onActivityResult; any RESULT_OK
					// refreshes comments.
					startActivityForResult(repostIntent, 0);
					break;
				case 1:// 评论
					Intent commentIntent = new Intent(view.getContext(),
							NewCommentActivity.class);
					commentIntent.putExtra(
							"weiboId",
							ids.get(myViewPager.getCurrentItem()));
					commentIntent.putExtra("zhuanfa", false);
					startActivityForResult(commentIntent, 1);
					break;
				case 2:// 收藏
					// Favoriting needs a valid Weibo session; otherwise only a toast appears.
					if (Weibo.getInstance().isSessionValid()) {
						FavoriteTask task = new FavoriteTask();
						task.execute(ids.get(myViewPager.getCurrentItem()));
					} else {
						InfoHelper.longToast(WeiboActivity.this,
								"收藏失败，请先登录");
					}
					break;
				case 3:// 用户信息
					Intent userInfoIntent = new Intent(view.getContext(),
							SelfInfoActivity.class);
					// User info receives the post id, not a user id.
					userInfoIntent.putExtra(
							"weiboId",
							ids.get(myViewPager.getCurrentItem()));
					startActivityForResult(userInfoIntent, 1);
					break;
				}
			}
		});
		// The menu becomes visible only once it has been added.
		oper_weibo.addView(menuView);
		oper_weibo.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fetches comments newer than the first cached one for the current page and puts them in
		// front (isUpdateNew).
		if (resultCode == RESULT_OK) {
			View view = mListViews.get(myViewPager.getCurrentItem());
			ListView listView = (ListView) view.findViewById(R.id.lv_weibos);
			LayoutInflater inflater = (LayoutInflater) view.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.weibo_footer, null);
			View progresView = view.findViewById(R.id.layout_progress);
			GetDataTask task = new GetDataTask();
			task.weiboListView = listView;
			task.footerView = footerView;
			task.progresView = progresView;
			task.isUpdateNew = true;
			// Single-post mode passes the Status; column mode passes a null array so the task
			// reads task.content.
			if (columnId == 0) {
				task.execute(statusMap.get(Long.valueOf(ids
						.get(myViewPager.getCurrentItem()))));
			} else {
				task.content = contentList.get(myViewPager.getCurrentItem());
				task.execute((weibo4j.model.Status[]) null);
			}
		}
	}

	/**
	 * 生成动作按钮菜单
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		// Each row maps itemImage and itemText to item_image and item_text in item_menu.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}

	/**
	 * Each page object is the View itself from mListViews, as instantiateItem returns it and
	 * isViewFromObject compares by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View container, int position, Object object) {
			Log.d("k", "destroyItem");
			((ViewPager) container).removeView(mListViews.get(position));
		}

		// 结束ViewPager的更新处理
		@Override
		public void finishUpdate(View container) {
		}

		// 返回有多少个界面要显示
		@Override
		public int getCount() {
			return mListViews.size();
		}

		// 返回页面的当前位置，前面插入专题后，已显示的页面随之右移
		@Override
		public int getItemPosition(Object object) {
			// The real index lets notifyDataSetChanged move existing pages after pages are
			// inserted in front.
			return mListViews.indexOf(object);
		}

		// 实例化position位置的界面，将对应的view添加到container中并加载评论
		@Override
		public Object instantiateItem(View container, int position) {

			// A view still attached is removed first, since ViewGroup.addView throws on a child
			// that already has a parent.
			View view = mListViews.get(position);
			if (view.getParent() == null) {
				((ViewPager) container).addView(view, 0);
			} else {
				((ViewPager) container).removeView(view);
				((ViewPager) container).addView(view, 0);
			}
			ListView listView = (ListView) view.findViewById(R.id.lv_weibos);
			LayoutInflater inflater = (LayoutInflater) container.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.weibo_footer, null);
			View progresView = view.findViewById(R.id.layout_progress);
			// The footer is added only when the list has none, so rebuilding a page does not stack
			// footers.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
			GetDataTask task = new GetDataTask();
			task.weiboListView = listView;
			task.footerView = footerView;
			task.progresView = progresView;
			// Comments load only the first time a post's page is built. Trace: the placeholder is
			// empty, so the task asks page 1 of 21 and onPostExecute appends the result to that
			// list.
			if (commentsMap.get(Long.valueOf(ids.get(position))) == null) {
				// An empty list holds the place while the first fetch runs.
				commentsMap.put(Long.valueOf(ids.get(position)), new ArrayList<Comment>());
				if (columnId == 0) {
					task.execute(statusMap.get(Long.valueOf(ids.get(position))));
				} else {
					task.content = contentList.get(position);
					task.execute((weibo4j.model.Status[]) null);
				}
			}
			// The tap shows the footer spinner and disables the footer so repeat taps can't start
			// parallel loads; onPostExecute enables it again.
			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					View progressView = v.findViewById(R.id.bottom_progress);
					progressView.setVisibility(View.VISIBLE);
					TextView tv = (TextView) v.findViewById(R.id.more_receive);
					tv.setText("正在加载更多评论......");
					v.setEnabled(false);
					GetDataTask task = new GetDataTask();
					task.weiboListView = listView;
					task.footerView = footerView;
					task.progresView = progresView;
					if (columnId == 0) {
						task.execute(statusMap
								.get(Long.valueOf(ids.get(position))));
					} else {
						Log.i(TAG, "============" + columnId + "|" + position);
						// Column mode takes the current pager item rather than this page's
						// position.
						task.content = contentList.get(myViewPager
								.getCurrentItem());
						task.execute((weibo4j.model.Status[]) null);
					}
				}
			});
			return mListViews.get(position);
		}

		// 判断 是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		// 恢复状态
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			Log.d("k", "restoreState");
		}

		// 保存状态
		@Override
		public Parcelable saveState() {
			Log.d("k", "saveState");
			return null;
		}

		// 开始ViewPager的更新处理
		@Override
		public void startUpdate(View container) {
		}
	}

	/**
	 * Loads one page of comments for a post and merges it into commentsMap. Callers set the views
	 * and, in column mode, content before execute.
	 */
	private class GetDataTask extends AsyncTask<weibo4j.model.Status, Long, List<Comment>> {
		private weibo4j.model.Status status;
		private Content content;
		private long weiboId;
		ListView weiboListView;
		private boolean isUpdateNew = false;
		private View footerView;
		private View progresView;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "GetDataTask's ID=============================="
					+ Thread.currentThread().getId());
		}

		@Override
		protected List<Comment> doInBackground(weibo4j.model.Status... params) {
			try {
				// Every load waits two seconds before fetching; an interrupt just ends the wait
				// early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			// A null array comes from execute((Status[]) null); the id is then parsed from
			// content.id.
			if (params != null) {
				status = params[0];
				weiboId = Long.valueOf(status.getId());
			} else {
				weiboId = Long.parseLong(content.id);
			}
			List<Comment> result = null;
			try {
				// A non-positive id leaves result null, which onPostExecute treats as a failed
				// load.
				if (weiboId > 0l) {
					Paging paging = null;
					// With comments cached, page 1 of 21 is asked, bounded by since-id (newer) or
					// max-id (older); the boundary comment coming back again is dropped in
					// onPostExecute.
					if (commentsMap.get(weiboId) != null
							&& commentsMap.get(weiboId).size() != 0) {
						paging = new Paging(commentsMap.get(weiboId).get(
								commentsMap.get(weiboId).size() - 1).getId());
						paging = new Paging(1, 21);
						if (isUpdateNew) {
							paging.setSinceId(commentsMap.get(weiboId).get(0)
									.getId());
						} else {
							paging.setMaxId(commentsMap.get(weiboId).get(
									commentsMap.get(weiboId).size() - 1).getId());
						}
					} else {
						paging = new Paging(1, 21);
					}
					// Without a valid session, no request is made. The empty result still builds
					// the adapter, so the weibo itself shows with no comments and no footer (the
					// footer is shown or hidden in onPostExecute, on the UI thread).
					if (!Weibo.getInstance().isSessionValid()) {
						result = new ArrayList<Comment>();
					} else {
						// The post id is content.id in column mode and the Status id in
						// single-post mode.
						result = new Comments().getCommentById(
								(params == null ? content.id : params[0].getId()), paging, 0)
								.getComments();
					}
				}
			} catch (WeiboException e) {
				// A failed request leaves result null.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Comment> result) {
			// The page spinner hides whether the load succeeded or not.
			progresView.setVisibility(View.GONE);
			if (weiboId > 0l) {
				footerView.setVisibility(Weibo.getInstance().isSessionValid() ? View.VISIBLE : View.GONE);
			}
			// The footer is reset on failure too, so "more" can be tried again.
			View footerProgress = footerView.findViewById(R.id.bottom_progress);
			footerProgress.setVisibility(View.GONE);
			TextView tv = (TextView) footerView.findViewById(R.id.more_receive);
			tv.setText("查看更多评论......");
			footerView.setEnabled(true);
			if (result != null) {
				if (commentsMap.get(weiboId) != null) {
					// Newer comments go in front. Example: cached [50,40], result [70,60,50]: the
					// result's last id equals the cached first, so the cached 50 is dropped,
					// giving [70,60,50,40].
					if (isUpdateNew) {
						if (commentsMap.get(weiboId).size() > 0
								&& result.size() > 0
								&& commentsMap.get(weiboId).get(0).getId() == result
										.get(result.size() - 1).getId()) {
							commentsMap.get(weiboId).remove(0);
						}
						commentsMap.get(weiboId).addAll(0, result);
					} else {
						// Older comments go at the end. Example: cached [50,40], result
						// [40,30,20]: the cached 40 is dropped, giving [50,40,30,20].
						if (commentsMap.get(weiboId).size() > 0
								&& result.size() > 0
								&& commentsMap
										.get(weiboId)
										.get(commentsMap.get(weiboId).size() - 1)
										.getId() == result.get(0).getId()) {
							commentsMap.get(weiboId).remove(
									commentsMap.get(weiboId).size() - 1);
						}
						commentsMap.get(weiboId).addAll(result);
					}
				} else {
					// No placeholder existed, so the result list itself becomes the entry.
					commentsMap.put(weiboId, result);
				}
				// Single-post mode builds the adapter from the Status; column mode builds it from
				// the Content.
				if (status != null) {
					WeiboAndCommentsAdapter adapter = wacAdapters.get(weiboId);
					if (adapter == null) {
						adapter = new WeiboAndCommentsAdapter(
								WeiboActivity.this, status,
								commentsMap.get(weiboId));
						wacAdapters.put(weiboId, adapter);
						weiboListView.setAdapter(adapter);
					} else {
						adapter.setComments(commentsMap.get(weiboId));
						adapter.notifyDataSetChanged();
					}
				} else {
					if (wacAdapters.get(weiboId) == null) {
						wacAdapters.put(weiboId, new WeiboAndCommentsAdapter(
								WeiboActivity.this, content,
								commentsMap.get(weiboId)));
						weiboListView.setAdapter(wacAdapters.get(weiboId));
					} else {
						wacAdapters.get(weiboId).notifyDataSetChanged();
					}
				}
			} else if (wacAdapters.get(weiboId) == null) {
				// A failed first load shows the weibo alone; after a failed "more" the comments
				// already shown stay.
				final WeiboAndCommentsAdapter adapter = new WeiboAndCommentsAdapter(
						WeiboActivity.this, content, null);
				weiboListView.setAdapter(adapter);
				// The footer also hides when there is no Content or its id is "0".
				if (content == null || content.id.equals("0")) {
					footerView.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * 预加载上一个和下一个专题的微博
	 * 
	 */
	private class GetMoreWeiboListTask extends AsyncTask<Integer, Void, Void> {
		private Integer[] myColumnIds;
		private List<Content> nextList;
		private List<Content> prevList;

		@Override
		protected Void doInBackground(Integer... params) {
			// params[0] is the previous column id, params[1] the next.
			myColumnIds = params;
			// A cached column is used as it is; a fetched one is cached and then sorted in place,
			// so the cached list ends up sorted too.
			if (Cache.columnMap.get(params[0]) != null) {
				prevList = Cache.columnMap.get(params[0]).contents;
			} else {
				Column column = ResponseOper.getContents2(WeiboActivity.this,
						String.valueOf(params[0]));
				if (column != null) {
					Cache.columnMap.remove(params[0]);
					Cache.columnMap.put(params[0], column);
					prevList = column.contents;
					Collections.sort(prevList, new TopNewsComparator());
				} else {
					// A null list means nothing is added on that side.
					prevList = null;
				}
			}
			if (Cache.columnMap.get(params[1]) != null) {
				nextList = Cache.columnMap.get(params[1]).contents;
			} else {
				Column column = ResponseOper.getContents2(WeiboActivity.this,
						String.valueOf(params[1]));
				if (column != null) {
					Cache.columnMap.remove(params[1]);
					Cache.columnMap.put(params[1], column);
					nextList = column.contents;
					Collections.sort(nextList, new TopNewsComparator());
				} else {
					nextList = null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String msg = "一个专题的微博内容加载完毕";
			List<View> tempListViews;
			List<String> tempIds;
			int i = 0;
			View v;
			// Previous-column pages are inserted at 0 into contentList, mListViews and ids alike,
			// keeping the three aligned.
			if(prevList != null){
				tempListViews = new ArrayList<View>();
				tempIds = new ArrayList<String>();
				for (i = 0; i < Cache.columnMap.get(myColumnIds[0]).contents
						.size(); i++) {
					v = mInflater.inflate(R.layout.weibo_detail, null);
					tempListViews.add(v);
					tempIds.add(Cache.columnMap
							.get(myColumnIds[0]).contents.get(
							i).id);
				}
				contentList.addAll(0, Cache.columnMap.get(myColumnIds[0]).contents);
				mListViews.addAll(0, tempListViews);
				ids.addAll(0, tempIds);
				msg = "上" + msg;
				for (Content content : Cache.columnMap.get(myColumnIds[0]).contents) {
					columnIdMap.put(content, myColumnIds[0]);
				}
			}
			// Next-column pages are appended to the same three lists.
			if(nextList != null){
				tempListViews = new ArrayList<View>();
				tempIds = new ArrayList<String>();
				for (i = 0; i < Cache.columnMap.get(myColumnIds[1]).contents
						.size(); i++) {
					v = mInflater.inflate(R.layout.weibo_detail, null);
					tempListViews.add(v);
					tempIds.add(Cache.columnMap
							.get(myColumnIds[1]).contents.get(
							i).id);
				}
				contentList.addAll(Cache.columnMap.get(myColumnIds[1]).contents);
				mListViews.addAll(tempListViews);
				ids.addAll(tempIds);
				msg = "下" + msg;
				for (Content content : Cache.columnMap.get(myColumnIds[1]).contents) {
					columnIdMap.put(content, myColumnIds[1]);
				}
			}
			// getItemPosition reports the shifted indices, so existing pages move instead of being
			// rebuilt.
			myAdapter.notifyDataSetChanged();
			// The page the user was on moved right by the number of prepended posts. Example: 4
			// previous posts move it from 0 to 4; onPageSelected then runs and resets columnId
			// from that page's Content.
			if(prevList != null){
				myViewPager.setCurrentItem(prevList.size());
			}
		}
	}

	/**
	 * 预加载上一个或下一个专题的微博
	 * 
	 */
	private class GetNextWeiboListTask extends
			AsyncTask<Integer, Void, List<Content>> {
		/**
		 * True when the neighbour comes before the current column, so its pages are prepended.
		 */
		private boolean isFirst;
		private int myColumnId;

		@Override
		protected List<Content> doInBackground(Integer... params) {
			// Same cache-or-fetch rule as GetMoreWeiboListTask, for a single column.
			myColumnId = params[0];
			List<Content> contents = null;
			if (Cache.columnMap != null
					&& Cache.columnMap.get(params[0]) != null) {
				contents = Cache.columnMap.get(params[0]).contents;
			} else {
				Column column = ResponseOper.getContents2(WeiboActivity.this,
						String.valueOf(params[0]));
				if (column != null) {
					Cache.columnMap.remove(params[0]);
					Cache.columnMap.put(params[0], column);
					contents = column.contents;
					Collections.sort(contents, new TopNewsComparator());
				} else {
					contents = null;
				}
			}
			return contents;
		}

		@Override
		protected void onPostExecute(List<Content> list) {
			String msg = "一个专题的微博内容加载完毕";
			if (list != null) {
				List<View> tempListViews = new ArrayList<View>();
				List<String> tempIds = new ArrayList<String>();
				View v;
				for (int i = 0; i < Cache.columnMap.get(myColumnId).contents.size(); i++) {
					v = mInflater.inflate(R.layout.weibo_detail, null);
					tempListViews.add(v);
					tempIds.add(Cache.columnMap.get(myColumnId).contents.get(
							i).id);
				}
				// Prepending puts the new posts before the current ones in all three aligned
				// lists; otherwise they go at the end.
				if (isFirst) {
					contentList.addAll(0, Cache.columnMap.get(myColumnId).contents);
					mListViews.addAll(0, tempListViews);
					ids.addAll(0, tempIds);
					msg = "上" + msg;
				} else {
					contentList.addAll(Cache.columnMap.get(myColumnId).contents);
					mListViews.addAll(tempListViews);
					ids.addAll(tempIds);
					msg = "下" + msg;
				}
				for (Content content : Cache.columnMap.get(myColumnId).contents) {
					columnIdMap.put(content, myColumnId);
				}
				myAdapter.notifyDataSetChanged();
				// Keeps the same post in view. Example: on page 0 of column 5, a previous column
				// with 6 posts fills pages 0 to 5, so the pager moves to 6.
				if (isFirst) {
					myViewPager.setCurrentItem(list.size());
				}
			}
		}
	}

	private class FavoriteTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... ids) {
			String result;
			try {
				Favorite f = new Favorite();
				// The post id is sent as a string from ids.
				f.createFavorites(ids[0]);
				result = "收藏成功";
			} catch (NumberFormatException e) {
				result = "收藏失败";
				e.printStackTrace();
			} catch (WeiboException e) {
				// This one error code gets its own message; any other WeiboException reports a
				// generic failure.
				if (e.getErrorCode() == 20704) {
					result = "您已收藏过此条博文！";
				} else {
					result = "收藏失败！";
				}
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The result message is shown as a toast on the UI thread.
			DialogUtils.longToast(WeiboActivity.this, result);
		}
	}

}
