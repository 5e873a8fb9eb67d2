/*
 * Exercises the article SDK's base services under Robolectric. It covers settings persisted across
 * instances, night-mode colour mapping and listeners, account state built from an account result,
 * item actions sent to the stub server, and avatar loading from it. setUp initialises ResourcesId
 * and AppConfig before each test, because ArticleSettings is built from AppConfig.getInstance()
 * and colours and ids are resolved by name. Tests put back what they change in shared state: night
 * mode is switched off again and the server property is restored.
 */
package com.ss.android.sdk.article.base;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.widget.ImageView;

import com.ss.android.common.util.AppConfig;
import com.ss.android.common.util.DownloadSettings;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.ItemAction;
import com.ss.android.sdk.article.base.account.task.AccountTask;
import com.ss.android.sdk.article.base.app.AvatarLoader;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.ItemActionHelper;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.NightResourceIdMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkBaseTest extends StandInTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResourcesId.init(app);
        AppConfig.init(app);
    }

    /**
     * Builds and initialises a new settings object on each call. A later call reads what an
     * earlier one stored, which is how persistence is checked.
     */
    private ArticleSettings newSettings() {
        ArticleSettings settings = new ArticleSettings(AppConfig.getInstance());
        settings.init(app);
        return settings;
    }

    @Test
    public void settingsAreReadBackByANewInstance() {
        ArticleSettings first = newSettings();
        // Values are written through one instance and read through a new one, so they must come
        // from storage and not from the first object's fields.
        first.setBrightness(40);
        first.setMobilePlayAllowed(true);
        first.setLoginMobile("13800000000");

        ArticleSettings second = newSettings();
        assertEquals(40, second.getBrightness());
        assertTrue(second.isMobilePlayAllowed());
        assertEquals("13800000000", second.getLastMobile());
    }

    @Test
    public void nightModeSwitchesColoursAndTellsListenersStillAdded() {
        NightResourceIdMap.populateNightIdMap();
        // resolveColor maps through the table installed here, so the table is populated and set
        // first.
        NightModeManager.setColorMapping(NightResourceIdMap.getDayToNightIdMap());
        int day = ResourcesId.inst().getId("color", "jrtt_ssxinzi1");
        int night = ResourcesId.inst().getId("color", "jrtt_ssxinzi1_night");
        // With night false the day id comes back unchanged; with true it maps to the id named with
        // the _night suffix.
        assertEquals(day, NightModeManager.resolveColor(day, false));
        assertEquals(night, NightModeManager.resolveColor(day, true));

        final List<String> heard = new ArrayList<>();
        INightChange kept = isNight -> heard.add("kept " + isNight);
        INightChange removed = isNight -> heard.add("removed " + isNight);
        NightModeManager.addListener(kept);
        NightModeManager.addListener(removed);
        // The removed listener comes off before the switch, so only kept may hear it. kept is
        // removed afterwards, which leaves the listener list as it was.
        NightModeManager.removeListener(removed);
        ArticleSettings settings = newSettings();
        // Switching night mode on a fresh settings object notifies NightModeManager's listeners,
        // as the heard list shows.
        settings.setNightMode(true);
        NightModeManager.removeListener(kept);

        assertTrue(settings.isNightMode());
        assertEquals(1, heard.size());
        assertEquals("kept true", heard.get(0));
        // A new object reads night mode back as on. The next line switches it off so later tests
        // start in day mode.
        assertTrue("kept for the next start", newSettings().isNightMode());
        newSettings().setNightMode(false);
    }

    @Test
    public void accountStateFollowsTheAccountResultAndTellsListeners() throws Exception {
        // init installs the shared SpipeData with fresh settings, and getInstance then returns it.
        SpipeData.init(app, newSettings());
        SpipeData account = SpipeData.getInstance();
        final List<Boolean> heard = new ArrayList<>();
        account.addLoginListener((success, errorCode) -> heard.add(success));

        // handleAccountResult is fed a hand-built message, so no account request is made. Its what
        // field and the parsed AccountResult in obj are what the handler reads.
        Message message = Message.obtain();
        message.what = 1001;
        // The JSON gives user_id 55, name ann and one mobile connection. These become getUserId,
        // getUserName and isPlatformLoggedIn("mobile") below.
        message.obj = AccountTask.AccountResult.fromJson(new JSONObject(
                "{\"user_id\":55,\"name\":\"ann\",\"screen_name\":\"Ann\",\"connects\":[{\"platform\":\"mobile\","
                        + "\"platform_uid\":\"13800000000\",\"platform_screen_name\":\"Ann\"}]}"));
        account.handleAccountResult(message);

        assertTrue(account.isLoggedIn());
        assertEquals(55, account.getUserId());
        assertEquals("ann", account.getUserName());
        assertTrue(account.isPlatformLoggedIn("mobile"));
        // The listener may be called more than once, so the last call is the one that must report
        // success.
        assertFalse(heard.isEmpty());
        assertTrue(heard.get(heard.size() - 1));
    }

    @Test
    public void itemActionReachesTheStandInAndAFailedOneIsNotTakenOff() throws Exception {
        final List<ItemAction> removed = new ArrayList<>();
        // Records each call to onItemRemoved, which the test takes as the sign that an action was
        // sent. A failed send must not call it.
        ArticleSettings settings = new ArticleSettings(AppConfig.getInstance()) {
            @Override
            public void onItemRemoved(ItemAction action) {
                removed.add(action);
            }
        };
        settings.init(app);
        ItemActionHelper helper = new ItemActionHelper(app, settings);
        // The record holds posts from earlier tests too, so the count is taken before and compared
        // after.
        int before = server.received("/user_data/batch_action/").size();
        // Only the action name and the id 6000000001 are checked in the JSON the server receives.
        ItemAction digg = new ItemAction("digg", 6000000001L, 1, System.currentTimeMillis(), null);
        helper.onItemAction(digg, null);
        // The send runs off the main thread. waitFor idles the looper until onItemRemoved has run
        // or about five seconds pass.
        waitFor(() -> !removed.isEmpty());
        assertEquals(1, removed.size());
        List<StubServer.Request> posts = server.received("/user_data/batch_action/");
        assertEquals(before + 1, posts.size());
        JSONObject sent = posts.get(posts.size() - 1).json().getJSONArray("actions").getJSONObject(0);
        assertEquals("digg", sent.getString("action"));
        assertEquals(6000000001L, sent.getLong("id"));

        // Points ssnews.server elsewhere so that the bury send fails. The finally block restores
        // it so later tests reach the stub server again.
        String saved = System.getProperty("ssnews.server");
        System.setProperty("ssnews.server", "http://127.0.0.1:9");
        try {
            helper.onItemAction(new ItemAction("bury", 6000000001L, 2, System.currentTimeMillis(), null), null);
            // No callback signals the failure, so the test sleeps and then idles the main looper
            // once to let any removal callback run before counting.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
        } finally {
            System.setProperty("ssnews.server", saved);
        }
        assertEquals("a failed send is not taken off the pending actions", 1, removed.size());
    }

    @Test
    public void avatarLoaderFetchesAnImageFromTheStandInAndShowsIt() throws Exception {
        AvatarLoader loader = new AvatarLoader(0, new DownloadSettings(), new BaseImageManager(app), 32, false, 0, false);
        ImageView view = new ImageView(app);
        // The server records the path /images/blue.png, which the last assertion checks.
        loader.loadAvatar(view, "http://img.example/images/blue.png");
        // The image arrives asynchronously. The drawable becomes a BitmapDrawable once the image
        // is decoded and set.
        waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
        assertFalse(server.received("/images/blue.png").isEmpty());
    }
}
