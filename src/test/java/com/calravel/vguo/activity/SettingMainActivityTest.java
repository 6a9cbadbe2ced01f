/*
 * Drives the settings screen through Robolectric to check two behaviours. The hot-news checkbox,
 * keyed "SETTING_NOTIFICATION", decides whether firing the pending alarms posts a notification.
 * The "clearImageCache" preference empties the ImageLoader cache only when its dialog is answered
 * with the positive button. Each test starts from AppDriver.install() in setUp, opens screens
 * through AppDriver and reads the outcome from Robolectric shadows.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.xml.ResponseOper;
import com.github.droidfu.imageloader.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Settings: the hot-news switch and clearing the picture cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingMainActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from the state install sets up and not from
        // what an earlier test left behind.
        AppDriver.install();
    }

    private static PreferenceActivity openSettings() {
        return (PreferenceActivity) AppDriver.start(new Intent(AppDriver.app(), SettingMainActivity.class));
    }

    private static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification the shadow manager holds; the first half of the test expects
        // zero after firing alarms, so any post while the switch is off fails it.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void notificationSwitchOffSilencesHotNews() throws Exception {
        // The splash screen sets the alarm that fireAlarms triggers below, so the app is launched
        // first to give the switched-on half a notification to find.
        AppDriver.follow(AppDriver.launch()); // the splash screen sets the hourly hot-news alarm
        PreferenceActivity settings = openSettings();
        CheckBoxPreference hotNews = (CheckBoxPreference) settings.findPreference("SETTING_NOTIFICATION");
        assertTrue("on by default", hotNews.isChecked());

        // Each click toggles the checkbox: this one turns it off, the second click below turns it
        // back on, and alarms are fired in both states.
        AppDriver.clickPreference(settings, "SETTING_NOTIFICATION");
        assertFalse(hotNews.isChecked());
        AppDriver.fireAlarms();
        assertEquals("no hot news while the switch is off", 0, notifications().size());

        AppDriver.clickPreference(settings, "SETTING_NOTIFICATION");
        AppDriver.fireAlarms();
        // get(0) relies on the list being empty before this firing, which the zero-count check
        // above established.
        assertEquals("热点新闻", shadowOf(notifications().get(0)).getContentTitle());
    }

    @Test
    public void clearImageCacheEmptiesIt() {
        String url = ResponseOper.url + "/pic/cache-test.png";
        AppDriver.start(new Intent(AppDriver.app(), ImageViewerActivity.class).putExtra("url", url));
        // Polls up to 100 times, settling between checks, because the viewer fetches the picture
        // in the background; the assertion then fails if it never arrived.
        for (int i = 0; i < 100 && ImageLoader.getCachedImage(url) == null; i++) {
            AppDriver.settle();
        }
        assertNotNull("the viewer's picture is cached", ImageLoader.getCachedImage(url));

        PreferenceActivity settings = openSettings();
        AppDriver.clickPreference(settings, "clearImageCache");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the neutral button must leave the picture cached, as checked two lines down.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // 否
        AppDriver.settle();
        assertNotNull(ImageLoader.getCachedImage(url));

        AppDriver.clickPreference(settings, "clearImageCache");
        // The dialog is fetched again after the second click instead of reusing ask; only the
        // positive button empties the cache.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 是
        AppDriver.settle();
        assertNull(ImageLoader.getCachedImage(url));
    }
}
