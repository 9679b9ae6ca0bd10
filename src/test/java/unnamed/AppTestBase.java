/*
 * Each test starts a fresh MainActivity and drives it only through its flutterEngine. Subclasses
 * share controller, activity and engine, and may swap the last two for a new instance.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.rylis.app.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the app starts and plays the Dart side through the engine stand-in. */
public abstract class AppTestBase {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public FlutterEngine engine;

    @Before
    public void startApp() {
        // Registered before the activity is built, so the activity's calendar queries reach this
        // provider.
        Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.flutterEngine;
    }

    /**
     * Reads the pairs in order into an insertion-ordered map. A repeated key keeps the later
     * value, and an odd-length array throws at the missing value.
     */
    public static Map<String, Object> args(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A call on the channel, answered once the main looper has run what it waits for. */
    public DartReply call(String channel, String method, Object... keysAndValues) {
        return await(engine.invoke(channel, method, args(keysAndValues)));
    }

    /**
     * Polls for up to 5 seconds of wall time, running queued main-looper work and sleeping 2 ms
     * between passes. On timeout it returns the reply still unfinished, so callers must check
     * done.
     */
    public static DartReply await(DartReply reply) {
        long end = System.currentTimeMillis() + 5000;
        while (!reply.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return reply;
    }
}
