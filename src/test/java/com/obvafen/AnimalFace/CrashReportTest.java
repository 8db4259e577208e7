package com.obvafen.AnimalFace;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvafen.AnimalFace.debug.DebugHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** Job 16: an uncaught exception leaves its report in Settings and reaches the previous handler. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void crashIsStoredAndHandedOn() throws Exception {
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
    }
}
