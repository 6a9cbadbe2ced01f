/*
 * Gives tests one driver for running the app under Robolectric. install resets static state and
 * sends every AsyncTask to a thread pool while counting running tasks in busy. settle then loops
 * the paused main looper, starts any services the app requested, and waits until six rounds in a
 * row see no new service, no looper task due within 3 s and no busy task. The helpers launch and
 * follow activities, fire alarms, drag, click preferences, take screenshots and hold tasks back,
 * and most end in settle so a test sees the finished result.
 */
package com.calravel.vguo;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calravel.vguo.activity.A1Activity;
import com.calravel.vguo.bean.Cache;
import com.calravel.vguo.service.MainService;
import com.calravel.vguo.util.CrashHandler;
import com.weibo.net.Weibo;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import weibo4j.Store;

/**
 * Does the host's part for tests and the start: a fresh process's static state, the content-server
 * stand-in, the services the app asks for (Robolectric's startService creates none), the alarms it
 * sets, the activities it starts, and the main looper and background tasks running until the app is
 * quiet.
 */
public final class AppDriver {
    /**
     * Number of background tasks queued or running; settle waits for it to reach 0.
     */
    private static final AtomicInteger busy = new AtomicInteger();
    private static final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Created services by class name, valid for the Application in servicesOf; each is created
     * once and afterwards only gets onStartCommand again.
     */
    private static final Map<String, Service> services = new HashMap<String, Service>();
    private static Application servicesOf;
    /**
     * Rising start id passed to each onStartCommand; never reset, so ids stay distinct across
     * tests.
     */
    private static int startId;

    private AppDriver() {
    }

    /** Starts afresh, starts the content stand-in (once) and counts AsyncTasks for settle(). */
    public static void install() {
        // Each test is a fresh process: the app's static state and the stand-ins' start afresh.
        MainService.stopService(app());
        MainService.nowUser = null;
        Cache.channels = null;
        Cache.channesColumns.clear();
        Cache.columnMap.clear();
        Cache.beginDate = null;
        Cache.endDate = null;
        Cache.isUpdate = true;
        Cache.user = null;
        A1Activity.isSettingReturn = false;
        // The crash handler the App installed hands on to this JVM's own, not to the last test's.
        Thread.setDefaultUncaughtExceptionHandler(null);
        CrashHandler.getInstance().init(app());
        Store.reset();
        Weibo.getInstance().setAccessToken(null);
        ContentServer.start();
        // A device without a SIM card answers an empty operator name, where Robolectric answers null.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("");
        // busy rises before the task is queued and falls in finally, so a task that throws still
        // counts down.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            busy.incrementAndGet();
            pool.execute(() -> {
                try {
                    command.run();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (its clock too), requested services and background tasks until all is quiet. */
    public static void settle() {
        // A 20 s wall-clock cap, so a task that never ends makes settle return instead of hang.
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 6 && System.currentTimeMillis() < end) {
            // Advances the looper's clock by 100 ms and runs whatever becomes due, so delayed
            // posts fire.
            shadowMainLooper().idleFor(Duration.ofMillis(100));
            boolean started = startRequestedServices();
            // next is 0 when nothing is scheduled. A task due within 3 s of looper time keeps
            // settle going, and a later one does not: a post at +2 s is run after about 20 rounds,
            // while one at +10 s is left waiting.
            long next = shadowMainLooper().getNextScheduledTaskTime().toMillis();
            boolean due = next != 0 && next - SystemClock.uptimeMillis() < 3000;
            // Any activity resets the count, so only six quiet rounds in a row end the loop.
            quiet = !started && !due && busy.get() == 0 ? quiet + 1 : 0;
            try {
                // Gives pool threads wall-clock time to finish and post their results to the main
                // looper.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set; the loop still runs until it is quiet or the time
                // cap is reached.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates (once) and starts each service the app asked for, resolved through the manifest. */
    public static boolean startRequestedServices() {
        Application app = app();
        // A new Application per test means the cached services belong to an old one and are
        // dropped.
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        boolean any = false;
        Intent intent;
        // Drains every start request recorded since the last call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            // An implicit intent is resolved through the manifest; one that matches no service is
            // dropped but still counts as activity.
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                name = info.serviceInfo.name;
            }
            Service service = services.get(name);
            if (service == null) {
                // create() runs the service's onCreate before its first onStartCommand.
                service = Robolectric.buildService(serviceClass(name), intent).create().get();
                services.put(name, service);
            }
            // Flags 0 mean a plain start, not a redelivery or retry.
            service.onStartCommand(intent, 0, ++startId);
        }
        return any;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fires every alarm the app set once, as the system would when it is due. */
    public static void fireAlarms() throws Exception {
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadow = shadowOf(am);
        // Every alarm fires exactly once here, whatever its time or repeat interval; alarms
        // without a PendingIntent are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadow.getScheduledAlarms()) {
            if (alarm.operation != null) {
                alarm.operation.send();
            }
        }
        // Lets whatever the alarms started run until things are quiet.
        settle();
    }

    /** Launches the manifest's launcher activity. */
    public static Activity launch() {
        // Null when the manifest has no launcher activity; start needs a non-null intent.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Builds and shows the activity an intent names, then lets the app settle. */
    public static Activity start(Intent intent) {
        // setup() drives the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the next activity that {@code from} asked for, or returns null when it asked for none. */
    public static Activity follow(Activity from) {
        // The request is consumed, so a second call returns the next one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The intent needs an explicit component; with none, getComponent() is null and this
            // throws NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Before any layout the decor view is 0 wide, so the display size is used and the view is
        // measured and laid out at that size.
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = root.getHeight() > 0 ? root.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory.
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** Moves a finger over the view from (x, fromY) to (x, toY) in small steps and lifts it. */
    public static void drag(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and carry meta state 0.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps; for example, 100 to 400 moves 30 px per step (130, 160 … 400), 20 ms
            // apart in event time.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The up comes at t + 220, 20 ms after the last move at t + 200.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Clicks the preference with this key in a settings screen, as a tap on its row does. */
    public static void clickPreference(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        Preference preference = screen.findPreference(key);
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity, because the list's items are the Preference objects
            // themselves.
            if (rows.getItem(i) == preference) {
                // A fresh row view is built for the click, since the row may not be on screen.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                settle();
                return;
            }
        }
        // Also reached for an unknown key, as findPreference then gives null and no row matches
        // it.
        throw new IllegalArgumentException("no row for preference " + key);
    }

    /** The user comes back to an activity that started another: it is paused and resumed, then settles. */
    public static void backTo(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        // Only pause and resume run; stop and restart are never called.
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
        settle();
    }

    /** Holds the background tasks the app starts from now on until the returned gate is run, as a slow network would. */
    public static Runnable holdTasks() {
        final CountDownLatch gate = new CountDownLatch(1);
        // Replaces the executor that install set, and stays in force until the next install.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            busy.incrementAndGet();
            pool.execute(() -> {
                try {
                    // Each waiting task counts in busy, so settle keeps looping, up to its 20 s
                    // cap, while the gate is closed.
                    gate.await();
                    command.run();
                } catch (InterruptedException e) {
                    // An interrupted wait skips the task's work, but busy still falls.
                    Thread.currentThread().interrupt();
                } finally {
                    busy.decrementAndGet();
                }
            });
        });
        // Running the gate releases every held task at once, and tasks started after that pass
        // straight through.
        return gate::countDown;
    }

    /** The shown TextView, under v, that reads text; null when none shows it. */
    public static TextView visibleText(View v, String text) {
        // The search stops at a hidden view, so nothing under a hidden parent is ever returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match, not just part of it; contentEquals compares against any
        // CharSequence, including styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order, so the first match found wins.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = visibleText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
