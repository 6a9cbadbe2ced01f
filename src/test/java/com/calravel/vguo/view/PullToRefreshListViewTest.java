/*
 * Drives PullToRefreshListView with synthetic drags from AppDriver and follows its state through
 * the header's height and its tips text. The first test builds the list alone inside a bare
 * Activity, with a listener that counts refreshes. The second finds the list on the visible page
 * of the home screen's ViewPager and checks that a pull reloads the channel's columns.
 * shadowMainLooper().idle() after each step runs posted layout and callbacks, so the heights and
 * texts are current when they are checked.
 */
package com.calravel.vguo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.activity.A1Activity;
import com.calravel.vguo.bean.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull to refresh: a pull past the header's height refreshes once on release; complete hides the header. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    /**
     * The header's root is taken to be the parent of head_contentLayout. If the layout nested that
     * view deeper, this would measure the wrong view.
     */
    private static View header(PullToRefreshListView list) {
        return (View) list.findViewById(R.id.head_contentLayout).getParent();
    }

    /**
     * The tips text is how the tests read the header's state: "下拉刷新" before a refresh and
     * "正在刷新..." during one.
     */
    private static String tips(PullToRefreshListView list) {
        return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString();
    }

    @Test
    public void pullReleaseAndComplete() {
        // A bare Activity with no layout of its own, so the list is the whole content and nothing
        // else takes the touches.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView list = new PullToRefreshListView(host);
        list.setAdapter(new ArrayAdapter<String>(host, android.R.layout.simple_list_item_1,
                new String[] {"A", "B", "C"}));
        // A one-element array, so that the anonymous listener can change the count.
        final int[] refreshes = {0};
        list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            public void onRefresh() {
                refreshes[0]++;
            }
        });
        host.setContentView(list);
        // Runs the pending layout. Before it, every view's getHeight() is 0, and the hidden-header
        // check would pass no matter what.
        shadowMainLooper().idle();
        assertEquals("the header starts hidden", 0, header(list).getHeight());

        // A drag at x 50 from y 10 to y 70, a 60-pixel pull. The test expects this to be shorter
        // than the header's threshold, so releasing it must spring back without a refresh.
        AppDriver.drag(list, 50, 10, 70);
        shadowMainLooper().idle();
        assertEquals("a short pull does not refresh", 0, refreshes[0]);
        assertEquals(0, header(list).getHeight());

        // A 390-pixel pull clears the threshold. The refresh fires once on release, so the count
        // goes from 0 to 1.
        AppDriver.drag(list, 50, 10, 400);
        shadowMainLooper().idle();
        assertEquals(1, refreshes[0]);
        assertEquals("正在刷新...", tips(list));
        assertTrue("the header shows while refreshing", header(list).getHeight() > 0);

        // Ending the refresh has to hide the header again and reset the tips to their pull state.
        list.onRefreshComplete();
        shadowMainLooper().idle();
        assertEquals(0, header(list).getHeight());
        assertEquals("下拉刷新", tips(list));
    }

    @Test
    public void pullingTheHomeListReloadsTheChannel() {
        // The result of follow is cast to A1Activity, so the test fails at once if the launch
        // leads anywhere else.
        A1Activity home = (A1Activity) AppDriver.follow(AppDriver.launch());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewflow);
        PullToRefreshListView list = null;
        // The page on screen is the child whose left edge equals the pager's scroll offset. If no
        // child matches, list stays null and the test fails at getBaseAdapter.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                list = (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.newsList);
            }
        }
        BaseAdapter tiles = (BaseAdapter) list.getBaseAdapter();
        int shown = tiles.getCount();
        assertTrue(shown > 0);
        // The channel's cached columns are dropped, so only a new load fills the list again.
        Cache.channesColumns.get(0).columns.clear();
        // The list is told its data changed. A count of 0 afterwards shows the adapter reads
        // straight from the cached column list that was just cleared.
        tiles.notifyDataSetChanged();
        assertEquals(0, tiles.getCount());

        // The tips are checked right after the drag, while the refresh is still running. settle
        // then lets the reload run to its end.
        AppDriver.drag(list, 50, 10, 400);
        assertEquals("正在刷新...", tips(list));
        AppDriver.settle();
        // The reload must bring back as many tiles as were shown before, and the header must be
        // hidden again, as the first test shows onRefreshComplete does.
        assertEquals(shown, list.getBaseAdapter().getCount());
        assertEquals(0, header(list).getHeight());
    }
}
