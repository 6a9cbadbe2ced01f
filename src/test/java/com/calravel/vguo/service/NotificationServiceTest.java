/*
 * Tests NotificationService as started by the hourly alarm the splash sets up in setUp.
 * ContentServer.setVersion overrides the hot_index and hot_time values the service reads from
 * version.xml, and tearDown resets both to null so the next test sees the defaults.
 * SharedPreferencesHelper.setHotNotifyData seeds what the app remembers about the last item it
 * notified.
 */
package com.calravel.vguo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.util.SharedPreferencesHelper;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Hot-news notification: the splash screen's alarm starts the service, which reads version.xml. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Before
    public void setUp() {
        AppDriver.install();
        AppDriver.launch(); // the splash screen sets the hourly alarm
    }

    @After
    public void tearDown() {
        ContentServer.setVersion("hot_index", null);
        ContentServer.setVersion("hot_time", null);
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alarm goes off; the notifications shown since the last call. */
    private static List<Notification> alarm() throws Exception {
        // Cancelling first leaves only this firing's notifications in the list, so an empty result
        // means nothing new was posted.
        manager().cancelAll();
        AppDriver.fireAlarms();
        return shadowOf(manager()).getAllNotifications();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Dates use the yyyyMMdd format and the test clock; day(0) is today and day(-1) is
        // yesterday.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    @Test
    public void newHotItemIsNotifiedOnce() throws Exception {
        List<Notification> shown = alarm();
        assertEquals(1, shown.size());
        assertEquals("热点新闻", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("城市地铁新线今日开通", shadowOf(shown.get(0)).getContentText());

        // A second firing with the same hot_index must post nothing.
        assertTrue("the same hot_index is not notified again", alarm().isEmpty());
    }

    @Test
    public void pastHotItemIsNotNotified() throws Exception {
        // A hot_time of yesterday is in the past, so no notification is posted.
        ContentServer.setVersion("hot_time", day(-1));
        assertTrue(alarm().isEmpty());
    }

    @Test
    public void newerItemWaitsOutTheSlipWindow() throws Exception {
        // item 1 was notified today; the server's slip is 1 day
        SharedPreferencesHelper.setHotNotifyData(AppDriver.app(), day(0), "1", "1");
        ContentServer.setVersion("hot_index", "2");
        assertTrue("inside the slip window", alarm().isEmpty());

        // Storing yesterday's date, with null for the other two fields, moves the last
        // notification outside the one-day window, so item 2 is posted.
        SharedPreferencesHelper.setHotNotifyData(AppDriver.app(), day(-1), null, null);
        assertEquals("a day later", 1, alarm().size());
    }
}
