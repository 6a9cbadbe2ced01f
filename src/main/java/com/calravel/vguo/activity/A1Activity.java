/*
 * Runs the main news screen, with one swipeable page per channel and a matching bottom menu strip,
 * and loads each channel's items by date window. Channel data lives in static Cache fields:
 * channels gives the page order, channesColumns maps page position to a Channel, and
 * beginDate/endDate hold each position's window. Because the pages, the menu and the date arrays
 * are all sized from Cache.channels, findAllViewsById must run again whenever that list changes,
 * as ChannelTask does after loading. GetDataTask does the per-channel fetch for first display,
 * pull-to-refresh and the "more" footer. AutoUpdateTask checks the server version and saves the
 * image sizes that init reads back.
 */
package com.calravel.vguo.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.calravel.vguo.App;
import com.calravel.vguo.R;
import com.calravel.vguo.adapter.NewsAdapter;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.DateUtil;
import com.calravel.vguo.util.NetworkUtil;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.util.Utils;
import com.calravel.vguo.util.common.DialogUtils;
import com.calravel.vguo.view.PullToRefreshListView;
import com.calravel.vguo.view.PullToRefreshListView.MyOnTouchEventListener;
import com.calravel.vguo.view.PullToRefreshListView.OnRefreshListener;
import com.calravel.vguo.xml.ResponseOper;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Version;
import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the channel pager, the bottom channel menu, the options menu and the background tasks that
 * fill them. It is also its own click listener for the write button.
 */
public class A1Activity extends BaseActivity implements OnClickListener {
    public static final String TAG = A1Activity.class.getSimpleName();
    /**
     * Passed as the enable flag on each App.DebugLogI call in this class.
     */
    private final boolean DEBUG = true;
    private ViewPager viewFlow;
    private LinearLayout menuLinearLayout;
    private View updateNews;
    private LinearLayout noNetWork;
    private HorizontalScrollView horizontalScrollView1;
    /**
     * Last position handled by resizeMenuPosition, used to tell the scroll direction. It is
     * static, so it carries over between instances.
     */
    private static int prevPosition = 0;
    private Button myweibo;
    /**
     * Base context taken in onCreate, used for resources, network checks and the tasks' server
     * calls.
     */
    private Context context;
    /**
     * One inflated news_list page per channel, in Cache.channels order, so a list index equals a
     * pager position and a menu child index.
     */
    private List<View> mListViews;
    /**
     * Number of days the "more" footer moves a channel's window start further back on each click.
     */
    public static final int DAYS = 3;
    /**
     * Number of days before now at which a channel's window starts when it has no stored start
     * yet.
     */
    public static final int DEFAULTDAYS = 4;
    private ProgressDialog progressDialog;
    private LayoutInflater mInflater;
    /**
     * Image size defaults, replaced in init by the values AutoUpdateTask saved to preferences.
     */
    public static int NEWS_BIG_WIDTH = 690;
    public static int NEWS_BIG_HEIGHT = 241;
    public static int NEWS_SMALL_WIDTH = 337;
    public static int NEWS_SMALL_HEIGHT = 241;
    /**
     * onResume rebuilds the screen only when this is true and the channel cache is empty. It is
     * reset after the rebuild.
     */
    public static boolean isSettingReturn = false;
    private MyPagerAdapter adapter;
    /**
     * Taken from the launching intent's "position" extra in init, keeping its current value when
     * the extra is absent.
     */
    private int choicePosition = 0;
    private ImageView help;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 1:
            refresh();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        App.DebugLogI(TAG, "into onCreate()------------------------------", DEBUG);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Kept for resource lookups and for the tasks, which run after onCreate returns.
        context = getBaseContext();

        setContentView(R.layout.a1);
        makeHelp();

        init();
    }

    @SuppressWarnings("deprecation")
    public void init() {
        Log.i("init", "init:a1");

        // 读取已保存的标题、描述高度
        if (App.TEXTVIEW_NEWS_HEIGHT == 0) {
            // The text heights are only read while App still holds 0, so they load once per
            // process. A stored value that is not numeric makes parseInt throw here.
            String sHeight = SharedPreferencesHelper.getValue(this, "TEXTVIEW_NEWS_HEIGHT");
            if (sHeight != null) {
                App.TEXTVIEW_NEWS_HEIGHT = Integer.parseInt(sHeight);
            }

            sHeight = SharedPreferencesHelper.getValue(this, "TEXTVIEW_NEWS_TITLE_HEIGHT");
            if (sHeight != null) {
                App.TEXTVIEW_NEWS_TITLE_HEIGHT = Integer.parseInt(sHeight);
            }
        }

        // Each size falls back to its default when nothing is stored, so a missing key undoes an
        // earlier value. For example, a stored "720" gives NEWS_BIG_WIDTH 720, and no key gives
        // 690.
        String temp = SharedPreferencesHelper.getValue(this, "NEWS_BIG_WIDTH");
        if (temp != null) {
            NEWS_BIG_WIDTH = Integer.parseInt(temp);
        } else {
            NEWS_BIG_WIDTH = 690;
        }

        temp = SharedPreferencesHelper.getValue(this, "NEWS_BIG_HEIGHT");
        if (temp != null) {
            NEWS_BIG_HEIGHT = Integer.parseInt(temp);
        } else {
            NEWS_BIG_HEIGHT = 241;
        }

        temp = SharedPreferencesHelper.getValue(this, "NEWS_SMALL_WIDTH");
        if (temp != null) {
            NEWS_SMALL_WIDTH = Integer.parseInt(temp);
        } else {
            NEWS_SMALL_WIDTH = 337;
        }

        temp = SharedPreferencesHelper.getValue(this, "NEWS_SMALL_HEIGHT");
        if (temp != null) {
            NEWS_SMALL_HEIGHT = Integer.parseInt(temp);
        } else {
            NEWS_SMALL_HEIGHT = 241;
        }

        choicePosition = this.getIntent().getIntExtra("position", choicePosition);

        // With no cached channels the task is only started, and views are built at once from the
        // empty cache. ChannelTask.onPostExecute calls findAllViewsById again with the loaded
        // list. Offline, no task starts and the pager gets no pages.
        if (Cache.channels == null || Cache.channels.size() == 0) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                ChannelTask task = new ChannelTask(this);
                task.execute();
            }
            findAllViewsById();
        } else {
            findAllViewsById();
        }

        // The version check runs only while Cache.isUpdate is set; the "ignore" button of the
        // upgrade dialog clears it.
        if (Cache.isUpdate && NetworkUtil.isNetworkAvailable(this)) {
            AutoUpdateTask updateTask = new AutoUpdateTask();
            updateTask.execute();
        }

        App.i().setActiveContext(getClass().getCanonicalName(), this);

        // When offline, the noNetWork panel replaces the pager, and the dialog offers the system
        // settings, whose return triggers refresh through onActivityResult.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            noNetWork = (LinearLayout) findViewById(R.id.noNetWork);
            viewFlow = (ViewPager) findViewById(R.id.viewflow);
            noNetWork.setVisibility(View.VISIBLE);
            viewFlow.setVisibility(View.GONE);
            Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
            b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    gotoSystemNetSet();
                }
            }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }

            }).show();
        }
    }

    /**
     * API 15 and later open the general settings screen, and older versions open the wireless
     * settings. Both use request code 1 so that onActivityResult refreshes on return.
     */
    private void gotoSystemNetSet() {
        if (getSDKVersionNumber() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            // API 15 及以上
            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1);
        } else {
            startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 1);
        }
    }

    /**
     * Rebuilds the pages, the Channel entries, the date arrays and the bottom menu from
     * Cache.channels. It can run more than once per activity, so each step starts from scratch.
     */
    private void findAllViewsById() {
        // Runs first because it may replace Cache.channels with the user's saved order, and every
        // position below follows that order.
        setChannelPosition(Cache.channels);
        noNetWork = (LinearLayout) findViewById(R.id.noNetWork);
        myweibo = (Button) findViewById(R.id.myweibo);
        myweibo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toMyWeibo();
            }
        });
        updateNews = findViewById(R.id.updateNews);
        horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        menuLinearLayout = (LinearLayout) findViewById(R.id.menuLinearLayout);
        // Cleared so that a second call, such as after ChannelTask, does not append a duplicate
        // set of menu items.
        menuLinearLayout.removeAllViews();

        // 中部 频道新闻分页
        viewFlow = (ViewPager) findViewById(R.id.viewflow);

        // A fresh list on each call; the adapter created below reads it for its count and pages.
        mListViews = new ArrayList<View>();
        mInflater = getLayoutInflater();

        if (Cache.channels != null) {
            // The date arrays are created once per channel count, and indexed by channel
            // position.
            if (Cache.endDate == null || Cache.endDate.length != Cache.channels.size()) {
                Cache.endDate = new Date[Cache.channels.size()];
            }
            if (Cache.beginDate == null || Cache.beginDate.length != Cache.channels.size()) {
                Cache.beginDate = new Date[Cache.channels.size()];
            }

            int i = 0;
            // Clearing first means each position gets a new Channel with an empty column list.
            // Each page therefore fetches again the first time it is shown after a rebuild.
            Cache.channesColumns.clear();
            for (BaseChannel ch : Cache.channels) {
                if (Cache.channesColumns.get(i) == null) {
                    Cache.channesColumns.put(i, new Channel());
                }
                Channel channel = Cache.channesColumns.get(i);

                if (channel != null) {
                    channel.id = ch.id;
                    channel.name = ch.name;
                    if (channel.columns == null) {
                        channel.columns = new ArrayList<BaseColumn>();
                    }
                }

                // Inflated without a parent; instantiateItem attaches it to the pager when the
                // page is first needed.
                View v = mInflater.inflate(R.layout.news_list, null);
                mListViews.add(v);
                i++;
            }
        }

        // Created only after mListViews is filled, since getCount reads its size.
        adapter = new MyPagerAdapter();
        viewFlow.setAdapter(adapter);
        viewFlow.setOnPageChangeListener(new MyOnPageChangeListener());

        // 最下层菜单
        LayoutInflater inflater = getLayoutInflater();
        // One menu item per channel. Item 0 starts highlighted to match the pager's initial page.
        if (Cache.channels != null) {
            for (int i = 0; i < Cache.channels.size(); i++) {
                LinearLayout menuItemView = (LinearLayout) inflater.inflate(R.layout.channel_menu_item, null);
                TextView channelNameCN = (TextView) menuItemView.findViewById(R.id.channel_name_cn);
                TextView channelNameEN = (TextView) menuItemView.findViewById(R.id.channel_name_en);
                channelNameCN.setText(Cache.channels.get(i).name);
                channelNameEN.setText(Cache.channels.get(i).enname);

                if (i == 0) {
                    menuItemView.setBackgroundResource(R.drawable.bottom_menu_bg_p);
                    channelNameCN.setTextColor(context.getResources().getColor(R.color.text_news_click_yellow));
                    channelNameEN.setTextColor(context.getResources().getColor(R.color.text_news_click_yellow));
                } else {
                    menuItemView.setBackgroundResource(R.drawable.bottm_menu_bg);
                    channelNameCN.setTextColor(context.getResources().getColor(R.color.ms_black));
                    channelNameEN.setTextColor(context.getResources().getColor(R.color.ms_black));
                }
                // The tag holds the position, which the click listener parses back to choose the
                // page.
                menuItemView.setTag(i);
                menuItemView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int j = Integer.parseInt(v.getTag().toString());
                        App.DebugLogI(TAG, "select channel is================" + j, DEBUG);
                        // Ignores a tag beyond the current channel count. Otherwise it shows that
                        // page and restyles every item, highlighting only the chosen one.
                        if (Cache.channels != null && j <= Cache.channels.size() - 1) {
                            viewFlow.setCurrentItem(j);
                            for (int k = 0; k < Cache.channels.size(); k++) {
                                if (k == j) {
                                    // 选中栏
                                    LinearLayout menuItemView = (LinearLayout) menuLinearLayout.getChildAt(k);
                                    TextView channelNameCN = (TextView) menuItemView.findViewById(R.id.channel_name_cn);
                                    TextView channelNameEN = (TextView) menuItemView.findViewById(R.id.channel_name_en);
                                    menuItemView.setBackgroundResource(R.drawable.bottom_menu_bg_p);
                                    channelNameCN.setTextColor(context.getResources().getColor(
                                            R.color.text_news_click_yellow));
                                    channelNameEN.setTextColor(context.getResources().getColor(
                                            R.color.text_news_click_yellow));
                                } else {
                                    LinearLayout menuItemView = (LinearLayout) menuLinearLayout.getChildAt(k);
                                    TextView channelNameCN = (TextView) menuItemView.findViewById(R.id.channel_name_cn);
                                    TextView channelNameEN = (TextView) menuItemView.findViewById(R.id.channel_name_en);
                                    menuItemView.setBackgroundResource(R.drawable.bottm_menu_bg);
                                    channelNameCN.setTextColor(context.getResources().getColor(R.color.ms_black));
                                    channelNameEN.setTextColor(context.getResources().getColor(R.color.ms_black));
                                }
                            }
                        }
                    }
                });

                menuLinearLayout.addView(menuItemView);
            }
            // Returning false leaves each touch to the pager, so swiping still changes pages.
            viewFlow.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Keeps the menu highlight and the strip's scroll position in step with swipes. It iterates
     * Cache.channels, so it relies on one menu child per channel.
     */
    class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            App.DebugLogI(TAG, "viewFlow.positon======" + position, DEBUG);

            // getCount equals mListViews.size(), so the position is below the size and the modulo
            // returns it unchanged. For example, with 5 pages, position 4 gives 4 % 5 = 4.
            int truePos = position;
            if (position > 2) {
                truePos = position % mListViews.size(); // 获取与真实数据匹配的索引
            }

            for (int k = 0; k < Cache.channels.size(); k++) {
                if (k == truePos) {
                    // 选中栏
                    LinearLayout menuItemView = (LinearLayout) menuLinearLayout.getChildAt(k);
                    TextView channelNameCN = (TextView) menuItemView.findViewById(R.id.channel_name_cn);
                    TextView channelNameEN = (TextView) menuItemView.findViewById(R.id.channel_name_en);
                    menuItemView.setBackgroundResource(R.drawable.bottom_menu_bg_p);
                    channelNameCN.setTextColor(context.getResources().getColor(R.color.text_news_click_yellow));
                    channelNameEN.setTextColor(context.getResources().getColor(R.color.text_news_click_yellow));
                } else {
                    LinearLayout menuItemView = (LinearLayout) menuLinearLayout.getChildAt(k);
                    TextView channelNameCN = (TextView) menuItemView.findViewById(R.id.channel_name_cn);
                    TextView channelNameEN = (TextView) menuItemView.findViewById(R.id.channel_name_en);
                    menuItemView.setBackgroundResource(R.drawable.bottm_menu_bg);
                    channelNameCN.setTextColor(context.getResources().getColor(R.color.ms_black));
                    channelNameEN.setTextColor(context.getResources().getColor(R.color.ms_black));
                }
            }
            // Scrolls the menu strip so the highlighted item stays in view.
            resizeMenuPosition(A1Activity.this, horizontalScrollView1, mListViews.size(), truePos);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Serves one page per entry in mListViews through the older View-based PagerAdapter callbacks.
     * The page object is the page view itself.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        /**
         * Attaches the page view and wires pull-to-refresh and the footer. It then loads the
         * channel's columns, or shows the cached ones.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            App.DebugLogI("MyPagerAdapter", "position===" + position, DEBUG);

            int truePos;
            // Avoids a division by zero when there are no pages. For example, with 3 pages,
            // position 2 maps to 2.
            if (mListViews.size() == 0) {
                truePos = 0;
            } else {
                truePos = position % mListViews.size();
            }
            // Looked up by position in the map that findAllViewsById filled for each channel.
            final Channel channel = Cache.channesColumns.get(truePos);

            // Stored on the Channel so that GetDataTask can index the date arrays by it.
            channel.position = truePos;

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = mListViews.get(truePos);

            // A page already attached is not added again; adding a view that has a parent throws
            // IllegalStateException.
            if (view.getParent() == null) {
                ((ViewPager) container).addView(view, 0);
            }

            // ListView 初始化
            final PullToRefreshListView listView = (PullToRefreshListView) view.findViewById(R.id.newsList);

            // A reused page keeps its list and the footer on it (kept as the list's tag), which
            // refresh and "more" go on updating.
            final View footer = listView.getTag() != null ? (View) listView.getTag()
                    : mInflater.inflate(R.layout.news_footer, null);
            listView.setTag(footer);

            final View progresView = view.findViewById(R.id.layout_progress);

            // Offline, it shows the settings prompt and ends the pull state so the header resets.
            // Online, refresh(footer) loads the pager's current page, the one being pulled.
            listView.setOnRefreshListener(new OnRefreshListener() {

                @Override
                public void onRefresh() {
                    if (!NetworkUtil.isNetworkAvailable(A1Activity.this)) {
                        Builder b = new AlertDialog.Builder(A1Activity.this).setTitle("没有可用的网络").setMessage(
                                "是否对网络进行设置？");
                        b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                gotoSystemNetSet();
                            }
                        }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }

                        }).show();

                        listView.onRefreshComplete();
                    } else {
                        refresh(footer);
                    }
                }
            });
            listView.setMyOnTouchEventListener(new MyOnTouchEventListener() {

                @Override
                public void onTouchEvent(MotionEvent event) {
                }
            });

            // The footer is added only once; a reused page already has it.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footer);
            }
            // Captured for the listener, which moves this position's window start.
            final int i = truePos;
            // Loads older items for this channel. Offline it only shows the settings prompt;
            // online it shows the footer's progress and starts a fetch with a wider window.
            footer.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    App.DebugLogI(TAG, "========into footer's click" + v, DEBUG);

                    if (!NetworkUtil.isNetworkAvailable(A1Activity.this)) {
                        Builder b = new AlertDialog.Builder(A1Activity.this).setTitle("没有可用的网络").setMessage(
                                "是否对网络进行设置？");
                        b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                gotoSystemNetSet();
                            }
                        }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }

                        }).show();
                    } else {
                        View progressView = v.findViewById(R.id.bottom_progress);
                        progressView.setVisibility(View.VISIBLE);

                        TextView moreReceive = (TextView) v.findViewById(R.id.more_receive);
                        moreReceive.setText("正在加载更多新闻......");

                        // Disabled to block repeated clicks while loading;
                        // GetDataTask.onPostExecute enables it again.
                        v.setEnabled(false);

                        // Starts from now when no start is stored, then moves back DAYS. For
                        // example, a start 4 days back becomes 7 days back. The fetch then covers
                        // the whole wider window, not just the added days.
                        if (Cache.beginDate[i] == null) {
                            Cache.beginDate[i] = new Date();
                        }
                        Cache.beginDate[i] = DateUtil.getBeforeDays(Cache.beginDate[i], DAYS);

                        GetDataTask task = new GetDataTask();
                        task.listView = listView;
                        task.footerView = footer;
                        task.progresView = progresView;
                        App.DebugLogI(TAG, "========into footer's click channel's name=" + channel.name, DEBUG);
                        task.execute(channel);
                    }
                }
            });

            // On first display the list is empty, so data is fetched. A reused Channel with
            // columns is shown at once through a new adapter, and the progress view is hidden.
            if (channel.columns.size() == 0) {
                GetDataTask task = new GetDataTask();
                task.listView = listView;
                task.footerView = footer;
                task.progresView = progresView;
                task.execute(channel);
            } else {
                progresView.setVisibility(View.GONE);
                NewsAdapter adapter = new NewsAdapter(A1Activity.this, channel);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // Retries the channel list when it is still empty.
            if (Cache.channels == null || Cache.channels.size() <= 0) {
                ChannelTask task = new ChannelTask(A1Activity.this);
                task.execute();
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the page view itself as the key.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved, so restoreState receives null and does nothing.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }
    }

    /**
     * 重新定位专题导航的位置
     * 
     * @param context
     * @param view
     * @param menuCount
     * @param position
     */
    public static void resizeMenuPosition(Context context, HorizontalScrollView view, int menuCount, int position) {
        // Item width is 95 px at a screen width of 480 and scales with the width. For example, at
        // 720 px wide, 95 × 1.5 = 142.5, and the compound assignment truncates it to 142.
        int menuItemPixels = 95;
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();

        // 按480宽度比进行换算
        menuItemPixels *= (dm.widthPixels / 480f);

        // When moving right, the item's offset from the current scroll, taken modulo the screen
        // width, decides the move. With width 480, item 95 and scrollX 0, position 3 gives 285 >
        // 240, so it scrolls right one item. Position 2 gives 190, so it scrolls left. A negative
        // offset keeps its sign under Java's %, so it falls into the left branch.
        if (position > prevPosition) {
            if (((position * menuItemPixels - view.getScrollX()) % dm.widthPixels) > (dm.widthPixels / 2)) {
                view.smoothScrollTo(view.getScrollX() + menuItemPixels, 0);
            } else {
                view.smoothScrollTo(view.getScrollX() - menuItemPixels, 0);
            }
        } else {
            // Moving left mirrors the rule above; an unchanged position leaves the scroll as it
            // is.
            if (position < prevPosition) {
                if (((position * menuItemPixels - view.getScrollX()) % dm.widthPixels) < (dm.widthPixels / 2)) {
                    view.smoothScrollTo(view.getScrollX() - menuItemPixels, 0);
                } else {
                    view.smoothScrollTo(view.getScrollX() + menuItemPixels, 0);
                }
            }
        }

        // The first and last items override the relative move, pinning the strip to its start or
        // past its end.
        if (position == 0) {
            view.smoothScrollTo(0, 0);
        }

        if (position == (menuCount - 1)) {
            view.smoothScrollTo((position + 1) * menuItemPixels, 0);
        }

        // Recorded for the next call's direction test.
        prevPosition = position;
    }

    /**
     * 刷新当前可视频道
     */
    public void refresh() {
        // The pager's current item is also the key into channesColumns, since both follow
        // Cache.channels order.
        if (Cache.channesColumns.get(viewFlow.getCurrentItem()) == null) {
            // 当前频道没有数据
            App.DebugLogI("refresh", "refresh:null", DEBUG);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        gotoSystemNetSet();
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }

                }).show();
            } else {
                // The network is available now, so the offline panel gives way to the pager.
                noNetWork.setVisibility(View.GONE);
                viewFlow.setVisibility(View.VISIBLE);
                if (Cache.channels == null || Cache.channels.size() == 0) {
                    // 频道列表为空，重新加载
                    App.DebugLogI("refresh", "refresh:ChannelTask", DEBUG);
                    ChannelTask task = new ChannelTask(this);
                    task.execute();
                } else {
                    // 频道列表已有，但当前频道数据为空
                    DialogUtils.longToast(this, "专题内容更新失败");
                }
            }
        } else {
            // 正常刷新当前频道
            App.DebugLogI("refresh", "refresh:" + viewFlow.getCurrentItem(), DEBUG);
            // Shown while loading; GetDataTask.onPostExecute makes it invisible again.
            updateNews.setVisibility(View.VISIBLE);
            View view = mListViews.get(viewFlow.getCurrentItem());
            // No footer or progress view is set, so the task only updates the list, its adapter
            // and the pull state.
            GetDataTask task = new GetDataTask();
            task.setListView((PullToRefreshListView) view.findViewById(R.id.newsList));
            task.execute(Cache.channesColumns.get(viewFlow.getCurrentItem()));
        }
    }

    /**
     * Same as refresh, but passes the page's footer so the task resets its progress and text.
     * Unlike refresh, it does not switch the offline panel off.
     */
    public void refresh(View footView) {
        if (Cache.channesColumns.get(viewFlow.getCurrentItem()) == null) {
            // 当前频道没有数据
            App.DebugLogI("refresh", "refresh:null", DEBUG);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        gotoSystemNetSet();
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }

                }).show();
            } else {
                if (Cache.channels == null || Cache.channels.size() == 0) {
                    // 频道列表为空，重新加载
                    App.DebugLogI("refresh", "refresh:ChannelTask", DEBUG);
                    ChannelTask task = new ChannelTask(this);
                    task.execute();
                } else {
                    // 频道列表已有，但当前频道数据为空
                    DialogUtils.longToast(this, "专题内容更新失败");
                }
            }
        } else {
            // 正常刷新当前频道
            App.DebugLogI("refresh", "refresh:" + viewFlow.getCurrentItem(), DEBUG);
            updateNews.setVisibility(View.VISIBLE);
            View view = mListViews.get(viewFlow.getCurrentItem());
            GetDataTask task = new GetDataTask();
            task.footerView = footView;
            task.setListView((PullToRefreshListView) view.findViewById(R.id.newsList));
            task.execute(Cache.channesColumns.get(viewFlow.getCurrentItem()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (isSettingReturn && (Cache.channels == null || Cache.channels.size() <= 0)) {
            if (Cache.channesColumns != null && Cache.channesColumns.size() > 0) {
                Cache.channesColumns.clear();
                // The date windows are kept by page position, so they start again in the new order.
                Arrays.fill(Cache.beginDate, null);
                Arrays.fill(Cache.endDate, null);
                init();
                isSettingReturn = false;
                Log.i("onResume", "onResume:init");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so the analytics session closes when the screen
        // leaves the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    // 这里的参数view，是被点击的view
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_writer:
            Intent intent = new Intent(this, WriteWeiboActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.newsmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            break;
        case R.id.sug:
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
                b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        gotoSystemNetSet();
                    }
                }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }

                }).show();
            } else {
                UMFeedbackService.openUmengFeedbackSDK(this);
            }
            break;
        case R.id.quit:
            exitApplication();
            break;
        case R.id.weibo:
            toMyWeibo();
            break;
        case R.id.update:
            refresh();
            break;
        case R.id.setting:
            // Settings needs a channel list. Request code 2 is not acted on in onActivityResult.
            if (Cache.channels != null && Cache.channels.size() > 0) {
                Intent setting = new Intent(this, SettingMainActivity.class);
                startActivityForResult(setting, 2);
            } else {
                // 没有获取到专题列表
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
                    b.setPositiveButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            gotoSystemNetSet();
                        }
                    }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }

                    }).show();
                } else {
                    // Online but with no channels, it starts a reload through refresh and tells
                    // the user to try again.
                    refresh();
                    DialogUtils.longToast(this, "未有频道数据，请刷新后重试！");
                }
            }
            break;
        case R.id.menu_umeng_app:
            // Shows the exchange view with the shared exchange data service, lifting the
            // Chinese-only restriction first.
            ExchangeConstants.ONLY_CHINESE = false;
            ExchangeDataService exchangeData = new ExchangeDataService();
            ExchangeViewManager viewManager = new ExchangeViewManager(this, exchangeData);
            viewManager.addView(7, null);
            break;
        default:
            break;
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 返回键直接退出应用
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                exitApplication();
                handled = true;
            }
        }
        if (!handled) {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Asks before quitting. On confirm it stops MainService, and ends the process with System.exit
     * on FROYO and later, or uses restartPackage on older versions.
     */
    private void exitApplication() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("提示");
        ad.setMessage("是否退出应用?");

        ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                MainService.stopService(getApplication());
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    manager.restartPackage(getPackageName());
                } else {
                    stopService(new Intent(getApplication(), MainService.class));
                    System.exit(0);
                }
            }
        });

        ad.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        ad.show();// 显示对话框
    }

    /**
     * Loads the channel list and rebuilds the screen from it. The progress dialog is shown from
     * the constructor, before execute. Since each task stores its dialog in the shared
     * progressDialog field, the dismiss calls act on the most recently created one.
     */
    private class ChannelTask extends AsyncTask<Void, List<BaseChannel>, List<BaseChannel>> {
        public ChannelTask(Context context) {
            // Indeterminate and not cancelable, so the user waits until onPostExecute or
            // onCancelled dismisses it.
            progressDialog = ProgressDialog.show(context, "", "频道列表数据加载中...", true, false);
        }

        @Override
        protected void onPreExecute() {
            App.DebugLogI(TAG, "ChannelTask's ID==============================" + Thread.currentThread().getId(),
                    DEBUG);
        }

        @Override
        protected List<BaseChannel> doInBackground(Void... params) {

            return ResponseOper.getChannelList2(context);
        }

        @Override
        protected void onPostExecute(List<BaseChannel> result) {
            // A null result is stored too; findAllViewsById then builds no pages or menu, and a
            // network error toast follows.
            Cache.channels = result;

            progressDialog.dismiss();

            findAllViewsById();
            if (result == null) {
                App.DebugLogI(TAG, "channels null, net error", DEBUG);
                DialogUtils.longToast(context, "网络连接异常！");
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches one channel's columns for its date window and shows them in the given list. The
     * caller must set listView, which both onPreExecute and onPostExecute use. footerView and
     * progresView are optional and are reset when present.
     */
    public class GetDataTask extends AsyncTask<Channel, Void, Channel> {
        /**
         * Written in the background only when the fetch returns a list, and read in onPostExecute.
         * Null there means the shown items are kept.
         */
        private List<BaseColumn> columns;
        private PullToRefreshListView listView;
        private View footerView;
        private NewsAdapter adapter;
        private View progresView;

        public PullToRefreshListView getListView() {
            return listView;
        }

        public void setListView(PullToRefreshListView listView) {
            this.listView = listView;
        }

        @Override
        protected void onPreExecute() {
            App.DebugLogI(TAG, "GetDataTask's ID==============================" + Thread.currentThread().getId()
                    + "|listView=" + listView.toString(), DEBUG);
        }

        @Override
        protected Channel doInBackground(Channel... params) {
            App.DebugLogI(TAG, "into doInBackground's channel name = " + params[0].name, DEBUG);
            try {
                // Waits one second before the request; an interruption just skips the rest of the
                // wait.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // A missing window defaults to DEFAULTDAYS before now through tomorrow. For example,
            // it spans 4 days back through tomorrow, sent as yyyy-MM-dd strings.
            if (Cache.beginDate[params[0].position] == null) {
                Cache.beginDate[params[0].position] = DateUtil.getBeforeDays(new Date(), DEFAULTDAYS);
            }
            if (Cache.endDate[params[0].position] == null) {
                Cache.endDate[params[0].position] = DateUtil.getTomorrow(new Date());
            }
            // The fetched Channel is not returned. Its columns are copied into params[0] in
            // onPostExecute, so the shared Channel changes only on the UI thread.
            Channel channel = ResponseOper.getColumns2(A1Activity.this, String.valueOf(params[0].id),
                    DateUtil.formatDate(Cache.beginDate[params[0].position], "yyyy-MM-dd"), DateUtil.formatDate(
                            Cache.endDate[params[0].position], "yyyy-MM-dd"));
            List<BaseColumn> list = (channel == null ? null : channel.columns);
            if (list != null) {
                columns = list;
            }
            App.DebugLogI(TAG, "========into task's doInBackground channel's name=" + params[0].name, DEBUG);
            return params[0];
        }

        @Override
        protected void onPostExecute(Channel result) {
            listView.getLastVisiblePosition();

            // Reads result.columns.size(), so the Channel passed to execute must have a non-null
            // column list.
            App.DebugLogI(TAG, "onPostExecute's channel name==========" + result.name + result.columns.size(), DEBUG);
            // Replaced in place, keeping the same list object in the cached Channel. On a failed
            // fetch the previous items stay.
            if (columns != null) {
                result.columns.clear();
                result.columns.addAll(columns);
            }
            // The window start moves to the last item's sendDate, so the next footer click moves
            // back DAYS from there.
            if (result.columns != null && result.columns.size() > 0) {
                Cache.beginDate[result.position] = result.columns.get(result.columns.size() - 1).sendDate;
            }

            // A page that already has an adapter is updated in place; a first load creates one.
            NewsAdapter adapter = (NewsAdapter) listView.getBaseAdapter();
            if (adapter == null) {
                adapter = new NewsAdapter(A1Activity.this, result);
                listView.setAdapter(adapter);
            } else {
                adapter.setChannel(result);
                adapter.notifyDataSetChanged();
            }
            // 按钮复位
            if (progresView == null && footerView == null) {
                listView.onRefreshComplete();
            } else {
                listView.onRefreshComplete();
            }

            if (progresView != null) {
                progresView.setVisibility(View.GONE);
            }
            // The footer shows how many days back the window now reaches. For example, a start 7
            // days back gives "查看7天前". When the fetch brought nothing, the text also invites a
            // pull-to-refresh.
            if (footerView != null) {
                View footProgressView = footerView.findViewById(R.id.bottom_progress);
                footProgressView.setVisibility(View.GONE);

                TextView moreReceive = (TextView) footerView.findViewById(R.id.more_receive);
                if (columns != null) {
                    moreReceive.setText("查看" + DateUtil.getDayBetween2Date(Cache.beginDate[result.position], new Date())
                            + "天前");
                } else {
                    moreReceive.setText("下拉刷新，或点击查看"
                            + DateUtil.getDayBetween2Date(Cache.beginDate[result.position], new Date()) + "天前");
                }

                footerView.setEnabled(true);
            }
            // Looked up again here and hidden, ending the indicator that refresh showed.
            View updateNews = findViewById(R.id.updateNews);
            if (updateNews != null) {
                updateNews.setVisibility(View.INVISIBLE);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Reorders Cache.channels by the saved '|'-separated id list, dropping saved ids the server
     * did not return. Server channels missing from the saved list are appended in server order.
     * For example, "3|1" with server [1,2,3] gives [3,1,2]. Saved data shorter than four
     * characters leaves the list as it is, and a non-numeric id makes parseInt throw.
     */
    private void setChannelPosition(List<BaseChannel> channels) {
        List<BaseChannel> returnChannels = new ArrayList<BaseChannel>();
        String saveData = SharedPreferencesHelper.getChannelData(this);
        if (saveData != null && saveData.length() >= 4 && channels != null && channels.size() > 0) {
            String[] userChannels = saveData.split("\\|");
            for (int i = 0; i < userChannels.length; i++) {
                int id = Integer.parseInt(userChannels[i]);
                for (BaseChannel baseChannel : channels) {
                    if (id == baseChannel.id) {
                        returnChannels.add(baseChannel);
                        break;
                    }
                }
            }

            // 判断是否有新添加的频道
            if (returnChannels.size() < channels.size()) {
                for (BaseChannel baseChannel : channels) {
                    boolean isHave = false;
                    for (BaseChannel returnBaseChannel : returnChannels) {
                        if (returnBaseChannel.id == baseChannel.id) {
                            isHave = true;
                            break;
                        }
                    }

                    // 如果没有，则加入新频道
                    if (!isHave) {
                        returnChannels.add(baseChannel);
                    }
                }
            }

            Cache.channels = returnChannels;
        } else {
            return;
        }
    }

    /**
     * Places six channels with fixed names at indexes 0 to 5 of an array sized to the list, then
     * refills the list in that order. Slots matched by no name become null entries. The list must
     * be longer than the index of every name present, or the store throws, and a null name throws
     * in equals.
     */
    public static void changeChanncelPosition(List<BaseChannel> channels) {
        BaseChannel[] returnChannels = new BaseChannel[channels.size()];

        for (BaseChannel baseChannel : channels) {
            if (baseChannel.name.equals("新闻")) {
                returnChannels[0] = baseChannel;
                continue;
            }
            if (baseChannel.name.equals("经济")) {
                returnChannels[1] = baseChannel;
                continue;
            }
            if (baseChannel.name.equals("娱乐")) {
                returnChannels[2] = baseChannel;
                continue;
            }
            if (baseChannel.name.equals("体育")) {
                returnChannels[3] = baseChannel;
                continue;
            }
            if (baseChannel.name.equals("科技")) {
                returnChannels[4] = baseChannel;
                continue;
            }
            if (baseChannel.name.equals("电影")) {
                returnChannels[5] = baseChannel;
                continue;
            }

        }
        channels.clear();
        for (int i = 0; i < returnChannels.length; i++) {
            channels.add(returnChannels[i]);
        }
    }

    /*
     * 版本自检加载类
     */
    private class AutoUpdateTask extends AsyncTask<Void, Version, Version> {

        @Override
        protected void onPreExecute() {
            App.DebugLogI(TAG, "AutoUpdateTask's ID==============================" + Thread.currentThread().getId(),
                    DEBUG);
        }

        @Override
        protected Version doInBackground(Void... params) {
            return ResponseOper.getServerVersion2(context);
        }

        @Override
        protected void onPostExecute(final Version version) {

            final int vercode = Utils.getVerCode(context);

            if (version != null) {
                Map<String, String> map = new HashMap<String, String>();
                // Stored as strings, which init reads back with parseInt.
                map.put("NEWS_BIG_WIDTH", version.news_big_width + "");
                map.put("NEWS_BIG_HEIGHT", version.news_big_height + "");

                map.put("NEWS_SMALL_WIDTH", version.news_small_width + "");
                map.put("NEWS_SMALL_HEIGHT", version.news_small_height + "");

                SharedPreferencesHelper.setMap(A1Activity.this, map);

                // in_version must be numeric, or parseInt throws. For example, a server value "12"
                // against an installed code of 11 shows the dialog, as long as isUpdate is still
                // set.
                if (Integer.parseInt(version.in_version) > vercode && Cache.isUpdate) {
                    new AlertDialog.Builder(A1Activity.this).setIcon(R.drawable.ic_popup_reminder).setTitle(
                            version.desc).setMessage(version.update_note).setPositiveButton("升级",

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            // The network is checked again at click time, since it may have
                            // dropped while the dialog was open.
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                // 跳到升级页面进行升级
                                Intent intent = new Intent(context, UpdateActivity.class);
                                intent.putExtra("versionCode", version.in_version);
                                intent.putExtra("versionName", version.dis_version);
                                intent.putExtra("download", version.download);
                                startActivity(intent);
                            } else {
                                DialogUtils.longToast(context, "无网络连接");
                            }
                        }
                    }).setNegativeButton("忽略",

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Clearing the static flag stops further version checks in init for as
                            // long as it stays false.
                            Cache.isUpdate = false;
                        }
                    }

                    ).create().show();
                }
            }
        }
    }

    /**
     * Opens MainActivity with a fade animation; overridePendingTransition has to follow
     * startActivity to apply to it.
     */
    private void toMyWeibo() {
        Intent newsIntent = new Intent(this, MainActivity.class);
        startActivity(newsIntent);
        overridePendingTransition(R.anim.animfade, R.anim.animhold);
    }

    /**
     * 销毁前
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the help overlay until it is tapped, unless the "isShowHelp" preference is already
     * "false". A tap hides it and saves "false", so later launches skip it. It must run after
     * setContentView.
     */
    private void makeHelp() {
        help = (ImageView)findViewById(R.id.help);

        String isShowHelp = SharedPreferencesHelper.getValue(this, "isShowHelp");
        if(isShowHelp != null && isShowHelp.equals("false")){
            help.setVisibility(View.GONE);
        }

        help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                help.setVisibility(View.GONE);

                Map<String, String> map = new HashMap<String, String>();
                map.put("isShowHelp", "false");
                SharedPreferencesHelper.setMap(A1Activity.this, map);
            }
        });
    }
}
