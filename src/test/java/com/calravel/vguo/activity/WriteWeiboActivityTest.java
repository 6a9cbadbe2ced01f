/*
 * Exercises writing a post from the home screen built in setUp. The write button opens the writing
 * screen, which starts LoginActivity for a result when no one is signed in; openWriter completes
 * that sign-in and returns its result to the writer. The tests then check that publishing puts the
 * post at the top of the home timeline, and that text over 140 characters or only spaces is
 * refused while the screen stays open.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import weibo4j.model.Status;

/** The home screen's write button, the sign-in gate, the 140-character rule, the post on the timeline. */
@RunWith(RobolectricTestRunner.class)
public class WriteWeiboActivityTest {
    /**
     * Rebuilt for every test in setUp, so each test starts from a fresh home screen.
     */
    private Activity home;

    @Before
    public void setUp() {
        AppDriver.install();
        home = AppDriver.follow(AppDriver.launch());
    }

    /** Home -> btn_writer -> (not signed in) the sign-in screen -> back to the writing screen. */
    private Activity openWriter() {
        home.findViewById(R.id.btn_writer).performClick();
        Activity writer = AppDriver.follow(home);
        // Fails if the writer skips the sign-in gate and starts no LoginActivity.
        ShadowActivity.IntentForResult gate = shadowOf(writer).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), gate.intent.getComponent().getClassName());
        Activity login = AppDriver.start(gate.intent);
        login.findViewById(R.id.login).performClick();
        AppDriver.settle();
        // Passes the login's result code back so the writer goes on as signed in.
        shadowOf(writer).receiveResult(gate.intent, shadowOf(login).getResultCode(), null);
        return writer;
    }

    private static void publish(Activity writer, String text) {
        ((EditText) writer.findViewById(R.id.share_content)).setText(text);
        writer.findViewById(R.id.publish).performClick();
        AppDriver.settle();
    }

    @Test
    public void newPostAppearsOnTheHomeTimeline() {
        Activity writer = openWriter();
        publish(writer, "第一次用客户端发微博");
        assertEquals("微博发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(writer.isFinishing());

        // Opens the timeline screen from home's options menu.
        shadowOf(home).clickMenuItem(R.id.weibo);
        Activity mine = AppDriver.follow(home);
        // The page on screen (its left edge at the pager's scroll) is the first one, the home timeline.
        ViewPager pager = (ViewPager) mine.findViewById(R.id.viewpagerLayout);
        // Only two children are checked: if child 0 is not at the scroll offset, child 1 is taken
        // as the page on screen.
        View page = pager.getChildAt(0).getLeft() == pager.getScrollX() ? pager.getChildAt(0) : pager.getChildAt(1);
        ListView timeline = (ListView) page.findViewById(R.id.lv_weibos);
        // Skips the list header so the first post is read.
        Status top = (Status) timeline.getItemAtPosition(timeline.getHeaderViewsCount());
        assertEquals("第一次用客户端发微博", top.getText());
        assertEquals("新闻读者", top.getUser().getName());
    }

    @Test
    public void over140CharactersIsRefusedAndCounted() {
        Activity writer = openWriter();
        StringBuilder text = new StringBuilder();
        // Worked number: 141 characters is one over the limit, so the counter shows 140 − 141 = -1
        // and the toast reports one character over.
        for (int i = 0; i < 141; i++) {
            text.append('字');
        }
        publish(writer, text.toString());
        assertEquals("-1", ((TextView) writer.findViewById(R.id.share_word_counter)).getText().toString());
        assertEquals("已超出1字", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());

        // A text of only spaces is refused as empty, and the writer stays open.
        publish(writer, "   ");
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
    }
}
