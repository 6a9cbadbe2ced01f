/*
 * Follows a reader from the home screen's news channel into one column and on into its posts,
 * checking each screen through its list adapters and the ViewPager pages Robolectric lays out.
 * openColumn101 taps the big picture tile and tapPost taps a row; both use AppDriver.follow to get
 * the activity that the tap started. page finds which pager child is on screen, and shownList and
 * rowText read that page's first post through a freshly built row view. One test clears the static
 * Cache maps to check that the post screen rebuilds from its intent extras alone.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.adapter.NewsWeiboAdapter;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.view.PullToRefreshListView;
import com.calravel.vguo.xml.model.Content;
import com.github.droidfu.widgets.WebImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** Reading a column: home tile -> the column's posts -> a post in WeiboActivity -> its picture. */
@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    /** Home -> the big picture tile of column 101 (3 posts) in the news channel. */
    private static Activity openColumn101() {
        Activity home = AppDriver.follow(AppDriver.launch());
        PullToRefreshListView tiles = (PullToRefreshListView) page(home, R.id.viewflow).findViewById(R.id.newsList);
        // The base adapter holds only the tiles; row 0 is the big tile, whose title and picture
        // lead to column 101.
        View big = tiles.getBaseAdapter().getView(0, null, tiles);
        assertEquals("城市地铁新线今日开通", ((TextView) big.findViewById(R.id.content1)).getText().toString());
        big.findViewById(R.id.img1).performClick();
        return AppDriver.follow(home);
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txt_wb_item_content)).getText().toString();
    }

    private static ViewPager pager(Activity weibo) {
        return (ViewPager) weibo.findViewById(R.id.viewpagerLayout);
    }

    /** The page on screen of the pager with this id. */
    private static View page(Activity activity, int pagerId) {
        ViewPager pager = (ViewPager) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side at their position times the pager width, so the shown page
            // starts at currentItem * width: item 2 in a 480-wide pager starts at 960. If no child
            // matches, the pager has laid out no page for its current item.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /** The post list of the page on screen. */
    private static ListView shownList(Activity weibo) {
        return (ListView) page(weibo, R.id.viewpagerLayout).findViewById(R.id.lv_weibos);
    }

    private static Activity tapPost(Activity column, int index) {
        ListView posts = (ListView) column.findViewById(R.id.lv_weibos);
        shadowOf(posts).performItemClick(index);
        return AppDriver.follow(column);
    }

    @Test
    public void tileListsTheColumnAndAPostOpensPagedWithTheNextColumn() {
        Activity column = openColumn101();
        assertTrue(column instanceof NewsListActivity);
        assertEquals("城市地铁新线今日开通", ((TextView) column.findViewById(R.id.title)).getText().toString());
        ListView posts = (ListView) column.findViewById(R.id.lv_weibos);
        assertEquals(3, posts.getAdapter().getCount());
        View top = posts.getAdapter().getView(0, null, posts);
        assertEquals("时事起源", ((TextView) top.findViewById(R.id.item_sep)).getText().toString());
        assertEquals("地铁新线今天正式开通，早高峰试乘体验：换乘很方便。", rowText(posts, 0));

        Activity weibo = tapPost(column, 2);
        assertTrue(weibo instanceof WeiboActivity);
        // The pager has one page per post and opens on the tapped post's index, here 2, the
        // column's last post.
        assertEquals(2, pager(weibo).getCurrentItem());
        assertEquals("终于不用挤公交了！", rowText(shownList(weibo), 0));
        // on the column's last post the next column (102, two posts) is loaded behind it
        assertEquals(5, pager(weibo).getAdapter().getCount());
        // Page 3 is the first post of column 102, just past column 101's pages 0 to 2.
        pager(weibo).setCurrentItem(3);
        AppDriver.settle();
        assertEquals("气象台发布暴雨蓝色预警，请市民注意出行安全。", rowText(shownList(weibo), 0));
    }

    @Test
    public void aRecycledRowOfALongPostKeepsNoTapsOfThePostBefore() {
        Activity column = openColumn101();
        ListView posts = (ListView) column.findViewById(R.id.lv_weibos);
        Content longPost = new Content(); // over 160 characters: a row without taps
        longPost.id = "3500000000000099";
        longPost.user_name = "长文";
        longPost.user_avatar = "";
        longPost.source = "";
        longPost.createdAt = new Date();
        // 161 characters, one past the 160 named in the comment above.
        char[] text = new char[161];
        Arrays.fill(text, '长');
        longPost.text = new String(text);
        // A separate adapter over the column's first post and the long post, so that a row built
        // for the first post can be passed back as the convertView.
        NewsWeiboAdapter adapter = new NewsWeiboAdapter(column,
                Arrays.asList((Content) posts.getAdapter().getItem(0), longPost));
        // the list hands the first post's row, scrolled away, to the long post
        View row = adapter.getView(1, adapter.getView(0, null, posts), posts);
        row.findViewById(R.id.img_wb_item_head).performClick();
        row.findViewById(R.id.txt_wb_item_comment).performClick();
        // No started activity means the head and comment taps bound to the first post did not
        // carry over into the long post's row.
        assertNull(shadowOf(column).getNextStartedActivity());
    }

    @Test
    public void postReopenedInANewProcessStillPagesIntoTheNextColumn() {
        Activity column = openColumn101();
        ListView posts = (ListView) column.findViewById(R.id.lv_weibos);
        shadowOf(posts).performItemClick(2);
        Intent open = shadowOf(column).getNextStartedActivity();
        // the system restarts the app's process on this screen: only the intent's extras are left
        Cache.channels = null;
        Cache.channesColumns.clear();
        Cache.columnMap.clear();
        // Only the saved intent is replayed, so the post text and the five pages must come from
        // its extras.
        Activity weibo = AppDriver.start(open);
        assertEquals("终于不用挤公交了！", rowText(shownList(weibo), 0));
        assertEquals(5, pager(weibo).getAdapter().getCount());
    }

    @Test
    public void postPictureOpensTheViewerAndTempShowsARemoteImage() {
        Activity weibo = tapPost(openColumn101(), 0);
        ListView list = shownList(weibo);
        View post = list.getAdapter().getView(0, null, list);
        View picture = post.findViewById(R.id.img_wb_item_content_pic);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        Intent show = shadowOf(weibo).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), show.getComponent().getClassName());
        // The viewer gets the picture by URL, in the "url" extra.
        assertTrue(show.getStringExtra("url").endsWith("/pic/p01.jpg"));
        Activity viewer = AppDriver.start(show);
        // A non-null drawable shows that the remote image was loaded into the WebImageView's inner
        // view.
        assertNotNull(((WebImageView) viewer.findViewById(R.id.viewer_webimg)).imageView.getDrawable());
        viewer.findViewById(R.id.viewer_back).performClick();
        assertTrue(viewer.isFinishing());

        // TempActivity is started on its own with a bare intent and must show a remote image as
        // well.
        Activity temp = AppDriver.start(new Intent(AppDriver.app(), TempActivity.class));
        assertNotNull(((WebImageView) temp.findViewById(R.id.imgTemp)).imageView.getDrawable());
    }
}
