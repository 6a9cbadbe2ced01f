/*
 * Reproduces a timing case in WeiboActivity: the activity is built and drawn while its background
 * loading is held, then the held work runs, the previous column arrives and the pager grows to
 * five pages. The test reads the page whose left edge equals the pager's scroll offset. That page
 * must show the opening post, then the neighbour after paging back one, then the opening post
 * again after paging forward one.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** WeiboActivity's pages stay in step when a neighbour column arrives after the screen is drawn. */
@RunWith(RobolectricTestRunner.class)
public class WeiboActivityPagingTest {
    @Before
    public void setUp() {
        AppDriver.install();
    }


    /** Lets time pass and draws the screen, which moves the pager's scroll on, then reads the post shown. */
    private static String shownPost(Activity weibo) throws Exception {
        AppDriver.settle();
        AppDriver.screenshot(weibo, "weibo-paging");
        ViewPager pager = (ViewPager) weibo.findViewById(R.id.viewpagerLayout);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is found by comparing child positions with the scroll offset, not
            // by getCurrentItem, so a pager whose scroll lags its current item shows up as the
            // wrong post or a blank page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.lv_weibos);
                // Row 0 is built straight from the adapter, so the post is read from the page's
                // data even if the list has laid out no rows yet.
                View row = list.getAdapter().getView(0, null, list);
                return ((TextView) row.findViewById(R.id.txt_wb_item_content)).getText().toString();
            }
        }
        // Returned when no child sits at the scroll offset; every expected value differs from it,
        // so the assertion fails.
        return "(blank page)";
    }

    @Test
    public void previousColumnArrivingAfterDrawPagesBackIntoItAndForth() throws Exception {
        // sports channel -> column 402 -> its first post, 034; the previous column, 401, is loaded before it
        Activity home = AppDriver.follow(AppDriver.launch());
        ((ViewGroup) home.findViewById(R.id.menuLinearLayout)).getChildAt(3).performClick();
        AppDriver.settle();
        View tile = (View) AppDriver.visibleText(home.getWindow().getDecorView(), "国家队集训名单公布").getParent();
        tile.findViewById(R.id.img1).performClick();
        Activity column = AppDriver.follow(home);
        shadowOf((ListView) column.findViewById(R.id.lv_weibos)).performItemClick(0);
        // as on a phone, the screen is drawn before the slow network answers
        Runnable network = AppDriver.holdTasks();
        Activity weibo = Robolectric.buildActivity(WeiboActivity.class,
                shadowOf(column).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) weibo.findViewById(R.id.viewpagerLayout);
        AppDriver.screenshot(weibo, "weibo-paging");
        network.run();
        AppDriver.settle();
        // The count of five is reached only after the held work runs and settles.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("国家队集训名单公布，三名新人入选。", shownPost(weibo));

        // Paging back one must land on the previous column's post; if the scroll were out of step,
        // the old post or a blank page would still be found.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        assertEquals("下半场太精彩了！", shownPost(weibo));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertEquals("国家队集训名单公布，三名新人入选。", shownPost(weibo));
    }
}
