/*
 * Runs the example host under Robolectric (see README): starts the stand-in server, launches
 * HostActivity and prints the texts its screen shows once the feed has loaded.
 */
package example.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class ExampleRun {

    /**
     * Walks the view tree depth first and adds the trimmed text of each TextView that is shown and
     * not blank; isShown also requires every ancestor to be visible.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            // setup() takes the activity through create, start and resume, and visible() attaches
            // its window so that isShown can return true.
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
            List<String> shown = new ArrayList<>();
            // Polls at most 400 times (about 10 seconds of sleeps) and stops early once the stub
            // server has recorded a request on the stream path.
            for (int i = 0; i < 400 && server.received("/2/article/v27/stream/").isEmpty(); i++) {
                // Runs the main-thread tasks that are already posted; the sleep leaves background
                // workers time to progress.
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            // Gives about one more second so the response can reach the views; this also runs when
            // the first loop timed out.
            for (int i = 0; i < 40; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            collect(activity.getWindow().getDecorView(), shown);
            System.out.println("The example host's screen shows:");
            for (String text : shown) {
                System.out.println("  " + text);
            }
        } finally {
            // Stops the server even when the activity or the polling throws.
            server.stop();
        }
    }
}
