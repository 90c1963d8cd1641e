package com.evnera.cabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManagerGlobal;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.simple.eventbus.EventBus;

import server.CabsServer;

/** Base of the app's tests: one replacement server per JVM, a fresh runtime per test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static boolean cleaned;

    @BeforeClass
    public static void startServer() {
        if (!cleaned) {
            deleteTree(new File("/data/data/com.evnera.cabs"));
            cleaned = true;
        }
        CabsServer.start();
    }

    /**
     * Lets the runtime's background loading finish, then marks it uninitialised so that the next
     * test's Application sets it up afresh (the app itself initialises it once per process).
     */
    @After
    public void resetRuntime() throws Exception {
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) SystemRuntime.getInstance.getExecutors();
        long end = System.currentTimeMillis() + 10000;
        while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Windows left open would still lay out when a late reply or timer touches their views.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // Screens of earlier tests are never destroyed: their subscriptions go with them.
        Field subscribers = EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        Field initanized = SystemRuntime.class.getDeclaredField("initanized");
        initanized.setAccessible(true);
        initanized.setBoolean(SystemRuntime.getInstance, false);
    }

    protected static CabsServer server() {
        return CabsServer.start();
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (the machine may be busy). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
