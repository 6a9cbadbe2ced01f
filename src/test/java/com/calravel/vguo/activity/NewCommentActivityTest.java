/*
 * Drives the comment-and-forward composer for one post through Robolectric. open builds the intent
 * that a post's menu sends, answerLogin plays the sign-in screen the composer asks for when no
 * token is held, and publish types text and taps send. Tests that skip the login gate first set a
 * token through Weibo.getInstance(), so the composer goes straight to editing. Each test starts
 * from AppDriver.install() and calls AppDriver.settle() after a tap, before it checks toasts, the
 * result code or whether the screen is finishing.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewCommentActivityTest {
    /**
     * Post id that open sends as the "weiboId" extra; the server-refusal test uses a different id.
     */
    private static final String POST = "3500000000000036";

    @Before
    public void setUp() {
        AppDriver.install();
    }

    /** NewCommentActivity as a post's menu opens it: the post id, and forward or comment. */
    private static Activity open(boolean forward) {
        Intent intent = new Intent(AppDriver.app(), NewCommentActivity.class);
        intent.putExtra("weiboId", POST);
        // true opens forward mode and false opens comment mode; the two differ on whether empty
        // text may be sent.
        intent.putExtra("zhuanfa", forward);
        return AppDriver.start(intent);
    }

    /** Answers the login screen that the gate opened: signs in, or goes back. */
    private static void answerLogin(Activity gated, boolean signIn) {
        // Without a token the composer asks for the login screen for a result as soon as it
        // starts, and the test fails here if anything else was started.
        ShadowActivity.IntentForResult request = shadowOf(gated).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity login = AppDriver.start(request.intent);
        login.findViewById(signIn ? R.id.login : R.id.back).performClick();
        AppDriver.settle();
        assertTrue(login.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself, so the login
        // screen's result code is fed to the composer by hand. The composer then closes on a
        // cancel or stays open after a sign-in.
        shadowOf(gated).receiveResult(request.intent, shadowOf(login).getResultCode(), null);
        AppDriver.settle();
    }

    private static void publish(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.share_content)).setText(text);
        screen.findViewById(R.id.publish).performClick();
        AppDriver.settle();
    }

    private static String repeat(char c, int n) {
        // Builds n '\0' characters and replaces each one with c: repeat('a', 3) gives "aaa", and
        // an n of 0 gives "".
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void loginGateCancelledClosesTheScreen() {
        Activity screen = open(false);
        answerLogin(screen, false);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginGateSignedInSendsTheComment() {
        Activity screen = open(false);
        answerLogin(screen, true);
        assertFalse(screen.isFinishing());
        publish(screen, "说得好");
        assertEquals("评论发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void blankCommentAndTooLongTextAreRefusedBlankForwardIsSent() {
        // The token is set up front, so no login request is made and publish acts on the open
        // screen.
        Weibo.getInstance().setAccessToken(Weibo.getInstance().authorize());
        Activity comment = open(false);
        publish(comment, "   ");
        assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
        // 150 characters against the 140 limit: the refusal toast names the 10 over, and the
        // screen stays open.
        publish(comment, repeat('好', 150));
        assertEquals("已超出10字", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());

        Activity forward = open(true);
        // The same limit holds in forward mode, where 141 - 140 = 1 over; after that, empty text
        // is accepted and sent.
        publish(forward, repeat('好', 141));
        assertEquals("已超出1字", ShadowToast.getTextOfLatestToast());
        publish(forward, "");
        assertEquals("微博转发成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forward.isFinishing());
    }

    @Test
    public void aCommentTheServerRefusesToldAndTheScreenStays() {
        Weibo.getInstance().setAccessToken(Weibo.getInstance().authorize());
        Intent intent = new Intent(AppDriver.app(), NewCommentActivity.class);
        // The test expects the server to refuse a comment on this id, so the failure toast shows
        // and the screen stays open for another try.
        intent.putExtra("weiboId", "3599999999999999");
        Activity screen = AppDriver.start(intent);
        publish(screen, "说得好");
        assertEquals("评论发送失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void counterShowsTheLengthThenRedWhatIsOver() {
        Weibo.getInstance().setAccessToken(Weibo.getInstance().authorize());
        Activity screen = open(false);
        EditText text = (EditText) screen.findViewById(R.id.share_content);
        TextView counter = (TextView) screen.findViewById(R.id.share_word_counter);
        // Up to 140 characters the counter shows the length in black; at 145 it shows 140 - 145 =
        // -5 in red.
        text.setText(repeat('a', 140));
        assertEquals("140", counter.getText().toString());
        assertEquals(Color.BLACK, counter.getCurrentTextColor());
        text.setText(repeat('a', 145));
        assertEquals("-5", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
    }

    @Test
    public void emoticonGridInsertsTheChosenCode() {
        Weibo.getInstance().setAccessToken(Weibo.getInstance().authorize());
        Activity screen = open(false);
        EditText text = (EditText) screen.findViewById(R.id.share_content);
        text.setText("好");
        screen.findViewById(R.id.share_emoticonchoose).performClick();
        GridView grid = (GridView) shadowOf(AppDriver.app()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.gdi_grid);
        // Grid item 1 appends its code after the existing text, with a space on each side.
        shadowOf(grid).performItemClick(1);
        assertEquals("好 [微笑] ", text.getText().toString());
    }
}
