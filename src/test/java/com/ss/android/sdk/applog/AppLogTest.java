/*
 * Runs the app log end to end against the stub server. startLog makes the crash-handling log and
 * waits for its worker to start the sender; the tests then check that an event and an uncaught
 * exception arrive at the log and exception endpoints with the expected fields. startLog resets
 * the shared AppLog.sInstance when another kind of log is there, and both tests read private
 * BaseAppLog fields by reflection. Delivery is asynchronous, so each check polls the server's
 * record for up to about five seconds.
 */
package com.ss.android.sdk.applog;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ss.android.sdk.applog.base.BaseAppLog;
import com.ss.android.sdk.applog.event.EventLogger;

import java.lang.reflect.Field;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest extends StandInTest {
    /**
     * Paths under which the server records posts; the tests read back what the sender posted
     * there.
     */
    private static final String APP_LOG = "/log/app_log/v1/";
    private static final String EXCEPTION_LOG = "/log/app_log_exception/v1/";

    /**
     * Returns the shared crash-handling log, polling up to 100 times at 50 ms, about five seconds,
     * for mSender to be set. The assertion fails the test if the sender is still missing by then.
     */
    private static AppLogCrashHandler startLog(Activity activity) throws Exception {
        if (!(AppLog.sInstance instanceof AppLogCrashHandler)) {
            // Another test's code made the plain log first; the first maker fixes the class.
            AppLog.sInstance = null;
        }
        // The cast holds because sInstance was either cleared above or already an
        // AppLogCrashHandler.
        AppLogCrashHandler log = (AppLogCrashHandler) AppLogCrashHandler.getCrashInstance(activity);
        for (int i = 0; i < 100 && field(log, "mSender") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("the worker registers the device and starts the sender", field(log, "mSender"));
        return log;
    }

    /**
     * Looks on BaseAppLog rather than the runtime class, because getDeclaredField does not search
     * superclasses and the fields read here are declared there.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = BaseAppLog.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Polls until the path holds at least count requests or about five seconds pass, and returns
     * the record either way, so callers must still check its size or content.
     */
    private static List<StubServer.Request> await(String path, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.received(path).size() < count; i++) {
            Thread.sleep(50);
        }
        return server.received(path);
    }

    @Test
    public void loggedEventReachesTheLogServer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        startLog(activity);
        AppLog.setClientKey("key1");
        EventLogger.onEventWithLabel(activity, "feed", "click", "item_7", 3, 4);
        // An event with an empty tag in the same category. The single-event assertion below proves
        // it never reaches the server.
        EventLogger.onEventWithLabel(activity, "feed", "", "dropped", 0, 0);
        // Called after both events, so both are logged before the pause; the poll below then waits
        // for a packet carrying them.
        AppLog.onActivityPaused(activity);

        // Other test classes' logs may reach this server too: find the packet with this event.
        JSONObject packet = null;
        JSONArray feed = new JSONArray();
        // Each try rescans every post recorded so far. The loop stops at the first scan that finds
        // a feed event, or after 100 tries.
        for (int tries = 0; tries < 100 && feed.length() == 0; tries++) {
            Thread.sleep(50);
            for (StubServer.Request post : server.received(APP_LOG)) {
                JSONArray events = post.json().getJSONArray("event");
                for (int i = 0; i < events.length(); i++) {
                    if ("feed".equals(events.getJSONObject(i).optString("category"))) {
                        packet = post.json();
                        feed.put(events.getJSONObject(i));
                    }
                }
            }
        }
        // Exactly one: the click event, because the empty-tag event must not appear in any packet.
        assertEquals(1, feed.length());
        JSONObject event = feed.getJSONObject(0);
        assertEquals("feed", event.getString("category"));
        assertEquals("click", event.getString("tag"));
        assertEquals("item_7", event.getString("label"));
        // value and ext_value are the two numbers passed to onEventWithLabel, 3 and 4.
        assertEquals(3, event.getLong("value"));
        assertEquals(4, event.getLong("ext_value"));
        JSONObject header = packet.getJSONObject("header");
        assertEquals(activity.getPackageName(), header.getString("package"));
        // The header carries the device id the log registered, and getDid must return the same id.
        assertEquals(AppLog.getDeviceId(), header.getString("device_id"));
        assertEquals(AppLog.getDeviceId(), AppLog.getDid());
    }

    @Test
    public void uncaughtExceptionIsReportedAndPassedOn() throws Exception {
        final Throwable[] passedOn = new Throwable[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLogCrashHandler log = startLog(activity);
        // The handler in force when the log was first made is the one it passes crashes on to.
        Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn[0] = e;
        // Setting the private field sends the crash to the lambda, whose captured throwable the
        // first assertion compares by identity.
        Field handler = BaseAppLog.class.getDeclaredField("mDefaultHandler");
        handler.setAccessible(true);
        handler.set(log, previous);

        // Records this activity as the last resumed one, which the report's last_resume_activity
        // must name.
        AppLog.onActivityResumed(activity);
        RuntimeException crash = new RuntimeException("outer", new IllegalStateException("inner cause"));
        // Calls the handler directly on the test thread instead of throwing, so the test keeps
        // running after it returns.
        log.uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, passedOn[0]);
        List<StubServer.Request> posts = await(EXCEPTION_LOG, 1);
        // The exception endpoint's JSON holds a data array whose first entry is the report, and
        // the report's own data field holds the trace text.
        JSONObject report = posts.get(posts.size() - 1).json().getJSONArray("data").getJSONObject(0);
        String trace = report.getString("data");
        // Both messages must appear, so the trace includes the cause chain and not only the outer
        // exception.
        assertTrue(trace, trace.contains("outer") && trace.contains("inner cause"));
        assertEquals(activity.getClass().getName(), report.getString("last_resume_activity"));
        assertTrue(report.has("memory_info"));
        assertTrue(report.has("app_start_time_readable"));
    }
}
