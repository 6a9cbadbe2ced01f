/*
 * Shows the signed-in user's Weibo lists as six pages in a ViewPager. Without a valid session, it
 * first starts LoginActivity for a result, using this class's request code from
 * Constants.activitysMap. It builds the screen only after RESULT_OK; any other result closes it.
 * The adapter reports which page is on screen, so the title, the refresh button and the long-press
 * menu all act on the current page's list.
 */
package com.calravel.vguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.vguo.R;
import com.calravel.vguo.adapter.WeiboPagerAdapter;
import com.calravel.vguo.bean.Constants;
import com.calravel.vguo.view.PullToRefreshListView;
import com.weibo.net.Weibo;

import weibo4j.model.Status;

/**
 * 我的微博：首页、收藏、我的评论、收到的评论、@我的、服务号微博，共六页
 */
public class MainActivity extends BaseActivity {
	/** 六个页面的标题，顺序与WeiboPagerAdapter的页面一致 */
	public static String[] titles = { "首页", "收藏", "我的评论", "评论我的", "@我的", "服务号" };
	/** 微博操作菜单的容器 */
	public LinearLayout oper_weibo;
	private ViewPager viewPager;
	/** 当前页面的列表 */
	private PullToRefreshListView currentList;
	private TextView title;
	/**
	 * Made visible when refresh() starts a load and hidden by init.
	 */
	private View updateWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		if (!Weibo.getInstance().isSessionValid()) {
			Intent intent = new Intent(this, LoginActivity.class);
			// The same map lookup is repeated in onActivityResult so that the login reply can be
			// recognised.
			startActivityForResult(intent, Constants.activitysMap.get(getClass().getSimpleName()));
		} else {
			init();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results carrying other request codes are ignored.
		if (requestCode == Constants.activitysMap.get(getClass().getSimpleName())) {
			if (resultCode == Activity.RESULT_OK) {
				init();
			} else {
				finish();
			}
		}
	}

	private void init() {
		oper_weibo = (LinearLayout) findViewById(R.id.oper_weibo);
		title = (TextView) findViewById(R.id.title);
		updateWeibo = findViewById(R.id.updateWeibo);
		// INVISIBLE keeps the view's space in the layout, so showing it later does not move its
		// neighbours.
		updateWeibo.setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refresh();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// The ViewPager calls setPrimaryItem for the page on screen. This override records that
		// page's list for refresh() and the long-press menu.
		viewPager.setAdapter(new WeiboPagerAdapter(this) {
			@Override
			public void setPrimaryItem(View container, int position, Object object) {
				currentList = (PullToRefreshListView) ((View) object).findViewById(R.id.lv_weibos);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position indexes titles directly, so a page beyond the sixth would throw
				// ArrayIndexOutOfBoundsException.
				title.setText(titles[position]);
			}
		});
		// onPageSelected does not fire for the initial page, so the first title is set here.
		title.setText(titles[0]);
	}

	/**
	 * 刷新当前页面：加载比第一条更新的数据。与下拉刷新同一入口，页面正在加载（含首次加载）时不再重复加载
	 */
	public void refresh() {
		// currentList.refresh() returns true only when it actually started a load. The indicator
		// is therefore not shown for a refresh that is ignored.
		if (currentList != null && currentList.refresh()) {
			updateWeibo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 长按菜单（转发、评论、刷新），作用于长按的微博
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menus from other views carry other menu info, and those go to the default
		// handling.
		if (!(item.getMenuInfo() instanceof AdapterContextMenuInfo)) {
			return super.onContextItemSelected(item);
		}
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The pressed row's parent is the list itself, so getItemAtPosition applies the list's
		// header offset and returns the adapter's item. On the comment pages, that item is the
		// commented post.
		Object pressed = ((AdapterView<?>) info.targetView.getParent())
				.getItemAtPosition(info.position);
		if (!(pressed instanceof Status)) {
			return super.onContextItemSelected(item);
		}
		Status status = (Status) pressed;
		switch (item.getItemId()) {
		case 0:// 转发
		case 1:// 评论
			// Repost and comment share one screen: the extra "zhuanfa" is true for item 0 (repost)
			// and false for item 1 (comment).
			Intent intent = new Intent(this, NewCommentActivity.class);
			intent.putExtra("weiboId", status.getId());
			intent.putExtra("zhuanfa", item.getItemId() == 0);
			startActivity(intent);
			return true;
		case 2:// 刷新
			refresh();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}
}
