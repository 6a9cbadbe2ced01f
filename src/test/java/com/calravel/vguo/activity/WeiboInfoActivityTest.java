/*
 * Tests WeiboInfoActivity, which starts from a user passed under SelfInfoActivity.USER and a
 * "type" extra: 0 lists the user's posts, 1 the users they follow, 2 their fans. The list is a
 * PullToRefreshListView whose pull header and footer are left out of row counts. Clicking the
 * footer loads the next page until the API's cursor reaches 0, when the footer's "more" view is
 * hidden. Tests change server data through the weibo4j classes (unfollowing, reposting, making
 * Store unreachable) and then refresh to check that the list and its visible rows follow.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.view.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weibo4j.Friendships;
import weibo4j.Store;
import weibo4j.Timeline;
import weibo4j.Users;
import weibo4j.model.Status;
import weibo4j.model.User;

/** A user's posts, follows and fans, with "more" until the API's cursor is 0. */
@RunWith(RobolectricTestRunner.class)
public class WeiboInfoActivityTest {
    /**
     * Id of the signed-in user, used for the follows and own-posts cases.
     */
    private static final String ME = "1000000001";

    @Before
    public void setUp() {
        AppDriver.install();
    }

    private Activity open(String uid, int type) throws Exception {
        Intent intent = new Intent(AppDriver.app(), WeiboInfoActivity.class);
        // The user object is loaded through weibo4j before the screen starts, so open throws if
        // that lookup fails.
        intent.putExtra(SelfInfoActivity.USER, new Users().showUserById(uid));
        intent.putExtra("type", type);
        return AppDriver.start(intent);
    }

    private static PullToRefreshListView list(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.weibo_customer_info_PullToRefreshListView);
    }

    /** The rows the list shows, without its pull header and "more" footer. */
    private static int rows(ListView list) {
        // Worked example: 10 users with one header and one footer give getCount 12 and 10 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View more(Activity a) {
        return a.findViewById(R.id.linearLayout_more_receive);
    }

    private static void clickMore(ListView list) {
        // The click goes to the parent of linearLayout_more_receive, the same view whose enabled
        // state the failure test checks.
        View footer = list.findViewById(R.id.linearLayout_more_receive);
        ((View) footer.getParent()).performClick();
        AppDriver.settle();
    }

    @Test
    public void followsPageUntilTheCursorIsZero() throws Exception {
        // The signed-in user follows 12 users: 10 a page.
        Activity a = open(ME, 1);
        ListView list = list(a);
        assertEquals("关注", ((TextView) a.findViewById(R.id.weibo_customer_info_title)).getText().toString());
        // Worked number: 12 follows at 10 a page show 10 rows first, then 12 after one more page.
        assertEquals(10, rows(list));
        assertEquals(View.VISIBLE, more(a).getVisibility());

        clickMore(list);
        assertEquals(12, rows(list));
        // The second page ends the list with cursor 0, so the "more" view is hidden.
        assertEquals(View.GONE, more(a).getVisibility());
        // The oldest follow comes last.
        assertEquals("资讯服务号", ((User) list.getItemAtPosition(list.getHeaderViewsCount() + 11)).getName());
    }

    /** Each row on screen shows the user or post that the list holds at its place. */
    private static void assertRowsShowTheList(ListView list) {
        for (int c = 0; c < list.getChildCount(); c++) {
            // Offsets by getFirstVisiblePosition so child c is compared with the item it displays;
            // header and footer items are neither User nor Status and are skipped.
            Object held = list.getItemAtPosition(list.getFirstVisiblePosition() + c);
            View row = list.getChildAt(c);
            if (held instanceof User) {
                assertEquals(((User) held).getScreenName(),
                        ((TextView) row.findViewById(R.id.weibo_customer_gz_name)).getText().toString());
            } else if (held instanceof Status) {
                assertEquals(((Status) held).getText(),
                        ((TextView) row.findViewById(R.id.txt_wb_item_content)).getText().toString());
            }
        }
    }

    @Test
    public void refreshShowsTheNewListInItsRows() throws Exception {
        Activity follows = open(ME, 1);
        ListView list = list(follows);
        // Unfollows the first listed user on the server; the refresh below must drop that user.
        new Friendships().destroyFriendshipsDestroyById(((User) list.getItemAtPosition(list.getHeaderViewsCount())).getId());
        list(follows).refresh();
        AppDriver.settle();
        // Still 10 rows after unfollowing one of 12, because the refreshed first page is refilled
        // from the remaining 11.
        assertEquals(10, rows(list));
        assertRowsShowTheList(list);

        Activity posts = open(ME, 0);
        list = list(posts);
        // Counted before the repost so the refresh is shown to add exactly one row, the repost on
        // top.
        int before = rows(list);
        new Timeline().repost(((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getId(), "转给大家");
        list(posts).refresh();
        AppDriver.settle();
        assertEquals(before + 1, rows(list));
        assertEquals("转给大家", ((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getText());
        assertRowsShowTheList(list);
    }

    @Test
    public void afterAFailedRefreshAndMoreBothWorkAgain() throws Exception {
        Activity posts = open(ME, 0);
        PullToRefreshListView list = list(posts);
        int before = rows(list);
        Store.setUnreachable(true); // the network drops
        // Both the refresh and the more click fail while Store is unreachable; the footer must end
        // enabled with its label restored.
        list.refresh();
        AppDriver.settle();
        clickMore(list);
        View footer = (View) list.findViewById(R.id.linearLayout_more_receive).getParent();
        assertTrue(footer.isEnabled());
        assertEquals("查看更多......", ((TextView) footer.findViewById(R.id.more_receive)).getText().toString());

        Store.setUnreachable(false);
        // Once the network is back, a repost plus refresh adds one row, showing the failed refresh
        // left the list able to load again.
        new Timeline().repost(((Status) list.getItemAtPosition(list.getHeaderViewsCount())).getId(), "转给大家");
        list.refresh();
        AppDriver.settle();
        assertEquals(before + 1, rows(list));
    }

    @Test
    public void fansOfAUserWithOnePageShowNoMoreAndOpenTheirProfiles() throws Exception {
        // The city account has 2 fans.
        Activity a = open("1000000002", 2);
        assertEquals("粉丝", ((TextView) a.findViewById(R.id.weibo_customer_info_title)).getText().toString());
        ListView list = list(a);
        // Two fans fit on one page, so the "more" view is hidden straight away.
        assertEquals(2, rows(list));
        assertEquals(View.GONE, more(a).getVisibility());

        // A fan's row opens that fan's profile.
        User fan = (User) list.getItemAtPosition(list.getHeaderViewsCount());
        // The position is offset by the header count; the started intent must carry the fan's uid
        // and type 1.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(SelfInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.getId(), profile.getStringExtra("uid"));
        assertEquals(1, profile.getIntExtra("type", 0));
    }

    @Test
    public void postsPageOlderWithoutRepeatingTheBoundaryPost() throws Exception {
        // The service account has 22 posts: 15 first, then the 7 older ones.
        Activity a = open("2394524680", 0);
        ListView list = list(a);
        assertEquals(15, rows(list));
        // Id of the last post on the first page, at index 14 after the header.
        String boundary = ((Status) list.getItemAtPosition(list.getHeaderViewsCount() + 14)).getId();

        clickMore(list);
        assertEquals(22, rows(list));
        String next = ((Status) list.getItemAtPosition(list.getHeaderViewsCount() + 15)).getId();
        // The 16th post's id must be numerically below the boundary's, so the older page starts
        // after it; a repeated boundary would also break the count of 22.
        assertEquals(true, Long.parseLong(next) < Long.parseLong(boundary));
    }
}
