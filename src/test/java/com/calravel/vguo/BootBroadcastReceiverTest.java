/*
 * Checks what happens when the device starts, using Robolectric. Each test clears the
 * notifications, sends ACTION_BOOT_COMPLETED, lets the queued work run through AppDriver.settle
 * and reads back what the notification manager's shadow recorded. The first test checks the
 * repeating alarm, the service it targets and that the first boot only records a start time. The
 * other two store notify data whose timestamps sit just inside and then just past a day threshold,
 * measured from the current clock. They expect no notification first and then exactly one.
 */
package com.calravel.vguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.calravel.vguo.service.NotificationService;
import com.calravel.vguo.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Device start: the hot-news service is scheduled and the first-use reminders go by day counts. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {
    /**
     * One day is 86,400,000 ms. The tests place stored timestamps a whole number of days before
     * now.
     */
    private static final long DAY = DateUtils.DAY_IN_MILLIS;

    @Before
    public void setUp() {
        AppDriver.install();
    }

    /**
     * Cancels everything first, so the returned list holds only what this boot posted. It settles
     * before reading so that the receiver and anything it queued have finished.
     */
    private static List<Notification> boot() {
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.settle();
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void bootSchedulesServiceAndFirstBootStoresStartOnly() {
        assertTrue("no reminder at the first boot", boot().isEmpty());

        AlarmManager am = (AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // 20 × 60 × 1000 = 1,200,000 ms, which is a repeat every twenty minutes.
        assertEquals(20 * 60 * 1000L, alarm.interval);
        // The alarm's saved intent is resolved through the package manager. This proves the
        // manifest routes it to NotificationService, not just that a class name matches.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationService.class.getName(),
                AppDriver.app().getPackageManager().resolveService(service, 0).serviceInfo.name);

        // After the first boot, element 2 of the notify data must no longer be "0". A second boot
        // right away stays silent because almost no time has passed since that stored start.
        assertNotEquals("start time stored", "0", SharedPreferencesHelper.getNotifyData(AppDriver.app())[2]);
        assertTrue("nor at the next boot soon after", boot().isEmpty());
    }

    @Test
    public void unusedAppIsRemindedThirtyDaysAfterFirstBoot() {
        long now = System.currentTimeMillis();
        // The flag is "0" and the start is 29 days back, one day short of the threshold, so no
        // reminder is expected.
        SharedPreferencesHelper.setNotifyData(AppDriver.app(), null, "0", String.valueOf(now - 29 * DAY));
        assertTrue(boot().isEmpty());

        // Thirty days plus one second keeps the elapsed time strictly past the threshold, even
        // though the clock moves between this line and the boot.
        SharedPreferencesHelper.setNotifyData(AppDriver.app(), null, "0", String.valueOf(now - 30 * DAY - 1000));
        List<Notification> shown = boot();
        assertEquals(1, shown.size());
        assertEquals("看新闻，玩微薄，请点击启动软件！", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void usedAppIsRemindedFiveDaysAfterLastUse() {
        long now = System.currentTimeMillis();
        // as the activation at each launch stores it
        SharedPreferencesHelper.setNotifyData(AppDriver.app(), String.valueOf(now - 4 * DAY), "1", null);
        assertTrue(boot().isEmpty());

        // Five days and one second since the last use crosses the threshold for a used app, so
        // exactly one reminder follows.
        SharedPreferencesHelper.setNotifyData(AppDriver.app(), String.valueOf(now - 5 * DAY - 1000), "1", null);
        assertEquals(1, boot().size());
    }
}
