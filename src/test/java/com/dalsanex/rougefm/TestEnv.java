package com.dalsanex.rougefm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubservers.StubServers;

/**
 * Test helper: the replacement servers (started once, before the first Application of the run
 * reads the server roots) and waiting for answers that arrive on other threads.
 */
public final class TestEnv {
    private static StubServers servers;

    private TestEnv() {
    }

    /** Call from @BeforeClass, so the servers run before the Application is created. */
    public static synchronized StubServers servers() {
        try {
            if (servers == null) servers = StubServers.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return servers;
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Drops an SDK singleton, so the next getInstance binds to this test's Application. */
    public static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
