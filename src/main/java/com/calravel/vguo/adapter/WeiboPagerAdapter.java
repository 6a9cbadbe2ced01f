/*
 * Feeds a ViewPager with six pull-to-refresh lists of Weibo posts and comments, each filled
 * through weibo4j by a background task. instantiateItem hands a page to drawAPageView, which binds
 * the list, its footer and its adapter, and starts the first load when that page's list is empty.
 * Pulling a list down fetches newer items and tapping its footer fetches older ones. Each
 * GetDataTask calls the API for its page in doInBackground, then in onPostExecute merges the
 * result into that page's list, resets the footer and progress layout and clears the page's
 * isLoading flag. A long press arms a context menu, and makeMenu shows a grid of actions that
 * hides itself after five seconds.
 */
package com.calravel.vguo.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.activity.MainActivity;
import com.calravel.vguo.activity.NewCommentActivity;
import com.calravel.vguo.activity.WeiboActivity;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.util.NetworkUtil;
import com.calravel.vguo.view.PullToRefreshListView;
import com.calravel.vguo.view.PullToRefreshListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import weibo4j.Comments;
import weibo4j.Favorite;
import weibo4j.Timeline;
import weibo4j.model.Comment;
import weibo4j.model.Favorites;
import weibo4j.model.Paging;
import weibo4j.model.Status;
import weibo4j.model.WeiboException;

/**
 * VGuo微博主页Pageradapter
 */
public class WeiboPagerAdapter extends PagerAdapter implements
		OnItemLongClickListener {

	/**
	 * Six pages: 0 is the home timeline, then favourites, my comments, comments to me, mentions
	 * and the service account's timeline. The same index is used by isLoading, progressViews, getItem
	 * and GetDataTask.
	 */
	public static final String TAG = WeiboPagerAdapter.class.getSimpleName();
	/**
	 * Sizes isLoading and the constructor's inflate loop, so it is also the page count the pager
	 * sees.
	 */
	public static final int PAGENUMS = 6;
	// 微格子的账户ID
	private String serviceId = "2394524680";
	/**
	 * One flag per page index, set before a GetDataTask is started and cleared at the end of its
	 * onPostExecute; while it is set, a pull, a footer tap or a redraw starts no second load for
	 * that page.
	 */
	private boolean[] isLoading = new boolean[PAGENUMS];
	private MainActivity activity;
	private LayoutInflater mInflater;
	/**
	 * Labels for the makeMenu grid, paired by index with menu_image_array; getMenuAdapter reads
	 * both arrays at each index up to this array's length.
	 */
	private String[] menu_name_array = { "转发", "评论" };
	private int[] menu_image_array = { R.drawable.ic_zhuanfa,
			R.drawable.ic_pinglun };

	/**
	 * Every list here keeps the newest item first: refreshes go in front and older pages go at the
	 * end, so index 0 gives the since id and the last index gives the max id that GetDataTask
	 * uses.
	 */
	private List<Status> weiboList = new ArrayList<Status>();// 微博集合
	private WeiboAdapter weiboAdapter;
	private View weiboListFooter;
	private PullToRefreshListView weiboListView;

	private List<Status> favoritesList = new ArrayList<Status>();// 收藏的微博集合
	private WeiboAdapter favoritesAdapter;
	private View favoritesFooter;
	private PullToRefreshListView favoritesView;

	private List<Comment> myCommentsList = new ArrayList<Comment>();// 我发出的评论
	private CommentAdapter myCommentsAdapter;
	private View myCommentsFooter;
	private PullToRefreshListView myCommentsView;

	private List<Comment> commentsToMeList = new ArrayList<Comment>();// 接收到的评论
	private CommentAdapter commentsToMeAdapter;
	private View commentsToMeFooter;
	private PullToRefreshListView commentsToMeView;

	private List<Status> atMeList = new ArrayList<Status>();// @我的微博
	private WeiboAdapter atMeAdapter;
	private View atMeFooter;
	private PullToRefreshListView atMeView;

	private List<Status> serviceList = new ArrayList<Status>();// 微格子的微博
	private WeiboAdapter serviceAdapter;
	private View serviceFooter;
	private PullToRefreshListView serviceView;

	/**
	 * Maps a page index to that page's loading layout, recorded on the page's first draw;
	 * onPostExecute hides the one for its viewType.
	 */
	private Map<Integer, View> progressViews = new HashMap<Integer, View>();
	/**
	 * The running auto-hide timer of makeMenu, kept so that a newer menu can cancel it.
	 */
	private CountDownTimer cdt;
	private View progresView;
	/**
	 * Last favourites page that came back, 0 before any; an older load asks for this number plus
	 * one.
	 */
	private int favoritesPage = 0;
	/**
	 * Total reported with the first favourite of the latest page; it is compared with pages times
	 * 20 to decide whether the footer stays.
	 */
	private int favoritesTotal = 0;
	private final int favoritesDefaultCount = 20;

	/**
	 * Inflates one home layout per page once; the same six views are reused each time the pager
	 * instantiates a page.
	 */
	public WeiboPagerAdapter(MainActivity activity) {
		this.activity = activity;
		mInflater = this.activity.getLayoutInflater();
		for (int i = 0; i < PAGENUMS; i++) {
			mListViews.add(mInflater.inflate(R.layout.home, null));
		}

	}

	/**
	 * Filled in the constructor even though it is declared below it; field initializers run before
	 * the constructor body, so the list already exists when the loop adds to it.
	 */
	private List<View> mListViews = new ArrayList<View>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.View,
	 * int, java.lang.Object)
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#finishUpdate(android.view.View)
	 */
	@Override
	public void finishUpdate(View container) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Always six, the number of views added in the constructor; nothing else in this class
		// changes the list.
		return mListViews.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.PagerAdapter#instantiateItem(android.view.View,
	 * int)
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		// The modulo keeps the index inside the six views; with getCount at six, pos equals
		// position.
		final int pos = position % mListViews.size();
		View view = mListViews.get(pos);
		((ViewPager) container).addView(view, 0);

		// Runs on every instantiation, so listeners are bound again and a page that is still empty
		// triggers another load.
		drawAPageView(pos, view);
		return view;
	}

	/**
	 * Binds the shared listeners to a page's list; position is the page index, captured by the
	 * refresh listener to pick the task's page and its isLoading flag.
	 */
	private PullToRefreshListView drawAList(final View view,
			final int resource, final int position) {
		final PullToRefreshListView listView = (PullToRefreshListView) view
				.findViewById(resource);
		listView.setOnItemLongClickListener(this);
		listView.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				// With no network, a dialog offers the wireless settings screen (request code 1)
				// and the pull is ended at once, because no task will end it.
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					AlertDialog.Builder b = new AlertDialog.Builder(activity)
							.setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
					b.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									activity.startActivityForResult(intent, 1);
								}
							}).setNeutralButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
					listView.onRefreshComplete();
				} else {
					// If a load is already running, the pull is left open; that task's
					// onPostExecute calls onRefreshComplete on this page's list.
					if (!isLoading[position]) {
						isLoading[position] = true;
						new GetDataTask().execute(position, 0);
					}
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped row, not the page index; the row item is cast to
				// Status and opened in WeiboActivity, with its id and the Status itself as extras.
				Status weibo = (Status) parent.getItemAtPosition(position);
				// An item without a user is only logged and never opened.
				if (weibo.getUser() == null) {
					Log.i("@me", ">>>>>>>>>>>>>deleted weibo");
				} else {
					parent.setEnabled(false);
					Intent intent = new Intent(parent.getContext(),
							WeiboActivity.class);
					intent.putExtra("weiboId", weibo.getId());
					intent.putExtra("weibo", weibo);
					activity.startActivity(intent);
					parent.setEnabled(true);
				}
			}
		});
		return listView;
	}

	/**
	 * A list without a footer gets a freshly inflated one. A page drawn again keeps the footer
	 * already on its list, the passed-in footer, so a load started from it resets that one.
	 */
	private View drawFooter(final PullToRefreshListView listView, View footer,
			final int position) {
		// 准备listview的tail
		if (listView.getFooterViewsCount() == 0) {
			footer = mInflater.inflate(R.layout.weibo_footer, null);// 创建listview的tail视图
			listView.addFooterView(footer);
		}
		footer.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With no network only the dialog is shown; the footer keeps its text and stays
				// enabled.
				if (!NetworkUtil.isNetworkAvailable(activity)) {
					AlertDialog.Builder b = new AlertDialog.Builder(activity)
							.setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
					b.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									activity.startActivityForResult(intent, 1);
								}
							}).setNeutralButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).show();
				} else {
					if (!isLoading[position]) {
						View bottom = v.findViewById(R.id.bottom_progress);
						bottom.setVisibility(View.VISIBLE);
						TextView more = (TextView) v
								.findViewById(R.id.more_receive);
						more.setText("正在加载更多微博......");
						// The footer stays disabled while loading; setProgressView or updateList
						// enable it again once the task finishes, whether or not the request
						// succeeded.
						v.setEnabled(false);
						// 把viewType和upOrDown（1：加载更早的记录）传递到任务中
						isLoading[position] = true;
						new GetDataTask().execute(position, 1);
					}
				}
			}
		});
		return footer;
	}

	/**
	 * Example: the first time page 3 is drawn, commentsToMeList is empty, so a CommentAdapter is
	 * set, the progress layout is recorded and GetDataTask(3, 0) runs.
	 */
	private void drawAPageView(int position, View view) {
		switch (position) {
		case 1:
			favoritesView = drawAList(view, R.id.lv_weibos, position);
			favoritesFooter = drawFooter(favoritesView, favoritesFooter,
					position);
			// A new adapter is made only while the list is empty; a page redrawn with data keeps
			// the adapter already set on its list view, which is the same view object every time.
			if (favoritesList.size() == 0) {
				favoritesAdapter = new WeiboAdapter(activity, favoritesList);
				favoritesView.setAdapter(favoritesAdapter);
			}
			break;
		case 2:
			myCommentsView = drawAList(view, R.id.lv_weibos, position);
			myCommentsFooter = drawFooter(myCommentsView, myCommentsFooter,
					position);
			if (myCommentsList.size() == 0) {
				myCommentsAdapter = new CommentAdapter(activity, myCommentsList);
				myCommentsView.setAdapter(myCommentsAdapter);
			}
			break;
		case 3:
			commentsToMeView = drawAList(view, R.id.lv_weibos, position);
			commentsToMeFooter = drawFooter(commentsToMeView,
					commentsToMeFooter, position);
			if (commentsToMeList.size() == 0) {
				commentsToMeAdapter = new CommentAdapter(activity,
						commentsToMeList);
				commentsToMeView.setAdapter(commentsToMeAdapter);
			}
			break;
		case 4:
			atMeView = drawAList(view, R.id.lv_weibos, position);
			atMeFooter = drawFooter(atMeView, atMeFooter, position);
			if (atMeList.size() == 0) {
				atMeAdapter = new WeiboAdapter(activity, atMeList);

				atMeView.setAdapter(atMeAdapter);
			}
			break;
		case 5:
			serviceView = drawAList(view, R.id.lv_weibos, position);
			serviceFooter = drawFooter(serviceView, serviceFooter, position);
			if (serviceList.size() == 0) {
				serviceAdapter = new WeiboAdapter(activity, serviceList);

				serviceView.setAdapter(serviceAdapter);
			}
			break;
		// Page 0 and any index outside 1 to 5 land here, matching getItem and the task's default
		// branch.
		default:
			weiboListView = drawAList(view, R.id.lv_weibos, position);
			weiboListFooter = drawFooter(weiboListView, weiboListFooter,
					position);
			if (weiboList.size() == 0) {
				weiboAdapter = new WeiboAdapter(activity, weiboList);

				weiboListView.setAdapter(weiboAdapter);
			}
			break;
		}
		// Only the first layout found for a page is stored; later draws reuse the same view, so
		// they find the same layout.
		progresView = view.findViewById(R.id.layout_progress);
		if (progressViews.get(position) == null)
			progressViews.put(position, progresView);

		// When the page has data, its progress layout is hidden. Otherwise a newer-items load
		// starts unless one is running, and that load's onPostExecute hides the layout.
		if (getItem(position).size() > 0) {
			progressViews.get(position).setVisibility(View.GONE);
		} else {
			if (!isLoading[position]) {
				isLoading[position] = true;
				new GetDataTask().execute(position, 0);
			}
		}
	}

	/**
	 * Returns the live backing list for a page, not a copy; drawAPageView uses its size to decide
	 * whether to load.
	 */
	public List getItem(int position) {
		List list;
		switch (position) {
		case 1:
			list = favoritesList;
			break;
		case 2:
			list = myCommentsList;
			break;
		case 3:
			list = commentsToMeList;
			break;
		case 4:
			list = atMeList;
			break;
		case 5:
			list = serviceList;
			break;
		default:
			list = weiboList;
			break;
		}
		return list;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View
	 * , java.lang.Object)
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * One fetch for one page, run as execute(page, direction). Its fields are written in
	 * doInBackground and read back in onPostExecute on the UI thread to choose the page and the
	 * merge mode.
	 */
	public class GetDataTask extends AsyncTask<Integer, Void, List> {

		private int viewType = 0;// 装其他额外的参数，标记的作用
		private int upOrDown = 0;

		protected void onPreExecute() {
			Log.i(TAG, "GetDataTask's ID=============================="
					+ Thread.currentThread().getId());
		}

		/**
		 * params[0]：页面类型；params[1]：0 加载更新的微博信息，1 加载更早的微博信息
		 */
		@Override
		protected List doInBackground(Integer... params) {
			// isLoading[params[0]] was raised by the caller on the UI thread as the task started. It
			// is only reset in onPostExecute, even when the request fails.
			try {
				// Waits one second before every request, so each load takes at least that long.
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
			}
			// Stays null when the request throws, which leaves the page's list unchanged after a
			// refresh.
			List result = null;
			viewType = params[0];
			upOrDown = params[1];
			switch (viewType) {
			case 1:// 收藏夹
				try {
					// Favourites are paged by page number, not by id. A refresh goes back to page 1,
					// and an older load asks for the next page of 20; the page count moves only
					// once that page has come back.
					int pageNo = upOrDown == 0 ? 1 : favoritesPage + 1;
					Paging page = new Paging(pageNo,
							favoritesDefaultCount);

					List<Favorites> favs = new Favorite().getFavorites(page);
					favoritesPage = pageNo;
					result = new ArrayList<weibo4j.model.Status>();
					// The total is read from the first favourite only, and is kept unchanged when
					// a page comes back empty.
					if (favs.size() > 0)
						favoritesTotal = favs.get(0)
								.getFavoritesTotalNumber();
					for (Favorites f : favs) {
						result.add(f.getStatus());
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case 2:// 我发出的评论

				Paging myCommentsPaging;
				// Passing a long id as the second argument picks the since-id Paging constructor;
				// an int such as 20 picks the count one. A refresh of a non-empty list therefore
				// asks only for items newer than its head, and "more" pages back from its last.
				if (myCommentsList.size() > 0) {
					if (upOrDown == 0) {
						myCommentsPaging = new Paging(1, myCommentsList.get(0).getId());
					} else {
						// Older items: a count of 11 bounded by the oldest shown id as max id;
						// updateList then drops the first returned row, so at most 10 rows are
						// added.
						myCommentsPaging = new Paging(1, 11);
						myCommentsPaging.setMaxId(myCommentsList.get(myCommentsList.size() - 1).getId());
					}
				} else
					myCommentsPaging = new Paging(1, 20);
				try {
					result = new Comments().getCommentByMe(myCommentsPaging, 0)
							.getComments();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case 3:// 收到的评论
				Paging commentsToMePaging;
				if (commentsToMeList.size() > 0) {
					if (upOrDown == 0) {
						commentsToMePaging = new Paging(1, commentsToMeList.get(0).getId());
					} else {
						commentsToMePaging = new Paging(1, 11);
						commentsToMePaging.setMaxId(commentsToMeList.get(commentsToMeList.size() - 1).getId());
					}
				} else
					commentsToMePaging = new Paging(1, 20);
				try {
					result = new Comments().getCommentToMe(commentsToMePaging, 0, 0)
							.getComments();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case 4:// @我的微博
				Paging atMePaging;
				if (atMeList.size() > 0) {
					if (upOrDown == 0) {
						// As on the comment pages, a long second argument asks only for items
						// newer than the list's head.
						atMePaging = new Paging(1, Long.valueOf(atMeList.get(0)
								.getId()));
					} else {
						atMePaging = new Paging(1, 11);
						atMePaging.setMaxId(Long.valueOf(atMeList.get(
								atMeList.size() - 1).getId()));
					}
				} else
					atMePaging = new Paging(1, 20);
				try {
					result = new Timeline().getMentions(atMePaging, 0, 0, 0)
							.getStatuses();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			case 5:
				Paging servicePaging;
				if (serviceList.size() > 0) {
					if (upOrDown == 0) {
						servicePaging = new Paging(1, Long.valueOf(serviceList.get(0)
								.getId()));
					} else {
						servicePaging = new Paging(1, 11);
						servicePaging.setMaxId(Long.valueOf(serviceList.get(
								serviceList.size() - 1).getId()));
					}
				} else
					servicePaging = new Paging(1, 20);
				try {
					// Reads the timeline of the account held in serviceId, not the signed-in
					// user's.
					result = new Timeline().getUserTimelineByUid(serviceId,
							servicePaging, 0, 0).getStatuses();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;
			default:
				Paging weiboPaging;
				if (weiboList.size() > 0) {
					if (upOrDown == 0) {
						weiboPaging = new Paging(1, Long.valueOf(weiboList.get(0)
								.getId()));
					} else {
						weiboPaging = new Paging(1, 11);
						weiboPaging.setMaxId(Long.valueOf(weiboList.get(
								weiboList.size() - 1).getId()));
					}
				} else
					weiboPaging = new Paging(1, 15);
				try {
					result = new Timeline().getFriendsTimeline(0, 0, weiboPaging)
							.getStatuses();
					Log.i(TAG, "weibo list's size=======" + result.size());
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				break;

			}
			// A list of Status for pages 0, 1, 4 and 5, a list of Comment for pages 2 and 3, or
			// null on failure.
			return result;
		}

		/**
		 * Runs on the UI thread: it merges into the page's list, ends the pull, notifies the
		 * adapter, hides the page's progress layout and clears isLoading for viewType.
		 */
		@Override
		protected void onPostExecute(List result) {
			// 更新完数据后不能忘记，需要通过notify的方式通知视图更新
			// 否则不管下载了多少数据，页面都不会有任何变化
			// A failed "more" is handled as an empty page, so its footer is reset for another try.
			if (result == null && upOrDown == 1) {
				result = new ArrayList();
			}
			switch (viewType) {
			case 1:
				updateFavoritesView(favoritesView, favoritesFooter,
						favoritesList, result, upOrDown);
				favoritesView.onRefreshComplete();
				favoritesAdapter.notifyDataSetChanged();
				break;
			case 2:
				updateList(myCommentsView, myCommentsFooter, myCommentsList,
						result, upOrDown);

				myCommentsView.onRefreshComplete();
				myCommentsAdapter.notifyDataSetChanged();
				break;
			case 3:
				updateList(commentsToMeView, commentsToMeFooter,
						commentsToMeList, result, upOrDown);

				commentsToMeView.onRefreshComplete();
				commentsToMeAdapter.notifyDataSetChanged();
				break;
			case 4:
				updateList(atMeView, atMeFooter, atMeList, result, upOrDown);

				atMeView.onRefreshComplete();
				atMeAdapter.notifyDataSetChanged();
				break;
			case 5:
				updateList(serviceView, serviceFooter, serviceList, result,
						upOrDown);

				serviceView.onRefreshComplete();
				serviceAdapter.notifyDataSetChanged();
				break;
			default:
				updateList(weiboListView, weiboListFooter, weiboList, result,
						upOrDown);

				weiboListView.onRefreshComplete();
				weiboAdapter.notifyDataSetChanged();
				break;
			}

			Log.i(TAG, "viewType=============" + viewType);
			// The flag is cleared here after every outcome, which is what lets the next pull or
			// footer tap start a load.
			progressViews.get(viewType).setVisibility(View.GONE);
			isLoading[viewType] = false;

			// Hides the activity's updateWeibo view, when the layout has one, after any load.
			View updateWeibo = activity.findViewById(R.id.updateWeibo);
			if (updateWeibo != null) {
				updateWeibo.setVisibility(View.INVISIBLE);
			}

			super.onPostExecute(result);
		}

		/**
		 * Favourites are replaced on a refresh rather than prepended, because they are paged by
		 * number. Footer example with 45 favourites: after a refresh, 45 > 20 keeps the footer;
		 * after page 2, 45 > 40 keeps it; after page 3, 45 <= 60 hides it. A failed older load
		 * comes in empty and favoritesPage was not advanced, so the footer is reset and the next
		 * tap asks for the same page again.
		 */
		private void updateFavoritesView(PullToRefreshListView listView,
				View footer, List oldList, List result, int upOrDown) {
			if (result != null && !"".equals(result)) {
				if (upOrDown == 0) {
					oldList.clear();
					oldList.addAll(result);
					favoritesPage = 1;
					listView.onRefreshComplete();
					if (favoritesTotal <= favoritesDefaultCount) {
						setProgressView(footer, "", View.GONE);
					} else {
						setProgressView(footer, "查看更多微博......", View.VISIBLE);
					}
				} else {
					/* 加载出来的数据加上 */
					if (result.size() > 0) {
						oldList.addAll(result);
						listView.setVisibility(View.GONE);
						listView.onRefreshComplete();
						listView.setVisibility(View.VISIBLE);
					}
					if (favoritesTotal <= favoritesPage * favoritesDefaultCount) {
						setProgressView(footer, "", View.GONE);
					} else {
						setProgressView(footer, "查看更多微博......", View.VISIBLE);
					}

				}
			}

		}

		/**
		 * Returns the footer to its idle state (spinner hidden, the given text, enabled again);
		 * GONE hides the whole footer when no more pages remain.
		 */
		private void setProgressView(View footer, String text, int visibility) {
			View bottom = footer.findViewById(R.id.bottom_progress);
			bottom.setVisibility(View.GONE);
			TextView more_receive = (TextView) footer
					.findViewById(R.id.more_receive);
			more_receive.setText(text);
			footer.setEnabled(true);
			footer.setVisibility(visibility);
		}

		/**
		 * Merges a page's result in place: a refresh result goes in front of the current head, and
		 * an older page goes after the tail. An older load always resets the footer to its "more"
		 * text and enables it, even when nothing came back; a refresh leaves the footer alone.
		 */
		private void updateList(PullToRefreshListView listView, View footer,
				List oldList, List result, int upOrDown) {
			if (result != null && !"".equals(result)) {
				if (upOrDown == 0) {
					// Inserting at index 0 also covers the first load, when the list is still
					// empty.
					oldList.addAll(0, result);
					listView.onRefreshComplete();
				} else {
					if (result.size() > 0) {
						if (viewType != 1) {
							// Drops the first returned row of an older page; with the count of 11
							// requested for these loads, at most 10 rows are added.
							result.remove(0);
						}
						oldList.addAll(result);
						listView.setVisibility(View.GONE);
						listView.onRefreshComplete();
						listView.setVisibility(View.VISIBLE);
					}
					// 修改list尾部的进度条
					View bottom = footer.findViewById(R.id.bottom_progress);
					bottom.setVisibility(View.GONE);
					TextView more_receive = (TextView) footer
							.findViewById(R.id.more_receive);
					more_receive.setText("查看更多微博......");
					footer.setEnabled(true);
				}
			}

		}
	}

	/**
	 * Returns false so the long press is not consumed and the list goes on to show the context
	 * menu from the listener set here. Items without a user get no menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only the lists built by drawAList, which all use lv_weibos, are handled.
		switch (parent.getId()) {
		case R.id.lv_weibos:
			// Dropped first, so a row without a menu doesn't show the one pressed before.
			parent.setOnCreateContextMenuListener(null);
			// Items that are not a Status get no menu.
			if (parent.getItemAtPosition(position) != null
					&& parent.getItemAtPosition(position) instanceof Status) {
				final Status status = (Status) parent
						.getItemAtPosition(position);
				if (status.getUser() != null) {
					parent.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v, ContextMenuInfo menuInfo) {
							// Item ids 0 to 2 tell forward, comment and refresh apart when an item
							// is chosen.
							menu.setHeaderTitle(status.getUser().getName());
							menu.add(Menu.NONE, 0, Menu.NONE, R.string.zhuanfa);
							menu.add(Menu.NONE, 1, Menu.NONE, R.string.pinglun);
							menu.add(Menu.NONE, 2, Menu.NONE, R.string.refresh);
						}
					});
				}
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Shows the two-action grid for one post in the activity's oper_weibo panel; a tap or the
	 * five-second timer clears and hides the panel.
	 */
	public void makeMenu(Status weibo) {
		Log.i(TAG, weibo.getText());
		View view = View.inflate(activity, R.layout.gridview_menu, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridmenu);
		gridview.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		// The id is converted to a long once and passed on as its decimal string in the weiboId
		// extra.
		final long weiboId = Long.valueOf(weibo.getId());
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Position 0 opens NewCommentActivity as a forward (zhuanfa true) and position 1
				// opens it as a comment (zhuanfa false).
				switch (position) {
				case 0:// 转发
					Intent intent0 = new Intent(v.getContext(),
							NewCommentActivity.class);
					intent0.putExtra("weiboId", String.valueOf(weiboId));
					intent0.putExtra("zhuanfa", true);
					activity.startActivity(intent0);
					break;
				case 1:// 评论
					Intent intent1 = new Intent(v.getContext(),
							NewCommentActivity.class);
					intent1.putExtra("weiboId", String.valueOf(weiboId));
					intent1.putExtra("zhuanfa", false);
					activity.startActivity(intent1);
					break;
				case 2:// 刷新
					activity.refresh();
					break;
				case 4:// 转发
					Intent intent4 = new Intent(v.getContext(),
							NewCommentActivity.class);
					intent4.putExtra("weiboId", String.valueOf(weiboId));
					intent4.putExtra("zhuanfa", true);
					activity.startActivity(intent4);
					break;
				default:
					break;
				}
				// Any tap clears and hides the panel after the chosen action starts.
				activity.oper_weibo.removeAllViews();
				activity.oper_weibo.setVisibility(View.GONE);
			}
		});
		activity.oper_weibo.addView(view);
		activity.oper_weibo.setVisibility(View.VISIBLE);
		// Cancelling the previous timer keeps it from hiding this new menu early.
		if (cdt != null) {
			cdt.cancel();
		}
		// 5秒后自动隐藏菜单
		cdt = new CountDownTimer(5000, 1) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				activity.oper_weibo.removeAllViews();
				activity.oper_weibo.setVisibility(View.GONE);
			}
		};
		cdt.start();
	}

	/**
	 * Builds one row per name, keyed itemImage and itemText and mapped onto item_image and
	 * item_text of item_menu; the image array must be at least as long as the name array, or the
	 * loop throws ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]); // 添加图像数据ID
			map.put("itemText", menuNameArray[i]); // 添加菜单项文字
			data.add(map);
		}
		/* 创建一个 SimpleAdapter */
		return new SimpleAdapter(activity, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}
}
