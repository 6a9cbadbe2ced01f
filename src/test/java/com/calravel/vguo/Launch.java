/*
 * Walks through the app the way a user starting it would. It installs the app, starts the services
 * it requested, launches the launcher activity, then repeatedly screenshots the current screen and
 * asks AppDriver.follow for the screen it opened, until follow returns null. At the end it fires
 * the pending alarms, so the service they schedule also runs.
 */
package com.calravel.vguo;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app from its launcher under Robolectric with the stand-ins up, follows
 * the screens it opens and saves a picture of each in target/screens/. Surefire's default patterns
 * skip it; run it with {@code mvn -q test -Dtest=Launch}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        AppDriver.install();
        AppDriver.startRequestedServices();
        Activity screen = AppDriver.launch();
        int n = 0;
        while (screen != null) {
            // The counter starts at 1, so the file names sort in visit order. For example, the
            // second screen of class X is saved as "2-X".
            String name = (++n) + "-" + screen.getClass().getSimpleName();
            AppDriver.screenshot(screen, name);
            System.out.println("screen reached: " + name + " -> target/screens/" + name + ".png");
            screen = AppDriver.follow(screen);
        }
        // The hourly alarm that the splash set starts the notification service, as the system would.
        AppDriver.fireAlarms();
    }
}
