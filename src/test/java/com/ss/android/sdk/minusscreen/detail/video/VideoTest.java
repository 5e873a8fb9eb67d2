/*
 * Robolectric tests for video playback in four settings: the standalone MediaPlayerActivity, the
 * player inside the detail page, the statistics posted when a played video closes, and list play
 * in the feed ending on related videos. Each test registers a ShadowMediaPlayer MediaInfo for the
 * file URL the SDK is expected to play, so the shadow player can prepare it. The detail and feed
 * tests also call the fake surface's callbacks themselves. Controls are checked through view
 * visibility, the play icon's resource id, the requested orientation and the shadow player's
 * state. The activity's player is read by reflection with currentPlayer. The stub server answers
 * the video and log requests and records them for the asserts.
 */
package com.ss.android.sdk.minusscreen.detail.video;

import com.ss.android.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.common.activity.DestroyableActivity;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;
import com.ss.android.sdk.minusscreen.detail.ui.media.MediaPlayerActivity;
import com.ss.android.sdk.minusscreen.feed.ui.ArticleRecentFragment;
import com.ss.android.sdk.applog.AppLog;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VideoTest extends StandInTest {
    /**
     * The video id shared by all tests; the play and file URLs below are built from it.
     */
    private static final String VIDEO = "v0a1b2c3d401";
    private Application app;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
    }

    private static int id(String type, String name) {
        return ResourcesId.inst().getId(type, name);
    }

    /**
     * Reads the Robolectric shadow's state, which the tests compare with STARTED, PAUSED and
     * PREPARING.
     */
    private static ShadowMediaPlayer.State state(MediaPlayer player) {
        return shadowOf(player).getState();
    }

    @Test
    public void playerActivityResolvesTheUrlPlaysAndItsControlsFollow() throws Exception {
        String file = server.url() + "/video/file/" + VIDEO + ".mp4";
        // MediaInfo(125000, 0) gives the file a duration of 125000 ms and no preparation delay, so
        // prepare completes as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(125000, 0));
        // The intent names only the play URL. The activity must resolve it to the .mp4 file URL,
        // which the data-source assert checks.
        Intent intent = new Intent(app, MediaPlayerActivity.class)
                .putExtra("play_url", server.url() + "/video/play/" + VIDEO);
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        // The player is read right after setup, and that same object is polled below.
        MediaPlayer player = currentPlayer(activity);
        waitFor(() -> state(player) == ShadowMediaPlayer.State.STARTED);
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));
        assertEquals(DataSource.toDataSource(file), shadowOf(player).getDataSource());
        // The progress view is hidden once playback has started.
        assertEquals(View.GONE, activity.findViewById(id("id", "jrtt_player_progress")).getVisibility());

        // The play button toggles: from STARTED a click pauses, and a second click starts again.
        activity.findViewById(id("id", "jrtt_player_player_btn")).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(player));
        activity.findViewById(id("id", "jrtt_player_player_btn")).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player));

        SeekBar bar = activity.findViewById(id("id", "jrtt_player_half_seekbar"));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener is driven by hand as a drag would drive it: start tracking, a user change
        // to 60000, then stop.
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 60000, true);
        seek.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // Once the posted work runs, the position must reach at least the 60000 given to the bar.
        assertTrue(player.getCurrentPosition() >= 60000);

        // Full screen swaps the half layout for the full one and asks for landscape.
        activity.findViewById(id("id", "jrtt_player_full_btn")).performClick();
        assertEquals(View.GONE, activity.findViewById(id("id", "jrtt_player_half_layout")).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(id("id", "jrtt_player_full_layout")).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // leaving and coming back while the player still prepares: it starts once prepared
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(125000, -1));
        // The -1 delay replaces the file's entry, so the shadow never completes prepare on its
        // own. The second activity's player stays in PREPARING until the test invokes the prepared
        // listener.
        ActivityController<MediaPlayerActivity> again = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayer preparing = currentPlayer(again.get());
        waitFor(() -> state(preparing) == ShadowMediaPlayer.State.PREPARING);
        // ASSERT turns any call the player's current state doesn't allow into an AssertionError,
        // so pausing and resuming the activity must leave the preparing player alone.
        shadowOf(preparing).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        again.pause().resume();
        // Completing prepare after the pause and resume must still start playback.
        shadowOf(preparing).invokePreparedListener();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(preparing));
    }

    private static MediaPlayer currentPlayer(MediaPlayerActivity activity) throws Exception {
        // The field is declared on the activity's superclass, and getDeclaredField sees only the
        // fields a class itself declares, hence getSuperclass. If that field is renamed or moved,
        // this throws NoSuchFieldException.
        java.lang.reflect.Field f = activity.getClass().getSuperclass().getDeclaredField("mediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(activity);
    }

    private DetailActivity openDetail() {
        // The detail page is opened directly with group and item id 6000000001 and aggr_type 1.
        Intent intent = new Intent(app, DetailActivity.class).putExtra("group_id", 6000000001L)
                .putExtra("item_id", 6000000001L).putExtra("aggr_type", 1);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailPagePlaysTheFetchedUrlItsControlsFollowAndAFailedFetchOffersRetry() throws Exception {
        // The detail player's file URL carries ?definition=480p, so it needs its own MediaInfo
        // entry.
        String file = server.url() + "/video/file/" + VIDEO + ".mp4?definition=480p";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(125000, 0));
        DetailActivity activity = openDetail();
        ViewGroup container = activity.findViewById(id("id", "jrtt_video_container"));

        // The unknown id's URL fetch fails, which shows the retry view. The later call with VIDEO
        // must hide it again.
        activity.updateVideo("v-unknown", 0, 640, 360, 0, 1);
        View retry = container.findViewById(id("id", "jrtt_video_loading_retry"));
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // A second updateVideo with the known id replaces the failed one in the same container.
        activity.updateVideo(VIDEO, 0, 640, 360, 0, 2);
        assertEquals(View.VISIBLE, container.getVisibility());
        SurfaceView surface = container.findViewById(id("id", "jrtt_video"));
        // The player's bar shows once the fetched URL is its source.
        View bar = container.findViewById(id("id", "jrtt_video_bottom_layout"));
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        // Android creates the surface when the view shows; under Robolectric the test does.
        SurfaceHolder holder = surface.getHolder();
        // Each registered callback gets surfaceCreated; idling afterwards runs what those
        // callbacks post.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, retry.getVisibility());

        // pause and resume swap the play button's icon; a seek moves the played time
        ImageView play = container.findViewById(id("id", "jrtt_video_play"));
        // The icon shows the action a click would take: paused shows the play drawable, playing
        // shows the stop drawable.
        play.performClick();
        assertEquals(id("drawable", "jrtt_play_movebar_textpage"), shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(id("drawable", "jrtt_stop_movebar_textpage"), shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar seekBar = container.findViewById(id("id", "jrtt_video_seekbar"));
        SeekBar.OnSeekBarChangeListener seek = shadowOf(seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(seekBar);
        // Half the bar is half of the 125000 ms duration, 62500 ms, shown in whole seconds as 62 =
        // 01:02.
        seek.onProgressChanged(seekBar, seekBar.getMax() / 2, true);
        seek.onStopTrackingTouch(seekBar);
        // 200 ms of looper time lets the posted seek and the time label's update run.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("01:02", ((TextView) container.findViewById(id("id", "jrtt_video_time_play"))).getText().toString());
        // the screen going off pauses the video
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered as the main looper idles, before the icon is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(id("drawable", "jrtt_play_movebar_textpage"), shadowOf(play.getDrawable()).getCreatedFromResId());

        container.findViewById(id("id", "jrtt_video_full_screen")).performClick();
        // Full screen asks for landscape, and back from full screen asks for portrait again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void closingAPlayedVideoPostsItsStatistics() throws Exception {
        DetailActivity activity = openDetail();
        // Starting VIDEO makes the page request /video/urls/, which the test waits for before
        // closing.
        activity.updateVideo(VIDEO, 0, 640, 360, 0, 1);
        waitFor(() -> !server.received("/video/urls/").isEmpty());
        ShadowLooper.idleMainLooper();
        // Back on the detail page closes the player, which ends the statistics record.
        activity.onBackPressed();
        // AppLog is told of the pause by hand, and the test then waits for a posted log holding
        // the video's record.
        AppLog.onActivityPaused(activity);
        // The record is matched by its "v" field, which is the video id as a JSON string.
        String record = "\"v\":\"" + VIDEO + "\"";
        waitFor(() -> server.received("/log/app_log/v1/").stream().anyMatch(r -> r.text().contains(record)));
        String posted = server.received("/log/app_log/v1/").stream().map(StubServer.Request::text)
                .filter(t -> t.contains(record)).findFirst().orElse("");
        // The body doubles as the assert message, so a failure shows what was posted.
        assertTrue(posted, posted.contains("\"log_type\":\"video_playq\""));
    }

    @Test
    public void aListPlayVideoInTheFeedEndsOnItsRelatedVideosAndOneOpens() throws Exception {
        String file = server.url() + "/video/file/" + VIDEO + ".mp4?definition=480p";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new MediaInfo(125000, 0));
        // A host's feed activity (FeedActivity) is a DestroyableActivity.
        DestroyableActivity activity = Robolectric.buildActivity(DestroyableActivity.class).setup().get();
        // openFeed puts a feed fragment for the "video" category into the host activity. Its cells
        // come asynchronously, so the test waits for the first large image.
        ArticleRecentFragment fragment = openFeed(activity, null, "video");
        waitFor(() -> fragment.getView().findViewById(id("id", "jrtt_large_image")) != null);
        // The large image's parent is the cell that holds the inline player and the related-video
        // grid.
        ViewGroup cell = (ViewGroup) fragment.getView().findViewById(id("id", "jrtt_large_image")).getParent();

        ((View) cell.getParent()).performClick();
        SurfaceView surface = cell.findViewById(id("id", "jrtt_video"));
        // The player's bar shows once the fetched URL is its source.
        View bar = cell.findViewById(id("id", "jrtt_video_bottom_layout"));
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The video plays to its end a second at a time, so the related videos come while it plays.
        RelativeLayout grid = cell.findViewById(id("id", "jrtt_related_video_container"));
        // Each round sleeps 25 ms of real time, because idling moves only the looper clock, then
        // advances that clock one second. 200 rounds cover 200 s, more than the 125 s video, and
        // the loop stops early once the grid shows.
        for (int i = 0; i < 200 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // A final second of idling runs work still queued after the grid shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Three related videos are expected, and the first is titled Mountain rail ride.
        assertEquals(3, grid.getChildCount());
        View first = grid.getChildAt(0);
        assertEquals("Mountain rail ride", ((TextView) first.findViewById(id("id", "jrtt_rv_text"))).getText().toString());
        // Clicking a related video starts an activity whose data is that video's page URL.
        first.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://page.example/v/6100000002/", opened.getDataString());
    }
}
