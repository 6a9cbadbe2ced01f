/*
 * Checks that a sign-in survives a process restart. It taps the login button, expects RESULT_OK
 * and the signed-in user's id on MainService.nowUser, then clears the Weibo access token and
 * nowUser and runs App.onCreate again. After settling, the session must be valid again and the
 * same user restored, so the sign-in must be stored and read back at startup.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.calravel.vguo.App;
import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.service.MainService;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    @Test
    public void signInIsStoredAndARestartSignsTheUserInAgain() {
        Activity login = AppDriver.start(new Intent(AppDriver.app(), LoginActivity.class));
        login.findViewById(R.id.login).performClick();
        AppDriver.settle();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The user id comes from the login flow's answer and is checked again after the restart.
        assertEquals("1000000001", MainService.nowUser.getUserId());

        // The process ends: the session and the signed-in user are gone; the App starts again.
        Weibo.getInstance().setAccessToken(null);
        MainService.nowUser = null;
        ((App) AppDriver.app()).onCreate();
        AppDriver.settle();
        assertTrue(Weibo.getInstance().isSessionValid());
        assertEquals("1000000001", MainService.nowUser.getUserId());
    }
}
