package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonElement;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import orderserver.OrderServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the order-server replacement once and points the app at it before the Application is
 * created; waits for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static OrderServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            try {
                server = OrderServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("otf.api.url", server.url());
        }
    }

    /** App keeps its helper (cart, totals, context) in a static field that outlives each test's Application. */
    @Before
    public void resetHelper() throws Exception {
        java.lang.reflect.Field helper = ru.dalnedor.otf.core.App.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private final Deque<Runnable> restore = new ArrayDeque<>();

    /** Sets a field of the order server's data (such as "parameters") for this test only. */
    public void setData(String object, String key, Object value) {
        JsonElement old = server.setData(object, key, value);
        restore.push(() -> server.setData(object, key, old));
    }

    /** Puts back the data that the test changed, the latest change first. */
    @After
    public void restoreData() {
        restore.forEach(Runnable::run);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Waits for the screen to start the next one, and returns its intent. */
    public static Intent next(Activity screen) {
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    public static void advance(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
