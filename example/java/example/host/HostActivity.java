/*
 * The example host app's one screen: it starts the SDK and lets FeedActivity add the news screen
 * (all categories) into its stream container.
 */
package example.host;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.minusscreen.SsNewsApi;
import com.ss.android.sdk.minusscreen.feed.FeedActivity;

public class HostActivity extends FeedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SsNewsApi.init(getApplicationContext(), "example-key", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "example_host");
    }

    @Override
    protected FrameLayout getStreamLayoutFrameLayoutView() {
        return (FrameLayout) findViewById(ResourcesId.inst().getId("id", "example_stream"));
    }
}
