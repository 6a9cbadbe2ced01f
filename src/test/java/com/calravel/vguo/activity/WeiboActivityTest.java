/*
 * Exercises the single-post screen WeiboActivity, reached from home through the sports channel and
 * column 402 and then a swipe to the next column's first post. It covers loading older comments
 * through the list's "more" footer, that footer after a failed or signed-out request, sending a
 * comment or forward through NewCommentActivity and feeding its result back, the favourite menu
 * item's sign-in check and repeat guard, and opening the author's profile. Most tests call signIn
 * before openPost36 so the requests run with a session. The favourite test opens the post first so
 * that its first attempt is refused.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weibo4j.Store;

@RunWith(RobolectricTestRunner.class)
public class WeiboActivityTest {
    @Before
    public void setUp() {
        AppDriver.install();
    }

    /**
     * Home -> the sports channel -> the tile of column 402 -> its last post; the next column (403)
     * is put behind it, and a swipe shows 403's first post, 036.
     */
    private Activity openPost36() {
        Activity home = AppDriver.follow(AppDriver.launch());
        ((ViewGroup) home.findViewById(R.id.menuLinearLayout)).getChildAt(3).performClick();
        AppDriver.settle();
        View tile = (View) AppDriver.visibleText(home.getWindow().getDecorView(), "国家队集训名单公布").getParent();
        tile.findViewById(R.id.img1).performClick();
        Activity column = AppDriver.follow(home);
        ListView posts = (ListView) column.findViewById(R.id.lv_weibos);
        // Guards the index clicked next: row 1 must be the column's last post.
        assertEquals("期待新人表现。", rowText(posts, 1));
        shadowOf(posts).performItemClick(1);
        Activity weibo = AppDriver.follow(column);
        ViewPager pager = (ViewPager) weibo.findViewById(R.id.viewpagerLayout);
        // Jumps without animation so the next page is current at once, then settles so that page
        // loads its post and comments.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        AppDriver.settle();
        return weibo;
    }

    /** The list of the page on screen. */
    private static ListView shownList(Activity weibo) {
        ViewPager pager = (ViewPager) weibo.findViewById(R.id.viewpagerLayout);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Returns null when no child sits at the scroll offset, so callers fail on the null
            // list rather than reading a hidden page.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.lv_weibos);
            }
        }
        return null;
    }

    private static String rowText(ListView list, int position) {
        // Builds the row from the adapter with no recycled view, so any position can be read even
        // when it is off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_wb_item_content)).getText().toString();
    }

    private static void signIn() {
        Activity login = AppDriver.start(new Intent(AppDriver.app(), LoginActivity.class));
        // The session left by this login is what the menu actions rely on; the footer test clears
        // it through Weibo.getInstance().
        login.findViewById(R.id.login).performClick();
        AppDriver.settle();
    }

    private static void menu(Activity weibo, int item) {
        GridView grid = (GridView) weibo.findViewById(R.id.gridmenu);
        shadowOf(grid).performItemClick(item);
    }

    /** Opens NewCommentActivity from the post's menu, sends text and hands its result back. */
    private static void send(Activity weibo, int item, String text) {
        menu(weibo, item);
        // Robolectric records the request instead of launching the child, so the intent is read
        // back and started by hand.
        Intent request = shadowOf(weibo).getNextStartedActivityForResult().intent;
        Activity comment = AppDriver.start(request);
        ((EditText) comment.findViewById(R.id.share_content)).setText(text);
        comment.findViewById(R.id.publish).performClick();
        AppDriver.settle();
        assertTrue(comment.isFinishing());
        // Hands the child's result code back through receiveResult; the reload the test asserts
        // next depends on this call.
        shadowOf(weibo).receiveResult(request, shadowOf(comment).getResultCode(), null);
        AppDriver.settle();
    }

    @Test
    public void showsCommentsAndMoreAppendsOlderOnesOnce() {
        signIn();
        Activity weibo = openPost36();
        ListView list = shownList(weibo);
        assertEquals("网球公开赛首轮，种子选手全部晋级。", rowText(list, 0));
        // the post, the first 21 of its 25 comments and the "more" footer
        assertEquals(1 + 21 + 1, list.getAdapter().getCount());
        // Clicks the footer, which is the adapter's last position.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // Worked number: 1 post + 25 comments + 1 footer = 27 rows; if the boundary comment were
        // added twice, the count would be 28.
        AppDriver.settle();
        // the last comment held comes back first on the older page and is shown once
        assertEquals(1 + 25 + 1, list.getAdapter().getCount());
    }

    @Test
    public void moreThatFailsOrRunsSignedOutKeepsTheCommentsAndFreesTheFooter() {
        signIn();
        Activity weibo = openPost36();
        ListView list = shownList(weibo);
        // Selecting the last position brings the footer into view before it is clicked.
        list.setSelection(list.getAdapter().getCount() - 1); // scrolled down to "more"
        AppDriver.settle();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The next request fails; the row count must stay 23, and the footer must end enabled with
        // its original label.
        Store.setUnreachable(true); // the network drops
        footer.performClick();
        AppDriver.settle();
        assertEquals(1 + 21 + 1, list.getAdapter().getCount());
        assertTrue(footer.isEnabled());
        assertEquals("查看更多评论......", ((TextView) footer.findViewById(R.id.more_receive)).getText().toString());

        Store.setUnreachable(false);
        // With the access token cleared, the footer must stay enabled but be hidden.
        Weibo.getInstance().setAccessToken(null); // the session runs out
        footer.performClick();
        AppDriver.settle();
        assertTrue(footer.isEnabled());
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void commentAndForwardReloadTheShownPostWithTheNewCommentOnTop() {
        signIn();
        Activity weibo = openPost36();
        ListView list = shownList(weibo);
        // The previous newest comment is kept to check it moves down to row 2 once the new one is
        // on top.
        String newest = rowText(list, 1);
        // Menu item 1 sends a comment, as its toast shows; item 0 below forwards.
        send(weibo, 1, "好消息[哈哈]");
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
        // Worked number: 21 comments shown before plus the new one gives 22, framed by the post
        // row and the footer.
        assertEquals(1 + 22 + 1, list.getAdapter().getCount());
        assertEquals("好消息[哈哈]", rowText(list, 1));
        assertEquals(newest, rowText(list, 2));
        Spanned shown = (Spanned) ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.txt_wb_item_content)).getText();
        // The bracketed tag in the sent text must render as exactly one ImageSpan in the content
        // view.
        assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // Forwarding with empty text is still accepted, as the success toast shows.
        send(weibo, 0, "");
        assertEquals("微博转发成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteNeedsSignInAndWorksOnce() {
        Activity weibo = openPost36();
        menu(weibo, 2);
        // The refusal is read without settling, whereas the signed-in attempts below settle before
        // their toasts are checked.
        assertEquals("收藏失败，请先登录", ShadowToast.getTextOfLatestToast());
        signIn();
        menu(weibo, 2);
        AppDriver.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second favourite of the same post gets the already-favourited message, not another
        // success.
        menu(weibo, 2);
        AppDriver.settle();
        assertEquals("您已收藏过此条博文！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorProfileOpensTheAuthorsInfo() {
        signIn();
        Activity weibo = openPost36();
        menu(weibo, 3);
        // Menu item 3 starts the profile for a result; starting that intent by hand shows the
        // author's name.
        Intent intent = shadowOf(weibo).getNextStartedActivityForResult().intent;
        Activity profile = AppDriver.start(intent);
        assertEquals("资讯服务号", ((TextView) profile.findViewById(R.id.selfinfo_userName)).getText().toString());
    }
}
