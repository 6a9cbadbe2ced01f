/*
 * Shows one pull-to-refresh list per page position of a ViewFlow: 1 favourites, 2 comments by the
 * user, 3 comments to the user, 4 mentions, 5 the timeline of the account in serviceId, and any
 * other position the home timeline. drawView inflates a page, wires its list, footer and adapter,
 * and starts a GetDataTask when that page's list is empty. Pull-down refresh and footer clicks
 * start the same task with a refresh (0) or "more" (1) flag. The task fetches in the background,
 * sizing its request from the first or last item held, and onPostExecute merges the result into
 * the page's list and clears that page's isLoading flag and progress view. Long clicks set up a
 * context menu for status rows, and makeMenu shows a grid menu that hides itself after five
 * seconds.
 */
package com.calravel.vguo.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.activity.MainActivity;
import com.calravel.vguo.activity.NewCommentActivity;
import com.calravel.vguo.activity.WeiboActivity;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.TitleProvider;
import org.taptwo.android.widget.ViewFlow;

import weibo4j.Comments;
import weibo4j.Favorite;
import weibo4j.Timeline;
import weibo4j.model.Comment;
import weibo4j.model.Favorites;
import weibo4j.model.Paging;
import weibo4j.model.WeiboException;

public class AsyncAdapter extends BaseAdapter implements TitleProvider,AdapterView.OnItemLongClickListener{
	public static final String TAG = AsyncAdapter.class.getSimpleName();
	
	private LayoutInflater mInflater;
	private MainActivity activity;
	//官方
	private String serviceId = "2394524680";
	
	//是否正在加载数据
	private boolean[] isLoading = new boolean[6];

	//隐藏转发、评论、刷新显示内容
	private CountDownTimer cdt;
	//菜单名称数组
	private String[] menu_name_array = { "转发", "评论", "刷新" };
	//菜单图片数组
	private int[] menu_image_array = { R.drawable.ic_zhuanfa, R.drawable.ic_pinglun,R.drawable.ic_refresh};
	
	//微博List
	private List<weibo4j.model.Status> weiboList = new ArrayList<weibo4j.model.Status>();
	//收藏List
	private List<weibo4j.model.Status> favoritesList = new ArrayList<weibo4j.model.Status>();
	//我的评论List
	private List<Comment> myCommentsList = new ArrayList<Comment>();
	//评论我的
	private List<Comment> commentsToMeList = new ArrayList<Comment>();
	//@我的
	private List<weibo4j.model.Status> atMeList = new ArrayList<weibo4j.model.Status>();
	//官方微博
	private List<weibo4j.model.Status> serviceList = new ArrayList<weibo4j.model.Status>();
	
	//用来保存每一项进度条View的Map
	private Map<Integer,View> progressViews = new HashMap<Integer, View>();
	
	/**
	 * These adapters, list views and footers are reassigned each time their page is inflated; a
	 * finishing task updates whichever was stored last.
	 */
	private WeiboAdapter weiboAdapter;
	private WeiboAdapter favoritesAdapter;
	private CommentAdapter myCommentsAdapter;
	private CommentAdapter commentsToMeAdapter;
	private WeiboAdapter atMeAdapter;
	private WeiboAdapter serviceAdapter;
	
	private PullToRefreshListView weiboListView;
	private PullToRefreshListView favoritesView;
	private PullToRefreshListView myCommentsView;
	private PullToRefreshListView commentsToMeView;
	private PullToRefreshListView atMeView;
	private PullToRefreshListView serviceView;
	
	private View weiboListFooter;
	private View favoritesFooter;
	private View myCommentsFooter;
	private View commentsToMeFooter;
	private View atMeFooter;
	private View serviceFooter;
	
	private View progresView;
	
	
	/**
	 * The last favourites page fetched, 0 before any; a refresh sets it to 1 and a "more" moves it
	 * on by one, only after the request succeeds.
	 */
	private int favoritesPage = 0;
	
	public AsyncAdapter(MainActivity activity) {
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		
		
	}
	
	/**
	 * Each position is its own view type, so the convertView handed to drawView was only ever
	 * built for that same position.
	 */
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return MainActivity.titles.length;
	}

	/**
	 * Positions other than 1 to 5, including 0, map to the home timeline list.
	 */
	@Override
	public List getItem(int position) {
		List list = null;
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawView(position, convertView, parent);
	}

	/**
	 * Refresh reads the ViewFlow's selected position when it fires, so the task targets the page
	 * on screen.
	 */
	private PullToRefreshListView drawAList(final ViewFlow viewFlow,View convertView,PullToRefreshListView listView,int viewID){
		PullToRefreshListView tmpListView = (PullToRefreshListView) convertView
				.findViewById(viewID);
		//整个Item的长按事件
		tmpListView.setOnItemLongClickListener(this);

		//下拉刷新
		tmpListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(!isLoading[viewFlow.getSelectedItemPosition()]){
					isLoading[viewFlow.getSelectedItemPosition()] = true;
					new GetDataTask().execute(viewFlow.getSelectedItemPosition(),0);
				}
			}
		});
		
		//整个Item的点击事件，查看微博
		tmpListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				parent.setEnabled(false);//防止双击
				weibo4j.model.Status status = (weibo4j.model.Status) parent.getItemAtPosition(position);
				Intent intent = new Intent(parent.getContext(),	WeiboActivity.class);
				intent.putExtra("weiboId", status.getId());
				intent.putExtra("weibo", status);
				activity.startActivity(intent);
				parent.setEnabled(true);
			}
		});
		
		return tmpListView;
	}
	
	/**
	 * drawView calls this before setAdapter; on older Android versions a ListView accepts footers
	 * only before an adapter is set.
	 */
	private View drawFooter(final ViewFlow viewFlow,PullToRefreshListView listView,View footer){
		View tmpFooter = mInflater.inflate(R.layout.weibo_footer, null);

		listView.addFooterView(tmpFooter);
		tmpFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer shows its spinner and is disabled until updateList restores it when
				// the "more" task finishes.
				if(!isLoading[viewFlow.getSelectedItemPosition()]){
					View bottom = v.findViewById(R.id.bottom_progress);
					bottom.setVisibility(View.VISIBLE);
					TextView tv = (TextView) v.findViewById(R.id.more_receive);
					tv.setText("正在加载更多微博......");

					v.setEnabled(false);
					isLoading[viewFlow.getSelectedItemPosition()] = true;
					new GetDataTask().execute(viewFlow.getSelectedItemPosition(),1);
				}
			}
		});
		
		return tmpFooter;
	}

	
	private View drawView(int position, View convertView, ViewGroup parent) {
		// The list, its footer and its adapter are wired only on inflation. The adapter is created
		// only while the backing list is empty, and it shares that list, so later addAll calls
		// land in the adapter's data; a page inflated again gets that same adapter.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home,
					null);
			//为每一项，画出对应的List（微博、收藏、@我的等）
			final ViewFlow viewFlow = (ViewFlow) parent;
			
			switch (position){
			case 1:
				//收藏
				favoritesView = drawAList(viewFlow,convertView, favoritesView, R.id.lv_weibos);

				//加载更多
				favoritesFooter = drawFooter(viewFlow, favoritesView, favoritesFooter);
				
				//绑定到ListView
				if(favoritesList.size() == 0){
					favoritesAdapter = new WeiboAdapter(activity,favoritesList);
				}
				favoritesView.setAdapter(favoritesAdapter);
				break;
			case 2:
				//我的评论
				myCommentsView = drawAList(viewFlow, convertView, myCommentsView, R.id.lv_weibos);
				//加载更多
				myCommentsFooter = drawFooter(viewFlow, myCommentsView, myCommentsFooter);
				//绑定到ListView
				if(myCommentsList.size() == 0){
					myCommentsAdapter = new CommentAdapter(activity,myCommentsList);
				}
				myCommentsView.setAdapter(myCommentsAdapter);
				
				break;
			case 3:
				//评论我的
				commentsToMeView = drawAList(viewFlow, convertView, commentsToMeView, R.id.lv_weibos);
				//加载更多
				commentsToMeFooter = drawFooter(viewFlow, commentsToMeView, commentsToMeFooter);
				//绑定到ListView
				if(commentsToMeList.size() == 0){
					commentsToMeAdapter = new CommentAdapter(activity,commentsToMeList);
				}
				commentsToMeView.setAdapter(commentsToMeAdapter);
				break;
			case 4:
				//@我
				atMeView = drawAList(viewFlow, convertView, atMeView, R.id.lv_weibos);
				//加载更多
				atMeFooter = drawFooter(viewFlow, atMeView, atMeFooter);
				//绑定到ListView
				if(atMeList.size() == 0){
					atMeAdapter = new WeiboAdapter(activity,atMeList);
				}
				atMeView.setAdapter(atMeAdapter);
				break;
			case 5:
				//官方微博
				serviceView = drawAList(viewFlow, convertView, serviceView, R.id.lv_weibos);
				//加载更多
				serviceFooter = drawFooter(viewFlow, serviceView, serviceFooter);
				//绑定到ListView
				if(serviceList.size() == 0){
					serviceAdapter = new WeiboAdapter(activity,serviceList);
				}
				serviceView.setAdapter(serviceAdapter);
				break;
			default:
				//微博首页
				weiboListView = drawAList(viewFlow, convertView, weiboListView, R.id.lv_weibos);
				
				//加载更多
				weiboListFooter = drawFooter(viewFlow, weiboListView, weiboListFooter);
				//绑定到listview
				if(weiboList.size() == 0){
					weiboAdapter = new WeiboAdapter(activity,weiboList);
				}
				weiboListView.setAdapter(weiboAdapter);
				break;
			}
			
		}
		
		//用来显示进度条
		progresView = convertView.findViewById(R.id.layout_progress);
		// The progress view of the page view drawn last for a position is kept; onPostExecute
		// hides that one.
		progressViews.put(position, progresView);
		
		//如果此类List没有，先给加载数据
		List list = getItem(position);
		// Example: the first time position 1 is drawn, favoritesList is empty and isLoading[1] is
		// false, so execute(1,0) starts a first load and the spinner stays until it ends.
		if(list.size() > 0 ){
			progressViews.get(position).setVisibility(View.GONE);
		}else{
			if(!isLoading[position]){
				isLoading[position] = true;
				new GetDataTask().execute(position,0);
			}
		}

		return convertView;
	}

	@Override
	public String getTitle(int position) {
		return MainActivity.titles[position];
	}

	@Override
	public int getCount() {
		return MainActivity.titles.length;
	}

	
	/**
	 * Takes two parameters, the page position and 0 for refresh or 1 for "more", and returns a raw
	 * list of statuses or comments depending on the position. viewType and upOrDown are set in
	 * doInBackground and read in onPostExecute, which AsyncTask runs after it.
	 */
	public class GetDataTask extends AsyncTask<Integer,Void,List> {
		private int viewType = 0;
		private int upOrDown = 0;
		
		@Override
		protected void onPreExecute(){
			Log.i(TAG, "GetDataTask's ID==============================" + Thread.currentThread().getId());
		}
		
		@Override
		protected List doInBackground(Integer... params) {
			// The caller marked the page as loading (isLoading) on the UI thread as it started the task.
			try {
				// Every request waits one second first; an interrupt only cuts the wait short.
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
			
			// Stays null if the request throws, which updateList takes as a failed load.
			List list = null;
			viewType = params[0];
			upOrDown = params[1];
			
			switch (viewType){
			case 1:
				//加载微博收藏
				try {
					// A refresh asks for page 1 of 20 again, "more" for the next page; the page count
					// moves only once that page has come back.
					int pageNo = upOrDown == 0 ? 1 : favoritesPage + 1;
					Paging paging = new Paging(pageNo, 20);
					List<Favorites> tmpList = new Favorite().getFavorites(paging);
					favoritesPage = pageNo;
					list = new ArrayList<weibo4j.model.Status>();
					// Each favourite is unwrapped to its status so the page can use WeiboAdapter
					// like the timelines.
					for (Favorites favorites : tmpList) {
						list.add(favorites.getStatus());
					}
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				
				break;
			case 2:
				//加载我的评论
				Paging myCommentsPaging;
				// A refresh of a non-empty list passes the newest item's long id, which selects
				// Paging's since-id constructor, so only newer comments come back; "more" asks for
				// 11 up to and including the last one. An empty list asks for page 1 with 20 items.
				if(myCommentsList.size()>0){
					if(upOrDown==0){
						myCommentsPaging = new Paging(1,myCommentsList.get(0).getId());
					}else{
						myCommentsPaging = new Paging(1,11);
						myCommentsPaging.setMaxId(myCommentsList.get(myCommentsList.size()-1).getId());
					}
				}else{
					myCommentsPaging =  new Paging(1,20);
				}
				
				try {
					list = new Comments().getCommentByMe(myCommentsPaging,0).getComments();
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				break;
				
				
			// Same paging rules as position 2, fetching comments to the user.
			case 3:
				//加载评论我的
				Paging commentsToMePaging;
				if(commentsToMeList.size()>0){
					if(upOrDown==0){
						commentsToMePaging = new Paging(1,commentsToMeList.get(0).getId());
					}else{
						commentsToMePaging = new Paging(1,11);
						commentsToMePaging.setMaxId(commentsToMeList.get(commentsToMeList.size()-1).getId());
					}
				}else{
					commentsToMePaging =  new Paging(1,20);
				}
				
				try {
					list = new Comments().getCommentToMe(commentsToMePaging, 0, 0).getComments();
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				break;
				
			case 4:
				//加载@我的
				Paging atMePaging;
				if(atMeList.size()>0){
					if(upOrDown==0){
						// Status ids are strings here and are parsed to long for Paging.
						atMePaging = new Paging(1,Long.valueOf(atMeList.get(0).getId()));
					}else{
						atMePaging = new Paging(1,11);
						atMePaging.setMaxId(Long.valueOf(atMeList.get(atMeList.size()-1).getId()));
					}
				}else{
					atMePaging =  new Paging(1,20);
				}
				
				try {
					list = new Timeline().getMentions(atMePaging, 0, 0, 0).getStatuses();
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				
				break;
				
			case 5:
				//加载官方微博
				Paging servicePaging;
				
				if(serviceList.size()>0){
					if(upOrDown==0){
						servicePaging = new Paging(1,Long.valueOf(serviceList.get(0).getId()));
					}else{
						servicePaging = new Paging(1,11);
						servicePaging.setMaxId(Long.valueOf(serviceList.get(serviceList.size()-1).getId()));
					}
				}else{
					servicePaging =  new Paging(1,20);
				}
				try {
					// Fetches the timeline of the account whose uid is serviceId.
					list = new Timeline().getUserTimelineByUid(serviceId, servicePaging, 0, 0).getStatuses();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				
				break;
			default:
				Paging weiboPaging;
				if(weiboList.size()>0){
					if(upOrDown==0){
						weiboPaging = new Paging(1,Long.valueOf(weiboList.get(0).getId()));
					}else{
						weiboPaging = new Paging(1,11);
						weiboPaging.setMaxId(Long.valueOf(weiboList.get(weiboList.size()-1).getId()));
					}
				}else{
					// The home timeline starts with 15 items, not 20.
					weiboPaging =  new Paging(1,15);
				}
				
				try {
					list = new Timeline().getFriendsTimeline(0, 0, weiboPaging).getStatuses();
					Log.i(TAG, "weibo list's size======="+list.size());
				} catch (WeiboException e1) {
					e1.printStackTrace();
				}
				break;
			}
			
			return list;
		}

		// 更新完成，更新ListView
		@Override
		protected void onPostExecute(List result) {
			// Runs on the UI thread and picks the list, footer and view stored for the task's
			// position when it ends.
			switch(viewType){
			case 1:
				updateList(favoritesView,favoritesFooter, favoritesList, result, upOrDown);
				break;
			case 2:
				updateList(myCommentsView,myCommentsFooter, myCommentsList, result, upOrDown);
				break;
			case 3:
				updateList(commentsToMeView,commentsToMeFooter, commentsToMeList, result, upOrDown);
				break;
			case 4:
				updateList(atMeView,atMeFooter, atMeList, result, upOrDown);
				break;
			case 5:
				updateList(serviceView,serviceFooter, serviceList, result, upOrDown);
				break;
			default:
				updateList(weiboListView,weiboListFooter, weiboList, result, upOrDown);
				break;
			}
			Log.i(TAG, "viewType============="+viewType);
			// Reached on success and on failure alike, so the spinner goes away and a later
			// refresh can start again.
			progressViews.get(viewType).setVisibility(View.GONE);
			isLoading[viewType] = false;
			//把更新图标置为invisible
			View updateWeibo = activity.findViewById(R.id.updateWeibo);
			if(updateWeibo!=null){
				updateWeibo.setVisibility(View.INVISIBLE);
			}
			super.onPostExecute(result);
		}
		
		//更新微博、评论等
		private void updateList(PullToRefreshListView listView,View footer,List oldList,List result,int upOrDown){
			// A null result, from a failed request, leaves the data untouched; a failed "more" is
			// handled as an empty page, so its footer is reset for another try.
			if(result == null && upOrDown == 1){
				result = new ArrayList();
			}
			if(result != null){
				//更新数据
				if(upOrDown==0){
					// Newer items go in at index 0 so the list stays newest-first. Favourites come
					// by page, so a refresh replaces them.
					if(viewType == 1){
						oldList.clear();
					}
					oldList.addAll(0,result);
					listView.onRefreshComplete();
				}else{
					// The first element is dropped as the repeat of the current last item; favourites
					// come by page and have none. An empty page adds nothing, but the footer is
					// still reset.
					if(result.size()>0){
						if(viewType != 1){
							result.remove(0);
						}
						//更新数据
						oldList.addAll(result);
						// onRefreshComplete is called after a "more" only when it brought items.
						listView.onRefreshComplete();
					}
					//更换footer
					footer.findViewById(R.id.bottom_progress).setVisibility(View.GONE);
					TextView tv = (TextView) footer.findViewById(R.id.more_receive);
					tv.setText("查看更多微博......");
					footer.setEnabled(true);
				}
			}

		}
	}
	
	/**
	 * Returns false so the event isn't consumed and the list goes on to show the context menu set
	 * up here. The listener is cleared first so a row with no status doesn't show the previous
	 * row's menu.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		switch(parent.getId()){
		case R.id.lv_weibos:
			// Every page's list has this id; comment rows hand on their status, and a row with none
			// (the footer) gets no menu.
			parent.setOnCreateContextMenuListener(null);
			if(!(parent.getItemAtPosition(position) instanceof weibo4j.model.Status)){
				break;
			}
			final weibo4j.model.Status status = (weibo4j.model.Status) parent.getItemAtPosition(position);
			parent.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(status.getUser().getName());
					// Menu item ids 0, 1 and 2 match the order of the grid menu in makeMenu.
					menu.add(Menu.NONE, 0, Menu.NONE,R.string.zhuanfa);
					menu.add(Menu.NONE, 1, Menu.NONE,R.string.pinglun);
					menu.add(Menu.NONE, 2, Menu.NONE,R.string.refresh);
				}
			});
			break;
		}
		return false;
	}
	
	/**
	 * Adds a three-entry grid menu to activity.oper_weibo and shows it: the first entry opens
	 * NewCommentActivity with zhuanfa true, the second with zhuanfa false, and the third calls
	 * activity.refresh.
	 */
	public void makeMenu(final weibo4j.model.Status status) {
		Log.i(TAG, status.getText());
		View tmpView = View.inflate(activity, R.layout.gridview_menu, null);
		GridView gView = (GridView) tmpView.findViewById(R.id.gridmenu);
		gView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
		// The string id is parsed to long here and turned back into a string for each intent
		// extra.
		final long weiboId = Long.valueOf(status.getId());
		gView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				switch(position){
				case 0:
					Intent intent0 = new Intent(v.getContext(),NewCommentActivity.class);
					intent0.putExtra("weiboId", String.valueOf(weiboId));
					intent0.putExtra("zhuanfa", true);
					activity.startActivity(intent0);
					break;
				case 1:
					Intent intent1 = new Intent(v.getContext(),NewCommentActivity.class);
					intent1.putExtra("weiboId", String.valueOf(weiboId));
					intent1.putExtra("zhuanfa", false);
					activity.startActivity(intent1);
					break;
				case 2:
					activity.refresh();
					break;
				case 4:
					Intent intent4 = new Intent(v.getContext(),NewCommentActivity.class);
					intent4.putExtra("weiboId", String.valueOf(weiboId));
					intent4.putExtra("zhuanfa", true);
					activity.startActivity(intent4);
					break;
				}
				// Any click clears and hides the container, including positions that match no
				// case.
				activity.oper_weibo.removeAllViews();
				activity.oper_weibo.setVisibility(View.GONE);
			}
		});
		
		activity.oper_weibo.addView(tmpView);
		activity.oper_weibo.setVisibility(View.VISIBLE);
      
        //5秒钟后自动隐藏菜单
        if(cdt!=null){
        	cdt.cancel();
        }
        // 5000 ms in total with a 1 ms tick; onTick does nothing, and onFinish hides whatever the
        // container holds.
        cdt =new CountDownTimer(5*1000,1){ 
	        public void onTick(long millisUntilFinished) {} 
	        public void onFinish() { 
	        		activity.oper_weibo.removeAllViews();
	        		activity.oper_weibo.setVisibility(View.GONE);
	        } 
        } .start();

	}
	
	/**
	 * Builds one map per name, with the image under "itemImage" and the text under "itemText",
	 * bound to item_image and item_text in the item_menu layout.
	 */
	private SimpleAdapter getMenuAdapter(String[] menuNameArray,
			int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(activity, data,
				R.layout.item_menu, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
	}
}
