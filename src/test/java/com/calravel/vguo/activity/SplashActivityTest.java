/*
 * Checks how SplashActivity hands over to A1Activity. On most device models it goes straight home;
 * on the models set through ShadowBuild it first shows a disclaimer dialog, and the OK press, with
 * or without a "don't show again" box, decides whether "isShowDisclaimers" is stored as "false" in
 * the "dw" preferences. The first test also checks what the splash leaves behind: six channels in
 * the home menu, two positive text heights in the same preferences, and exactly one repeating
 * RTC_WAKEUP alarm whose PendingIntent resolves to NotificationService. The threading test holds
 * background work back to show the splash does not wait for the channel list on the main thread.
 */
package com.calravel.vguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.R;
import com.calravel.vguo.service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.List;

/** Launch: disclaimer by device model, hourly notification alarm, channel list, text heights -> home. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    private static String stored(String key) {
        // Returns null when the key was never written, which lets the disclaimer test tell "asked
        // again next time" apart from a stored "false".
        return AppDriver.app().getSharedPreferences("dw", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void launchReachesHomeWithTheServersChannels() {
        Activity splash = AppDriver.launch();
        // The default Robolectric model has no disclaimer, so getLatestAlertDialog finds no dialog
        // at all.
        assertNull("no disclaimer on this model", ShadowAlertDialog.getLatestAlertDialog());
        Activity home = AppDriver.follow(splash);
        assertTrue(home instanceof A1Activity);
        // The splash must have called finish after starting home, not stay open underneath it.
        assertTrue(splash.isFinishing());

        LinearLayout menu = (LinearLayout) home.findViewById(R.id.menuLinearLayout);
        // Index 0 is checked on its Chinese name and index 5 on its English name, so both name
        // views of a channel row must be filled.
        assertEquals(6, menu.getChildCount());
        assertEquals("新闻", ((TextView) menu.getChildAt(0).findViewById(R.id.channel_name_cn)).getText().toString());
        assertEquals("Movies", ((TextView) menu.getChildAt(5).findViewById(R.id.channel_name_en)).getText().toString());

        // the measured text heights are kept for the tiles
        assertTrue(Integer.parseInt(stored("TEXTVIEW_NEWS_HEIGHT")) > 0);
        assertTrue(Integer.parseInt(stored("TEXTVIEW_NEWS_TITLE_HEIGHT")) > 0);

        // one hourly alarm that starts the notification service
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // A count of exactly one catches the alarm being scheduled twice during a single launch.
        assertEquals(1, scheduled.size());
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertEquals(AlarmManager.INTERVAL_HOUR, scheduled.get(0).interval);
        // The saved intent is resolved through the package manager, so the test checks which
        // service the alarm actually reaches.
        Intent service = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertTrue(shadowOf(scheduled.get(0).operation).isServiceIntent());
        assertEquals(NotificationService.class.getName(),
                AppDriver.app().getPackageManager().resolveService(service, 0).serviceInfo.name);
    }

    @Test
    public void theChannelListIsFetchedOffTheMainThread() {
        // Work held by holdTasks runs only when network.run() is called below, as with a slow
        // network.
        Runnable network = AppDriver.holdTasks(); // a slow network
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds passes the splash's one-second step; if the splash waited on the main thread
        // for the list, it could not still be unfinished with the network held.
        shadowMainLooper().idleFor(Duration.ofSeconds(2)); // the splash's step after one second
        assertFalse("the main thread doesn't wait for the list", splash.isFinishing());

        network.run();
        AppDriver.settle();
        // Once the held work runs and settles, the splash goes home as usual.
        assertTrue(AppDriver.follow(splash) instanceof A1Activity);
    }

    @Test
    public void zteAndLenovoAskWithADontShowAgainBox() {
        // The model is set before launch because the dialog is decided while the splash starts.
        ShadowBuild.setModel("ZTE U880");
        Activity splash = AppDriver.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // No activity starts before OK, so the dialog really blocks entry.
        assertNull("not in before OK", shadowOf(splash).getNextStartedActivity());

        // OK without the box: in, but asked again next time
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(splash) instanceof A1Activity);
        // OK without the box lets the user in but writes nothing, so the key stays null and the
        // dialog shows again next launch.
        assertNull(stored("isShowDisclaimers"));

        ShadowBuild.setModel("Lenovo A790e");
        splash = AppDriver.launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only these models' dialogs carry the isShow box; the last test asserts it is absent for
        // its model.
        CheckBox box = (CheckBox) dialog.findViewById(R.id.isShow);
        assertNotNull(box);
        box.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(splash) instanceof A1Activity);
        // Ticking the box before OK stores "false", which the third launch below reads.
        assertEquals("false", stored("isShowDisclaimers"));

        // Clearing the last dialog means a null below proves the third launch showed none, instead
        // of finding the earlier one.
        ShadowAlertDialog.reset();
        splash = AppDriver.launch();
        assertNull("not shown again", ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(AppDriver.follow(splash) instanceof A1Activity);
    }

    @Test
    public void motorolaStoresTheDisclaimerOnOk() {
        ShadowBuild.setModel("Motorola XT800");
        Activity splash = AppDriver.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // This dialog has no box, yet OK alone stores "false", unlike the unticked OK above, which
        // left the key null.
        assertNull("no box on this dialog", dialog.findViewById(R.id.isShow));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertTrue(AppDriver.follow(splash) instanceof A1Activity);
        assertEquals("false", stored("isShowDisclaimers"));
    }
}
