/*
 * Checks the profile screen against the signed-in test user's data. setUp signs in through
 * LoginActivity, and open starts SelfInfoActivity with one lookup extra and an optional "type".
 * Following and unfollowing are checked both on the swapped buttons and by reading the user back
 * through weibo4j Users, and each link is checked by the intent its tap starts. One test drops the
 * token to see the profile wait for a sign-in result before it loads.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weibo4j.Users;

/** A profile, by post id, uid or screen name; follow and unfollow; links to the user's lists. */
@RunWith(RobolectricTestRunner.class)
public class SelfInfoActivityTest {
    /**
     * User ids of an account the signed-in user follows and of the health account, which starts
     * unfollowed.
     */
    private static final String CITY = "1000000002";
    private static final String HEALTH = "1000000013";

    @Before
    public void setUp() {
        AppDriver.install();
        // Sign in through the app's own sign-in screen.
        Activity login = AppDriver.start(new Intent(AppDriver.app(), LoginActivity.class));
        login.findViewById(R.id.login).performClick();
        AppDriver.settle();
    }

    private Activity open(String key, String value, int type) {
        Intent intent = new Intent(AppDriver.app(), SelfInfoActivity.class);
        intent.putExtra(key, value);
        // A type of 0 leaves the "type" extra out; the tests pair "weiboId" with 0, "uid" with 1
        // and "name" with 2.
        if (type != 0) {
            intent.putExtra("type", type);
        }
        return AppDriver.start(intent);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void profileByPostAuthorFollowsRefreshesAndUnfollows() throws Exception {
        // Post 37 is by the health account, which the signed-in user does not follow.
        Activity a = open("weiboId", "3500000000000037", 0);
        assertEquals("健康生活", text(a, R.id.selfinfo_userName));
        assertEquals("重庆", text(a, R.id.selfinfo_address));
        assertEquals("0", text(a, R.id.selfinfo_fans));
        assertTrue(shown(a, R.id.attentionBt));

        a.findViewById(R.id.attentionBt).performClick();
        AppDriver.settle();
        assertEquals("已关注该用户", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.cancelAttentionBt) && !shown(a, R.id.attentionBt));
        // The follow is read back from the user data, not only from the buttons.
        assertTrue(new Users().showUserById(HEALTH).isFollowing());
        a.findViewById(R.id.refresh).performClick();
        AppDriver.settle();
        // The fan count moves from 0 to 1 only after the refresh tap reloads the profile.
        assertEquals("1", text(a, R.id.selfinfo_fans));

        a.findViewById(R.id.cancelAttentionBt).performClick();
        AppDriver.settle();
        assertEquals("已取消关注该用户", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(a, R.id.attentionBt) && !shown(a, R.id.cancelAttentionBt));
        assertTrue(!new Users().showUserById(HEALTH).isFollowing());
    }

    @Test
    public void followedUserByUidShowsUnfollowAndOwnProfileByNameShowsNeither() {
        Activity a = open("uid", CITY, 1);
        assertEquals("城市观察", text(a, R.id.selfinfo_userName));
        assertTrue(shown(a, R.id.cancelAttentionBt) && !shown(a, R.id.attentionBt));

        Activity own = open("name", "新闻读者", 2);
        assertEquals("新闻读者", text(own, R.id.selfinfo_userName));
        // The user's own profile, opened by name, shows neither button.
        assertTrue(!shown(own, R.id.attentionBt) && !shown(own, R.id.cancelAttentionBt));
    }

    @Test
    public void ownProfileAfterSigningInAgainShowsAndLinks() {
        Weibo.getInstance().setAccessToken(null); // the session has run out
        Activity a = AppDriver.start(new Intent(AppDriver.app(), SelfInfoActivity.class));
        // Without a token the screen asks for the login screen for a result before it shows
        // anything.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity loginScreen = AppDriver.start(login);
        loginScreen.findViewById(R.id.login).performClick();
        AppDriver.settle();
        // The sign-in result is fed back by hand, and only then does the screen load the signed-in
        // user.
        shadowOf(a).receiveResult(login, shadowOf(loginScreen).getResultCode(), null);
        AppDriver.settle();
        assertEquals("新闻读者", text(a, R.id.selfinfo_userName));
        assertTrue(!shown(a, R.id.layout_progress));

        a.findViewById(R.id.selfinfo_weiboLayout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WeiboInfoActivity.class.getName(), next.getComponent().getClassName());
        // The user passed on is the signed-in user, id 1000000001, carried as a serializable
        // extra.
        assertEquals("1000000001", ((weibo4j.model.User) next.getSerializableExtra(SelfInfoActivity.USER)).getId());
    }

    @Test
    public void linksOpenTheUsersPostsFollowsAndFans() {
        Activity a = open("uid", CITY, 1);
        int[] links = { R.id.selfinfo_weiboLayout, R.id.selfinfo_attentionLayout, R.id.selfinfo_fansLayout };
        for (int type = 0; type < links.length; type++) {
            a.findViewById(links[type]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(WeiboInfoActivity.class.getName(), next.getComponent().getClassName());
            // The loop index is the expected "type": posts 0, follows 1, fans 2, and each link
            // carries the same user.
            assertEquals(type, next.getIntExtra("type", -1));
            assertEquals(CITY, ((weibo4j.model.User) next.getSerializableExtra(SelfInfoActivity.USER)).getId());
        }
    }
}
