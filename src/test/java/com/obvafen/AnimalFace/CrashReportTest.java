package com.obvafen.AnimalFace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.obvafen.AnimalFace.debug.DebugHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An uncaught exception leaves its report in Settings and reaches the previous handler;
 * the next start offers it by e-mail once.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsStoredAndHandedOn() throws Exception {
        // Start screens of earlier tests may still be caching faces. Once their phone is gone,
        // the host gives them no display and they crash, and those crashes are stored and offered
        // too. So they end first, and what they stored and started is cleared.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().equals(RootActivity.class.getName())
                        || frame.getMethodName().equals("dispatchUncaughtException")) {
                    thread.getKey().join();
                    break;
                }
        AnimalFaceApplication.getInstance().getSettings().deleteLastCrash();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        final AtomicReference<Throwable> previous = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(before instanceof DebugHandler);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
        try {
            Thread.setDefaultUncaughtExceptionHandler(
                    new DebugHandler(RuntimeEnvironment.getApplication(), "crash-reports@mail.example"));
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom on purpose");
            });
            thread.start();
            thread.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        String report = AnimalFaceApplication.getInstance().getSettings().loadCrash();
        assertTrue(report.contains("boom on purpose"));
        assertTrue(report.contains("IllegalStateException"));
        assertSame(IllegalStateException.class, previous.get().getClass());

        // The next start offers the stored report by e-mail once.
        Application app = RuntimeEnvironment.getApplication();
        try {
            app.onCreate();
            Phone.setUp();
            Robolectric.buildActivity(RootActivity.class).setup();
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertArrayEquals(new String[] {"crash-reports@mail.example"},
                    mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
            assertEquals("", AnimalFaceApplication.getInstance().getSettings().loadCrash());
            app.onCreate();
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
