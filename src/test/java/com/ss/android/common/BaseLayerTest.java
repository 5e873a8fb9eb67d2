/*
 * Checks the SDK's shared base layer against the class-wide stub server. It covers the common URL
 * parameters BaseNetworkUtils appends, GET and POST through HttpClient's service, the exception a
 * 404 raises, EventDispatcher's per-key delivery, and QuickActionPopup's title handling and
 * selection callback. The params provider and the dispatcher registry are set through static
 * calls, so the dispatcher test unregisters its listener before it ends. The popup test reads a
 * private field by reflection.
 */
package com.ss.android.common;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.event.EventDispatcher;
import com.ss.android.common.event.EventListener;
import com.ss.android.common.http.HttpClient;
import com.ss.android.common.quickaction.QuickAction;
import com.ss.android.common.quickaction.QuickActionPopup;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest extends StandInTest {

    @Test
    public void buildUrlAddsTheCommonParams() {
        final Context context = RuntimeEnvironment.getApplication();
        // Installs a fixed provider as the process-wide params source. The assertions below read
        // these values back under their query names; for example, getVersionCode 12 becomes
        // version_code=12 and getChannel key1 becomes client_key=key1.
        BaseNetworkUtils.setParamsProvider(new CommonParams(new AppInfoProvider() {
            public Context getContext() { return context; }
            public String getAppName() { return "host"; }
            public String getVersionName() { return "1.2"; }
            public int getVersionCode() { return 12; }
            public String getUuid() { return "000"; }
            public String getChannel() { return "key1"; }
            public int getSdkVersion() { return 3; }
        }));
        // The URL already carries ?x=1, so the next assertion requires the common parameters to
        // follow with & rather than a second ?.
        String url = BaseNetworkUtils.buildUrlWithParams(new StringBuilder("https://api.example/feed?x=1"), true);
        assertTrue(url, url.startsWith("https://api.example/feed?x=1&"));
        Map<String, String> params = new HashMap<>();
        // Parses everything after the first &, which comes right after x=1, into a map. Split with
        // limit 2 keeps any = inside a value. Values are compared as they appear in the URL,
        // without decoding.
        for (String pair : url.substring(url.indexOf('&') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        assertEquals("host", params.get("app_name"));
        assertEquals("12", params.get("version_code"));
        // No provider method returns ssmix, and package comes from the provider's context rather
        // than from a getter of its own.
        assertEquals("a", params.get("ssmix"));
        assertEquals("key1", params.get("client_key"));
        assertEquals("3", params.get("sdk_version"));
        assertEquals(context.getPackageName(), params.get("package"));
        assertFalse("an all-zero uuid is left out", params.containsKey("uuid"));
    }

    @Test
    public void httpServiceGetsAndPostsToTheStandIn() throws Exception {
        HttpClient.HttpService http = HttpClient.getService();
        // Only the presence of device_id in the body is checked, so its value and format are free
        // to change.
        String body = http.get(0, "https://open.logserver.example/auth/register_device/v2/", null, false, null, null, false);
        assertTrue(body, body.contains("device_id"));

        Map<String, String> form = new HashMap<>();
        // The value holds a space and an ampersand, so the check below proves the form is encoded
        // on send. An unencoded & would split it into text=a b and a stray c key.
        form.put("text", "a b&c");
        http.post(0, "https://open.logserver.example/auth/register_device/v2/", null, null, form, false, false);
        // received returns every request recorded for the path since the server started, including
        // those of earlier tests in this class, so only the last one is inspected.
        List<StubServer.Request> posts = server.received("/auth/register_device/v2/");
        assertEquals("a b&c", posts.get(posts.size() - 1).form().get("text"));

        // A path the server does not serve answers 404. The catch casts to HttpResponseException
        // to read the status.
        try {
            http.get(0, "https://open.logserver.example/no/such/path/", null, false, null, null, false);
            fail("a 404 must throw");
        } catch (Exception e) {
            assertEquals(404, ((HttpClient.HttpResponseException) e).getStatusCode());
        }
    }

    @Test
    public void dispatcherReachesRegisteredListenersOnly() {
        // The same key instance is used for register, dispatch and unregister, so the test does
        // not depend on how two keys with equal numbers compare. The dispatch to key 8 checks that
        // other keys do not reach this listener.
        EventDispatcher.EventKey key = new EventDispatcher.EventKey(7);
        final List<Object> heard = new ArrayList<>();
        EventListener listener = new EventListener() {
            public void onEvent(Object... params) {
                heard.add(params[0]);
            }
        };
        EventDispatcher.register(key, listener);
        EventDispatcher.dispatch(key, "first");
        EventDispatcher.dispatch(new EventDispatcher.EventKey(8), "other type");
        EventDispatcher.unregister(key, listener);
        EventDispatcher.dispatch(key, "after removal");
        // Worked count: three dispatches and one heard, because key 8 has no listener here and the
        // third dispatch comes after unregister.
        assertEquals(1, heard.size());
        assertEquals("first", heard.get(0));
    }

    @Test
    public void quickActionPopupReportsTheChosenAction() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // findTitle looks ids up through ResourcesId.inst(), which this initialises before the
        // popup is built.
        ResourcesId.init(activity);
        QuickActionPopup popup = new QuickActionPopup(activity);
        popup.addAction(new QuickAction(1, "digg", null));
        // The second action has a null title, and its row's title view is expected to be GONE.
        popup.addAction(new QuickAction(2, null, null));
        // An array lets the anonymous listener write the position and action id back, since
        // captured locals must be effectively final.
        final int[] chosen = new int[2];
        popup.setListener(new QuickActionPopup.OnActionSelectedListener() {
            public void onActionSelected(QuickActionPopup p, int position, int actionId) {
                chosen[0] = position;
                chosen[1] = actionId;
            }
        });
        TextView title = findTitle(popup, 1);
        assertEquals(View.GONE, title.getVisibility());
        // Clicking the first row's title is enough to select it, and the listener then gets
        // position 0 and the id 1 given to the digg action.
        findTitle(popup, 0).performClick();
        assertEquals(0, chosen[0]);
        assertEquals(1, chosen[1]);
    }

    /**
     * Reads the popup's private trackContainer by reflection and returns the title view of the row
     * at index. Renaming that field or the jrtt_tv_title id breaks this helper, and a reflection
     * failure becomes an AssertionError that fails the test.
     */
    private static TextView findTitle(QuickActionPopup popup, int index) {
        try {
            java.lang.reflect.Field f = QuickActionPopup.class.getDeclaredField("trackContainer");
            f.setAccessible(true);
            android.view.ViewGroup tracks = (android.view.ViewGroup) f.get(popup);
            return (TextView) tracks.getChildAt(index).findViewById(ResourcesId.inst().getId("id", "jrtt_tv_title"));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
