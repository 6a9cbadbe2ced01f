/*
 * Shows one Weibo user's status timeline, the people they follow or their followers in a single
 * pull-to-refresh list, with the mode taken from the "type" extra. The init method wires the
 * views, binds an adapter to the matching in-memory list and starts the first load. Each load runs
 * in GetDataTask, which fetches in the background and merges the result into that same list on the
 * UI thread. The isLoading flag stops overlapping loads, and currentUserWapper carries the paging
 * cursor between user-list loads.
 */
package com.calravel.vguo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.adapter.WeiboAdapter;
import com.calravel.vguo.adapter.WeiboCustomerAdapter;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.Log;
import com.calravel.vguo.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import weibo4j.Friendships;
import weibo4j.Timeline;
import weibo4j.model.Paging;
import weibo4j.model.Status;
import weibo4j.model.User;
import weibo4j.model.UserWapper;
import weibo4j.model.WeiboException;

public class WeiboInfoActivity extends BaseActivity {
	private Button back;
	
	private List<Status> weiboList = new ArrayList<Status>();
	private List<User> weiboUserList = new ArrayList<User>();
	
	private WeiboAdapter weiboAdapter;
	private WeiboCustomerAdapter weiboCustomerAdapter;
	private PullToRefreshListView weiboListView;
	private View weiboListFooter;
	private LayoutInflater mInflater;
	private boolean isLoading = false;
	private Context context;
	/**
	 * 1 selects followed users, 2 selects followers, and any other value shows the timeline. It
	 * drives the title, the adapter, item clicks and every load.
	 */
	private int viewType = 0;
	/**
	 * Written only when the followed-users list loads a further page, and holds the cursor that
	 * page was requested with.
	 */
	private int oldCursor = 0;
	
	private User user;
	
	/**
	 * Last user-list page received. Its next cursor feeds the following "more" request and decides
	 * whether the footer row is shown.
	 */
	private UserWapper currentUserWapper;
	
	private String[] ids = null;
	private View progressView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_customer_info);
		
		mInflater = getLayoutInflater();
		context = this;
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// A missing "type" extra falls back to 0, the timeline.
			user = extras.containsKey(SelfInfoActivity.USER)?(User)extras.get(SelfInfoActivity.USER):null;
			viewType = extras.containsKey("type")?extras.getInt("type"):0;
		}
		
		init();
	}
	
	public void init(){
		progressView = findViewById(R.id.weibo_customer_info_progress);
		
		back = (Button)this.findViewById(R.id.weibo_customer_info_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		weiboListView = (PullToRefreshListView)findViewById(R.id.weibo_customer_info_PullToRefreshListView);
		
		// On older Android versions ListView accepts footers only before an adapter is set, and
		// the adapter is set further down.
		weiboListFooter = drawFooter(weiboListView,weiboListFooter,viewType);
		weiboListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				if(!isLoading){
					// Do work to refresh the list here.
	            	new GetDataTask().execute(viewType,0);
				}
			}
		});
		weiboListView.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The click handler follows the same viewType as the list. User rows open
				// SelfInfoActivity for that uid with type 1 under request code 1, and status rows
				// open WeiboActivity.
				switch(viewType){
					case 1:
					case 2:
					{
						//我的关注,我的粉丝 
						User user = (User)parent.getItemAtPosition(position);
						if(user != null){
							Intent intent = new Intent(WeiboInfoActivity.this,SelfInfoActivity.class);
							intent.putExtra("uid", user.getId());
							intent.putExtra("type", 1);
							WeiboInfoActivity.this.startActivityForResult(intent, 1);
						}
						Log.d("gz", ">>>>>>>>click gz");
						break;
					}
					default:
					{
						Status weibo = (Status)parent.getItemAtPosition(position);
						// A status with no author is logged and gets no detail page.
						if(weibo.getUser()==null){
							Log.i("@me", ">>>>>>>>>>>>>deleted weibo");
							break;
						}
						// The list is disabled only for the span of the startActivity call and
						// re-enabled as soon as it returns.
						parent.setEnabled(false);
						Intent intent = new Intent(parent.getContext(),WeiboActivity.class);
						intent.putExtra("weiboId", weibo.getId());
						intent.putExtra("weibo", weibo);
						startActivity(intent);
						parent.setEnabled(true);
						break;
					}
				}
			}
		});
		TextView tv = (TextView)findViewById(R.id.weibo_customer_info_title);
		
		// Each adapter wraps the very list object that updateList later fills. Calling
		// notifyDataSetChanged is therefore enough to show new rows.
		switch(viewType){
			case 1:
				tv.setText("关注");
				if(weiboUserList.size()==0){
					weiboCustomerAdapter = new WeiboCustomerAdapter(this, weiboUserList);
					weiboListView.setAdapter(weiboCustomerAdapter);
				}
				break;
			case 2:
				tv.setText("粉丝");
				if(weiboUserList.size()==0){
					weiboCustomerAdapter = new WeiboCustomerAdapter(this, weiboUserList);
					weiboListView.setAdapter(weiboCustomerAdapter);
				}
				break;
			
			default:
				if(weiboList.size()==0){
					weiboAdapter = new WeiboAdapter(this, weiboList);
					weiboListView.setAdapter(weiboAdapter);
				}
				break;
		}
		//初始页面
		new GetDataTask().execute(viewType,0);
	}
	
	/**
	 * Fetches the logged-in user's friend ids at most once. After a failure ids stays null, so the
	 * next call tries again.
	 */
	private void initIDs(){
		Friendships fs =new Friendships();
		if(ids == null){
			try {
				ids = fs.getFriendsIdsByUid(MainService.nowUser.getUserId());
			} catch (WeiboException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A new footer is inflated on every call but is attached only when the list has none. Its
	 * click shows the spinner and disables the view until updateList resets it.
	 */
	private View drawFooter(final PullToRefreshListView listView,View weiboListFooter,final int viewType){
		View moreView = mInflater.inflate(R.layout.weibo_footer, null);
		if(listView.getFooterViewsCount() == 0){
			listView.addFooterView(moreView);
		}
		//查看更多事件
		moreView.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(!isLoading){
					View progress = v.findViewById(R.id.bottom_progress);
					progress.setVisibility(View.VISIBLE);
					TextView more =(TextView)v.findViewById(R.id.more_receive);
					more.setText("正在加载更多......");
					v.setEnabled(false);
					// viewType is the parameter captured when the footer was drawn, and 1 asks for
					// the next page.
					new GetDataTask().execute(viewType,1);
				}
			}
		});
		return moreView;
	}
	
	/**
	 * The task takes two parameters: the view type and upOrDown, where 0 means refresh and 1 means
	 * load more. It returns a raw list of Status or User, or null when the fetch fails.
	 */
	public class GetDataTask extends AsyncTask<Integer, Void, List> {
		/**
		 * Both fields are set in doInBackground and read again in onPostExecute and updateList.
		 */
		private int viewType = 0;
		private int upOrDown = 0;
		
		@Override
		protected void onPreExecute() {
			Log.i("BaseActivity", "GetDataTask's ID==============================" + Thread.currentThread().getId());
			// Raised here, on the UI thread as the task starts, and cleared only in onPostExecute.
			// The pull-to-refresh and footer handlers check it so that two loads never overlap.
			isLoading = true;
		}
		
		@Override
		protected List doInBackground(Integer... params) {
			//休眠
			try {
				// Every load waits one second before its request, and an interruption only
				// shortens that wait.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			
			List list = null;
			int cursor = 0;
			
			viewType = params[0];
			upOrDown = params[1];
			
			switch (viewType) {
				case 1:
					// A refresh restarts at cursor 0, while "more" continues from the previous
					// page. For example, a page whose next cursor is 20 makes the next request
					// start at 20.
					if(upOrDown == 0){
						//刷新
						cursor = 0;
					}else{
						if(currentUserWapper == null){
							cursor = 0;
						}else{
							cursor =(int) currentUserWapper.getNextCursor();
						}
						oldCursor = cursor;
					}
					
					try {
						// If the call throws, list stays null and currentUserWapper keeps the
						// previous page.
						currentUserWapper = new Friendships().getFriendsByID(user.getId(), cursor);
						
						list = currentUserWapper.getUsers();	
						
						Log.i("BaseActivity", "getFriendsByID list's size=======" + list.size());
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					
					break;
				case 2:
					if(upOrDown == 0){
						//刷新
						cursor = 0;
					}else{
						if(currentUserWapper == null){
							cursor = 0;
						}else{
							cursor =(int) currentUserWapper.getNextCursor();
						}
					}
					
					try {
						// Unlike the followed-users path, this one leaves oldCursor untouched.
						currentUserWapper = new Friendships().getFollowersById(user.getId(), cursor);
						
						list = currentUserWapper.getUsers();	
						
						Log.i("BaseActivity", "getFollowersById list's size=======" + list.size());
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					
					break;
				// Types 3 to 5 fetch nothing and return null.
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
					
				default:
					Paging paging = null;
					// An empty list asks for the first 15 statuses. A refresh passes the newest
					// shown id through the long overload. "More" asks for 11 capped at the oldest
					// shown id, and the duplicate of that status is dropped in updateList, leaving
					// up to 10 new ones.
					if(weiboList.size() > 0){
						if(upOrDown == 0){
							//刷新
							paging = new Paging(1,Long.valueOf(weiboList.get(0).getId()).longValue());
						}else{
							//查询更多
							paging = new Paging(1,11);
							paging.setMaxId(Long.valueOf(weiboList.get(weiboList.size()-1).getId()));
						}
					}else{
						paging = new Paging(1,15);
					}
					
					try {
						Timeline tm = new Timeline();
						list = tm.getUserTimelineByUid(user.getId(),paging,0, 0).getStatuses();
						Log.i("BaseActivity", "getUserTimelineByUid list's size=======" + list.size());
					} catch (WeiboException e) {
						e.printStackTrace();
					}
					
					break;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List result) {
			// The centre progress view is hidden after every load, whatever its result.
			progressView.setVisibility(View.GONE);
			switch(viewType){
				case 1:
				case 2:
					LinearLayout linearLayout = (LinearLayout)weiboListFooter.findViewById(R.id.linearLayout_more_receive);
					// A next cursor of 0 marks the last page, so the "more" row is hidden.
					if(currentUserWapper == null || currentUserWapper.getNextCursor() == 0){
						linearLayout.setVisibility(View.GONE);
					}else{
						linearLayout.setVisibility(View.VISIBLE);
					}
					
					updateList(weiboListView, weiboListFooter, weiboUserList, result,upOrDown);
					weiboCustomerAdapter.notifyDataSetChanged();
					
					break;
					
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				default:
					updateList(weiboListView, weiboListFooter, weiboList, result,upOrDown);
					weiboAdapter.notifyDataSetChanged();
			}
			
			// The flag is cleared only after the list and footer are updated.
			isLoading = false;
			//close progress bar
			View updateWeibo = findViewById(R.id.updateWeibo);
			if(updateWeibo != null){
				updateWeibo.setVisibility(View.INVISIBLE);
			}
			
			super.onPostExecute(result);
		}
		
		private void updateList(PullToRefreshListView weiboListView,View weiboListFooter,List oldList,List result,int upOrDown){
			// A failed "more" is handled as an empty page, so its footer is reset for another try.
			if(result == null && upOrDown == 1){
				result = new ArrayList();
			}
			if(result != null){
				
				// Refresh branch. It always ends the pull-to-refresh header.
				if(upOrDown == 0){
					switch(viewType){
						case 1:
						case 2:
							// Both branches leave a user list equal to result, so a refresh
							// replaces rather than merges.
							if(weiboUserList.size()>0){
								oldList.clear();
								oldList.addAll(0, result);
							}else{
								oldList.addAll(0, result);
							}
							break;
						default:
							// Timeline refreshes fetch only newer statuses, so they go on top.
							oldList.addAll(0, result);
							break;
					}
					
					weiboListView.onRefreshComplete();
				}else{
					// Load-more branch. With 15 shown statuses and 11 returned, the first is
					// removed and 10 are appended, giving 25.
					if(result.size() > 0){
						if(viewType == 0){
							//as reload page ,the first weibo is duplicated with old weibo 
							result.remove(0);
						}
						oldList.addAll(result);
						
						//this method to update foot view
						weiboListView.setVisibility(View.GONE);
			            weiboListView.onRefreshComplete();
			            weiboListView.setVisibility(View.VISIBLE);
					}
					// The footer spinner, label and enabled state are reset even when the page
					// came back empty.
					View progress = weiboListFooter.findViewById(R.id.bottom_progress);
					progress.setVisibility(View.GONE);
					TextView more =(TextView)weiboListFooter.findViewById(R.id.more_receive);
					more.setText("查看更多......");
					weiboListFooter.setEnabled(true);
				}
				
			}else{
				// A failed refresh still ends, so it can be pulled again.
				weiboListView.onRefreshComplete();
			}
		}
	}

}
