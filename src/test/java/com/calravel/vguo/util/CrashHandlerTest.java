/*
 * Checks two hooks the app installs at start. One is CrashHandler: on an uncaught exception it
 * must write the stack trace to the private file param.txt and then pass the throwable on to the
 * default handler that was in place before init. The other is onLowMemory, which must empty
 * ImageLoader's picture cache. Every test first calls AppDriver.install. The crash test replaces
 * the JVM-wide default handler before calling init, so that its recorder is the handler
 * CrashHandler is expected to pass on to.
 */
package com.calravel.vguo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calravel.vguo.AppDriver;
import com.calravel.vguo.activity.ImageViewerActivity;
import com.calravel.vguo.xml.ResponseOper;
import com.github.droidfu.imageloader.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** Crash log and low memory, both set up by the App at start. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Before
    public void setUp() {
        AppDriver.install();
    }

    @Test
    public void uncaughtExceptionWritesStackTraceToParamTxtThenGoesToTheSavedHandler() throws Exception {
        // The handler in place before the App's, which on a device ends the process.
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Set before init because the test expects CrashHandler to hand on to whatever default was
        // installed when init ran. The recorder only stores the throwable, so the test JVM keeps
        // running.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        CrashHandler.getInstance().init(AppDriver.app()); // as App.onCreate does
        // The throw happens on a thread of its own, so nothing catches it and it reaches the
        // default handler.
        Thread worker = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("crash on a worker");
            }
        });
        worker.start();
        // The uncaught handler runs on the dying thread before that thread ends, so join also
        // waits for the log to be written before param.txt is opened.
        worker.join();

        // openFileInput reads from the app's private files directory. If no log was written, this
        // throws FileNotFoundException and the test fails.
        InputStream in = AppDriver.app().openFileInput("param.txt");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Collects every chunk until read returns -1, so the log is read whole whatever its
        // length.
        for (int n; (n = in.read(buf)) != -1;) {
            text.write(buf, 0, n);
        }
        in.close();
        String log = text.toString("UTF-8");
        assertTrue(log, log.contains("IllegalStateException: crash on a worker"));
        // The Runnable is an anonymous inner class of this test, so its frame reads "at
        // com.calravel.vguo.util.CrashHandlerTest$…run". That frame contains the prefix checked
        // here, which proves the frames were written and not just the message.
        assertTrue(log, log.contains("at " + getClass().getName()));
        // Exactly one call means the throwable was handed on once, neither swallowed nor repeated.
        assertEquals(1, handedOn.size());
        assertEquals("crash on a worker", handedOn.get(0).getMessage());
    }

    @Test
    public void lowMemoryDropsTheImageCache() {
        // The picture URL sits under ResponseOper.url, so its request goes through the same proxy
        // setting as the app's other requests.
        String url = ResponseOper.url + "/pic/low-memory.png";
        AppDriver.start(new Intent(AppDriver.app(), ImageViewerActivity.class).putExtra("url", url));
        // The fetch runs off the main thread, so this polls up to 100 rounds, calling settle each
        // time, and stops as soon as the picture is cached. If 100 rounds are not enough, the
        // assertion below fails.
        for (int i = 0; i < 100 && ImageLoader.getCachedImage(url) == null; i++) {
            AppDriver.settle();
        }
        assertNotNull(ImageLoader.getCachedImage(url));

        // Called straight on the Application, as the system would under memory pressure. The very
        // next lookup must already miss.
        AppDriver.app().onLowMemory();
        assertNull(ImageLoader.getCachedImage(url));
    }
}
