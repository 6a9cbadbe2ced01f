/*
 * Drives the news home screen through its launcher path and checks the channel menu and pages, the
 * tiles, the footer that loads older days, the offline layout, the help overlay, the options menu
 * and the update offer. The helpers read state from the view tree: menuNames and highlighted read
 * the bottom menu, shownList finds the page the pager shows, and row builds one tile row from the
 * base adapter. tearDown clears the version values that some tests set on ContentServer, so one
 * test's update offer doesn't reach the next.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.adapter.NewsAdapter;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.view.PullToRefreshListView;
import com.calravel.vguo.xml.model.BaseColumn;
import com.calravel.vguo.xml.model.Channel;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** News home: channel pages and menu, tiles, "3 more days", offline, help, options menu, update check. */
@RunWith(RobolectricTestRunner.class)
public class A1ActivityTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    @After
    public void tearDown() {
        ContentServer.setVersion("in_version", null);
        ContentServer.setVersion("big_lenth", null);
    }

    private static A1Activity launchHome() {
        // launch returns the first screen, and follow returns the screen that screen started,
        // which must be the home activity.
        return (A1Activity) AppDriver.follow(AppDriver.launch());
    }

    private static List<String> menuNames(Activity home) {
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            names.add(((TextView) menu.getChildAt(i).findViewById(R.id.channel_name_cn)).getText().toString());
        }
        return names;
    }

    /** The bottom menu items drawn in the "selected" colour. */
    private static List<Integer> highlighted(Activity home) {
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        // A menu item counts as selected only when its name's current colour equals the yellow
        // resource exactly.
        int yellow = home.getResources().getColor(R.color.text_news_click_yellow);
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView name = (TextView) menu.getChildAt(i).findViewById(R.id.channel_name_cn);
            if (name.getCurrentTextColor() == yellow) {
                selected.add(i);
            }
        }
        return selected;
    }

    /** The tile list of the page the pager shows. */
    static PullToRefreshListView shownList(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewflow);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager lays its pages side by side at multiples of its width. The shown page is
            // the one whose left edge equals currentItem × width; for example, item 2 at width 480
            // sits at 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PullToRefreshListView) page.findViewById(R.id.newsList);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View row(PullToRefreshListView list, int i) {
        // getBaseAdapter excludes the pull header and the footer, so index 0 is the first tile.
        // Passing null builds a fresh row instead of reusing one.
        return list.getBaseAdapter().getView(i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void channelsFollowTheSavedOrder() {
        // 3 and 1 first, 9 no longer offered, the others appended in the server's order
        SharedPreferencesHelper.setChannelData(AppDriver.app(), "3|9|1");
        A1Activity home = launchHome();
        // The saved order "3|9|1" puts channels 3 and 1 first and drops 9. The rest follow in the
        // server's order, and the first page then shows channel 3's content.
        assertEquals("[娱乐, 新闻, 经济, 体育, 科技, 电影]", menuNames(home).toString());
        assertEquals("新剧开播口碑两极", text(row(shownList(home), 0), R.id.content1));
    }

    @Test
    public void menuHighlightFollowsThePage() {
        A1Activity home = launchHome();
        assertEquals("[0]", highlighted(home).toString());
        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        // Tapping the third menu item must both turn the pager to page 2 and move the highlight
        // there.
        menu.getChildAt(2).performClick();
        AppDriver.settle();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewflow)).getCurrentItem());
        assertEquals("[2]", highlighted(home).toString());
        assertEquals("新剧开播口碑两极", text(row(shownList(home), 0), R.id.content1));

        ((ViewPager) home.findViewById(R.id.viewflow)).setCurrentItem(4); // as a swipe ends
        AppDriver.settle();
        assertEquals("[4]", highlighted(home).toString());
    }

    @Test
    public void tilesAreBigOrPairedWithOrWithoutPicture() {
        A1Activity home = launchHome();
        PullToRefreshListView list = shownList(home);
        ListAdapter tiles = list.getBaseAdapter();
        // The first channel's data gives three rows: a big tile, a pair of half tiles and another
        // big tile.
        assertEquals("big, pair, big", 3, tiles.getCount());

        View big = row(list, 0);
        assertEquals(View.VISIBLE, big.findViewById(R.id.haveImg).getVisibility());
        assertEquals(View.GONE, big.findViewById(R.id.noImg).getVisibility());
        assertEquals("城市地铁新线今日开通", text(big, R.id.content1));
        assertEquals("终于不用挤公交了！", text(big, R.id.contentWeibo1));

        View pair = row(list, 1);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.haveImg1).getVisibility());
        assertEquals("暴雨蓝色预警发布", text(pair, R.id.content1));
        assertEquals(View.GONE, pair.findViewById(R.id.haveImg2).getVisibility());
        assertEquals(View.VISIBLE, pair.findViewById(R.id.noImg2).getVisibility());
        assertEquals("高考报名今起启动", text(pair, R.id.contentNoImg2));

        View plain = row(list, 2);
        assertEquals(View.VISIBLE, plain.findViewById(R.id.noImg).getVisibility());
        assertEquals("社区垃圾分类试点扩大", text(plain, R.id.contentNoImg));
        // colour "0": a white tile with black text
        assertEquals(home.getResources().getColor(R.color.ms_black),
                ((TextView) plain.findViewById(R.id.contentNoImg)).getCurrentTextColor());

        // Tapping the right half of the pair opens the news list for that column, passing its id
        // 103 and its title as extras.
        pair.findViewById(R.id.noImg2).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(103, open.getIntExtra("id", 0));
        assertEquals("高考报名今起启动", open.getStringExtra("title"));
    }

    /**
     * Builds a half tile (shape 1) with an empty pic and an empty last content. Three of them make
     * one full pair row and one row with a lone half.
     */
    private static BaseColumn smallColumn() {
        BaseColumn column = new BaseColumn();
        column.shape = 1;
        column.color = "1";
        column.pic = "";
        column.name = "栏目";
        column.lastContent = "";
        return column;
    }

    @Test
    public void aRecycledPairRowShowsNoRightTileForALoneLastHalf() {
        A1Activity home = launchHome();
        PullToRefreshListView list = shownList(home);
        Channel channel = new Channel(); // a pair of half tiles, then a lone last one
        channel.id = 1;
        channel.columns = Arrays.asList(smallColumn(), smallColumn(), smallColumn());
        NewsAdapter tiles = new NewsAdapter(home, channel);
        // the list hands the pair's row, scrolled away, to the last row
        View half = tiles.getView(1, tiles.getView(0, null, list), list);
        // When the reused pair row is rebound to the lone last half, the right tile must be hidden
        // in both its picture and no-picture forms.
        assertTrue("no right tile", half.findViewById(R.id.haveImg2).getVisibility() != View.VISIBLE
                && half.findViewById(R.id.noImg2).getVisibility() != View.VISIBLE);
    }

    @Test
    public void footerLoadsThreeMoreDays() {
        A1Activity home = launchHome();
        PullToRefreshListView list = shownList(home);
        ListAdapter rows = list.getAdapter(); // with the pull header and the footer
        // The last position of the full adapter is the footer.
        View footer = rows.getView(rows.getCount() - 1, null, list);
        footer.performClick();
        AppDriver.settle();
        // One tap adds two small tiles from the older days, taking the count from 3 to 4 rows. The
        // footer then reads "查看" followed by a number and "天前", and stays enabled for another tap.
        assertEquals("two more small tiles from 5 days ago", 4, list.getBaseAdapter().getCount());
        assertEquals("图书馆试行夜间开放", text(row(list, 3), R.id.content1));
        String more = ((TextView) footer.findViewById(R.id.more_receive)).getText().toString();
        assertTrue(more, more.matches("查看\\d+天前"));
        assertTrue(footer.isEnabled());

        // A second tap must load the next older batch, whose first tile lands at row 4.
        footer.performClick();
        AppDriver.settle();
        assertEquals("春运车票开始预售", text(row(list, 4), R.id.content1));
    }

    @Test
    public void offlineShowsTheNoNetworkLayoutUntilTheUserComesBackOnline() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network info makes the home screen start offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        A1Activity home = launchHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.noNetWork).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.viewflow).getVisibility());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否对网络进行设置？", shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 是: the system's settings
        AppDriver.settle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());

        // The connection is restored before the result comes back. Even with RESULT_CANCELED the
        // screen reloads, showing the pager, all 6 menu items and 3 tiles.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        AppDriver.settle();
        assertEquals(View.GONE, home.findViewById(R.id.noNetWork).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewflow).getVisibility());
        assertEquals(6, menuNames(home).size());
        assertEquals(3, shownList(home).getBaseAdapter().getCount());
    }

    @Test
    public void helpOverlayIsShownUntilTapped() {
        A1Activity home = launchHome();
        View help = home.findViewById(R.id.help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(View.GONE, help.getVisibility());

        // Opening the home screen again must keep the help hidden, so the tap must be remembered
        // across starts.
        Activity again = AppDriver.start(new Intent(AppDriver.app(), A1Activity.class));
        assertEquals(View.GONE, again.findViewById(R.id.help).getVisibility());
    }

    @Test
    public void homeMenu() {
        A1Activity home = launchHome();
        shadowOf(home).clickMenuItem(R.id.about);
        Activity about = AppDriver.follow(home);
        // The about screen shows the version line and the app_name string.
        assertEquals("版本 1.2", ((TextView) about.findViewById(R.id.TextViewVersion)).getText().toString());
        assertEquals(home.getString(R.string.app_name),
                ((TextView) about.findViewById(R.id.TextViewAppName)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.weibo);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.setting);
        ShadowActivity.IntentForResult setting = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SettingMainActivity.class.getName(), setting.intent.getComponent().getClassName());

        shadowOf(home).clickMenuItem(R.id.update); // refresh: the busy sign shows while the page reloads
        assertEquals(View.VISIBLE, home.findViewById(R.id.updateNews).getVisibility());
        AppDriver.settle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.updateNews).getVisibility());
        assertEquals(3, shownList(home).getBaseAdapter().getCount());

        // back asks; "否" stays
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出应用?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertFalse(home.isFinishing());

        // 退出 asks; "是" stops MainService and ends the process
        shadowOf(home).clickMenuItem(R.id.quit);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ask, quit);
        quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming quit must ask the JVM to exit with status 0 and stop MainService.
        assertEquals(Integer.valueOf(0), settleTrappingExit());
        assertEquals(MainService.class.getName(),
                shadowOf(AppDriver.app()).getNextStoppedService().getComponent().getClassName());
    }

    /** Runs what is pending with System.exit trapped, and returns the exit status asked for, if any. */
    private static Integer settleTrappingExit() {
        // The one-element array lets the anonymous security manager hand the status back.
        final Integer[] status = new Integer[1];
        // checkPermission allows everything, including the later setSecurityManager(null).
        // checkExit records the code and throws, so the JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        // The SecurityException unwinds out of settle at the exit call. finally always removes the
        // manager, so later tests can exit normally.
        try {
            AppDriver.settle();
        } catch (SecurityException e) {
            // the process ends here
        } finally {
            System.setSecurityManager(null);
        }
        // Returns null when nothing asked to exit.
        return status[0];
    }

    @Test
    public void newerVersionOffersTheDownloadAndInstall() {
        // Version "4" makes the update offer appear, and "700" must be stored as NEWS_BIG_WIDTH at
        // launch.
        ContentServer.setVersion("in_version", "4");
        ContentServer.setVersion("big_lenth", "700");
        A1Activity home = launchHome();
        assertEquals("700", SharedPreferencesHelper.getValue(home, "NEWS_BIG_WIDTH"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 升级
        AppDriver.settle();
        Activity update = AppDriver.follow(home);
        assertTrue(update instanceof UpdateActivity);
        assertEquals("下载完成", ((TextView) update.findViewById(R.id.msg_txt)).getText().toString());
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file must be exactly 64 × 1024 = 65,536 bytes, and the update screen
        // finishes itself after starting the install.
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
        assertTrue(update.isFinishing());
    }

    @Test
    public void ignoringAnUpdateStopsTheChecks() {
        ContentServer.setVersion("in_version", "4");
        A1Activity home = launchHome();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 忽略
        AppDriver.settle();
        assertFalse(offer.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Still being the same dialog as the latest one means a second launch built no new offer.
        AppDriver.start(new Intent(AppDriver.app(), A1Activity.class));
        assertSame("asked no more", offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
