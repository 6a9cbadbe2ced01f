/*
 * Drives the microblog screen through its six pager pages. signIn taps the login button first,
 * because MainActivity otherwise opens the login screen. page turns the pager and finds the
 * visible list. rows, row and rowView turn list positions into data positions by skipping the
 * header and footer views. Tests cover the login gate, the page counts, "more" loading older
 * items, recovery after a failed load, refresh during a slow first load, and tap or long-press on
 * a post.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import weibo4j.Store;
import weibo4j.Timeline;
import weibo4j.model.Status;

/** My microblog's six pages, "more", opening a post, the long-press menu and the login gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    private static void signIn() {
        Activity login = AppDriver.start(new Intent(AppDriver.app(), LoginActivity.class));
        login.findViewById(R.id.login).performClick();
        AppDriver.settle();
    }

    private static Activity openSignedIn() {
        signIn();
        return AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
    }

    /** Turns to page i and returns the list the user sees there. */
    private static ListView page(Activity a, int i) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpagerLayout);
        // Turning without animation means that after settle the pager's scrollX equals the left
        // edge of the shown page.
        pager.setCurrentItem(i, false);
        AppDriver.settle();
        for (int c = 0; c < pager.getChildCount(); c++) {
            View child = pager.getChildAt(c);
            if (child.getLeft() == pager.getScrollX()) {
                return (ListView) child.findViewById(R.id.lv_weibos);
            }
        }
        throw new AssertionError("page " + i + " not shown");
    }

    private static int rows(ListView list) {
        // Headers and footers are subtracted so that only data rows are counted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Object row(ListView list, int i) {
        return list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    /** The row view that shows row i (on screen). */
    private static View rowView(ListView list, int i) {
        // The child index is relative to the first visible position, so this works only for rows
        // currently on screen.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    /** Taps the list's "more" footer and waits for the load. */
    private static void clickMore(ListView list) {
        ((View) list.findViewById(R.id.more_receive).getParent().getParent()).performClick();
        AppDriver.settle();
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void loginGateOpensLoginFirstAndCancelCloses() {
        Activity a = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Cancelling the login must close MainActivity.
        shadowOf(a).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());

        Activity b = AppDriver.start(new Intent(AppDriver.app(), MainActivity.class));
        login = shadowOf(b).getNextStartedActivityForResult().intent;
        Activity loginScreen = AppDriver.start(login);
        loginScreen.findViewById(R.id.login).performClick();
        AppDriver.settle();
        // The login screen's own result code is handed back, so the gate opens only on a real
        // sign-in.
        shadowOf(b).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
        AppDriver.settle();
        assertEquals("首页", title(b));
        assertEquals(15, rows(page(b, 0)));
    }

    @Test
    public void sixPagesListTheStoresData() {
        Activity a = openSignedIn();
        // Home 15 of 38, favourites 3, my comments 20 of 23, comments to me 20 of 22, mentions 20
        // of 21, service 20 of 22.
        int[] counts = { 15, 3, 20, 20, 20, 20 };
        for (int i = 0; i < counts.length; i++) {
            ListView list = page(a, i);
            assertEquals(MainActivity.titles[i], title(a));
            assertEquals(MainActivity.titles[i], counts[i], rows(list));
        }
        assertEquals("3500000000000040", ((Status) row(page(a, 0), 0)).getId());
        assertEquals("3500000000000033", ((Status) row(page(a, 1), 0)).getId());
        // Comment rows show the comment and stand for the commented post.
        ListView mine = page(a, 2);
        assertEquals("3500000000000040", ((Status) row(mine, 0)).getId());
        // A row on my comments page holds the commented post's Status but shows the comment's
        // text.
        assertEquals("看了，很精彩", ((TextView) rowView(mine, 0).findViewById(R.id.txt_wb_item_content)).getText().toString());
        assertEquals("3500000000000039", ((Status) row(page(a, 4), 0)).getId());
    }

    @Test
    public void moreAppendsOlderPostsWithoutTheBoundaryOne() {
        Activity a = openSignedIn();
        ListView home = page(a, 0);
        // Row 14 is the last of the first 15 and marks the boundary for loading older posts.
        String boundary = ((Status) row(home, 14)).getId();
        clickMore(home);
        assertEquals(25, rows(home));
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < 25; i++) {
            // Set.add returns false on a duplicate, so the boundary post must not come back. That
            // gives 15 + 10 = 25 distinct rows.
            assertTrue(ids.add(((Status) row(home, i)).getId()));
        }
        assertTrue(Long.parseLong(((Status) row(home, 15)).getId()) < Long.parseLong(boundary));
    }

    @Test
    public void moreOnCommentAndMentionPagesAppendsTheOlderOnes() {
        Activity a = openSignedIn();
        // One "more" tap on each page must bring its count from 20 up to the full total.
        int[] totals = { 23, 22, 21 }; // my comments, comments to me, mentions
        for (int i = 0; i < totals.length; i++) {
            ListView list = page(a, 2 + i);
            clickMore(list);
            assertEquals(MainActivity.titles[2 + i], totals[i], rows(list));
        }
    }

    @Test
    public void moreWorksOnAPageDrawnAgainAndAgainAfterAFailedLoad() {
        Activity a = openSignedIn();
        // Turning two pages away lets the pager drop the home page, so it is built again on
        // return.
        page(a, 3); // the home page is let go ...
        ListView home = page(a, 0); // ... and drawn again
        Store.setUnreachable(true); // the network drops
        clickMore(home);
        View footer = (View) home.findViewById(R.id.more_receive).getParent().getParent();
        assertEquals(15, rows(home));
        assertTrue(footer.isEnabled());
        // After the failure the rows stay at 15, and the footer is enabled again with its original
        // text, so a retry is possible.
        assertEquals("查看更多微博......", ((TextView) footer.findViewById(R.id.more_receive)).getText().toString());

        Store.setUnreachable(false);
        clickMore(home);
        assertEquals(25, rows(home));
        assertTrue(footer.isEnabled());
    }

    @Test
    public void refreshAddsNewerPostsOnceEvenDuringASlowFirstLoad() throws Exception {
        signIn();
        Activity a;
        // The server answers slowly (the stand-in's store is held): the home page's first load is
        // still waiting when the user taps refresh a moment later.
        synchronized (Store.get()) {
            a = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowMainLooper().idle();
            Thread.sleep(200);
            a.findViewById(R.id.refresh).performClick();
            Thread.sleep(1500);
        }
        AppDriver.settle();
        // Fifteen rows, not thirty, shows that the first load and the refresh did not both add the
        // same posts.
        assertEquals(15, rows(page(a, 0)));

        // A post written directly to the store must show up on the next refresh as the single new
        // top row.
        new Timeline().updateStatus("刚刚发的一条"); // from another client
        a.findViewById(R.id.refresh).performClick();
        AppDriver.settle();
        assertEquals(16, rows(page(a, 0)));
        assertEquals("刚刚发的一条", ((Status) row(page(a, 0), 0)).getText());
    }

    @Test
    public void tapOpensThePostAndLongPressCommentsOnThePressedPost() {
        Activity a = openSignedIn();
        ListView home = page(a, 0);
        Status second = (Status) row(home, 1);
        View secondRow = rowView(home, 1);

        // The item position includes the header, and the opened post must be the second one.
        home.performItemClick(secondRow, home.getHeaderViewsCount() + 1, 0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(WeiboActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(second.getId(), open.getStringExtra("weiboId"));

        secondRow.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        // The menu's second item must open a new comment on the pressed post with zhuanfa false.
        items.performItemClick(items.getChildAt(1), 1, 1);
        Intent comment = shadowOf(a).getNextStartedActivity();
        assertEquals(NewCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(second.getId(), comment.getStringExtra("weiboId"));
        assertEquals(false, comment.getBooleanExtra("zhuanfa", true));
    }
}
