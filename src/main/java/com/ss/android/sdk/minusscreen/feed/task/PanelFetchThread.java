/*
 * Fetches a feed panel's template HTML and/or its data JSON over GET and records the results
 * twice: on the Panel model (panel.templateCell) and as FeedItem extras saved through
 * ArticleStatsStore. run either fetches the template and then the data, or the data alone. It
 * sends message 10 on success or 11 on failure, with the FeedItem as obj. Both static fetch
 * methods change the given FeedItem's Panel in place, so callers see the new fields after they
 * return.
 */
package com.ss.android.sdk.minusscreen.feed.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.minusscreen.common.sort.ArticleStatsStore;
import com.ss.android.sdk.minusscreen.common.model.FeedItem;
import com.ss.android.sdk.minusscreen.common.model.feed.Panel;

import org.json.JSONObject;

public class PanelFetchThread extends ApiResponseUtils{
	private Context context;
	private FeedItem panel;
	private Handler handler;
    private boolean fetchHtmlFirst;

	public PanelFetchThread(Context context, FeedItem panel, Handler handler, boolean fetchHtmlFirst) {
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.panel = panel;
        this.fetchHtmlFirst = fetchHtmlFirst;
	}

	@Override
	public void run() {
		ArticleStatsStore statsStore = ArticleStatsStore.getInstance(context);
		boolean ret = false;

        if (fetchHtmlFirst) {
            // The && means data is fetched only when the template succeeded. The order matters: a
            // template success clears the stored data, which the data fetch then refills.
            ret = fetchPanelHtml(statsStore, panel) && fetchPanelData(statsStore, panel);
        } else {
            ret = fetchPanelData(statsStore, panel);
        }
		int what;
		if (ret) {
			what = 10;
		} else {
			what = 11;
		}

		if (handler != null) {
			Message msg = handler.obtainMessage(what, panel);
			handler.sendMessage(msg);
		}
	}

    /**
     * Succeeds only when the GET returns JSON that isApiSuccess accepts. That whole response
     * object, with the panel id and category added, becomes panelInfo.data. The store is updated
     * even on failure: dataFlag goes false and the timestamp is refreshed. The "data" extra then
     * keeps whatever panelInfo.data already held, because a failure does not clear it.
     */
    public static boolean fetchPanelData(ArticleStatsStore statsStore, FeedItem panel) {
        if (Logger.debug()) {
            Logger.d("PanelThread", "fetch panel data");
        }

        if (panel == null || !panel.isPanel()) {
            return false;
        }
        Panel panelInfo = panel.templateCell;
        if (panelInfo == null || !panelInfo.isValid()) {
            return false;
        }
        boolean ret = false;

        String url = panelInfo.dataUrl;
        try {
            String resp = NetworkUtils.executeGet(-1, url);
            if (!StringUtils.isEmpty(resp)) {
                JSONObject data = new JSONObject(resp);
                if (!isApiSuccess(data)) {
                    Logger.d("PanelThread", "get panel data error: " + data);
                } else {
                    // Adds the panel's identity to the stored JSON so the saved data carries its
                    // own id and category.
                    data.put("id", panelInfo.panelId);
                    data.put("category", panel.category);
                    ret = true;
                    panelInfo.data = data;
                }
            }
        } catch (Exception e) {
            Logger.e("PanelThread", "exception when get panel data : " + e.toString());
        }

        // Without a store, dataFlag and lastTimestamp on the model are not updated either, since
        // they are set only inside this block.
        if (statsStore != null) {
            try {
                panelInfo.dataFlag = ret;
                panelInfo.lastTimestamp = System.currentTimeMillis();
                FeedItem.putExtra(panel, "last_timestamp",
                        String.valueOf(panelInfo.lastTimestamp));
                FeedItem.putExtra(panel, "data_flag",
                        String.valueOf(panelInfo.dataFlag));
                FeedItem.putExtra(panel, "data", panelInfo.data != null ? panelInfo.data.toString() : "");
                // Errors while saving are swallowed, so the return value reflects only the network
                // result.
                statsStore.updateItem(panel);
            } catch (Exception e) {
            }
        }

        return ret;
    }

	/**
	 * Expects a success response whose "data" object holds template_html and template_md5; success
	 * means the HTML is non-empty. A missing "data" object makes getJSONObject throw, which is
	 * caught and yields false. templateHtml and templateMd5 are assigned even when the HTML turns
	 * out empty, though nothing is stored in that case.
	 */
	public static boolean fetchPanelHtml(ArticleStatsStore statsStore, FeedItem panel) {
        if (Logger.debug()) {
            Logger.d("PanelThread", "fetch panel html");
        }

        if (panel == null || !panel.isPanel()) {
            return false;
        }
        Panel panelInfo = panel.templateCell;
        if (panelInfo == null || !panelInfo.isValid()) {
            return false;
        }
        boolean ret = false;

        String url = panelInfo.templateUrl;
        try {
            String resp = NetworkUtils.executeGet(-1, url);
            if (!StringUtils.isEmpty(resp)) {
                JSONObject obj = new JSONObject(resp);
                if (!isApiSuccess(obj)) {
                    Logger.d("PanelThread", "get panel template html error: " + obj);
                } else {
                    JSONObject data = obj.getJSONObject("data");
                    if (data == null) {
                        return false;
                    }
                    panelInfo.templateHtml = data.optString("template_html");
                    panelInfo.templateMd5 = data.optString("template_md5");
                    ret = !StringUtils.isEmpty(panelInfo.templateHtml);
                }
            }
        } catch (Exception e) {
            Logger.e("PanelThread", "exception when get panel template html : " + e.toString());
        }

        // Only on success with a store: data, pinned and enabled are reset, and the item is saved
        // with the new HTML, empty data and data_flag "false". The template MD5 stays only on the
        // model and is not written to the extras.
        if (ret && statsStore != null) {
            panelInfo.data = null;
            panelInfo.pinned = false;
            panelInfo.enabled = false;
            FeedItem.putExtra(panel, "template_html",
                    panelInfo.templateHtml);
            FeedItem.putExtra(panel, "data", "");
            FeedItem.putExtra(panel, "data_flag", "false");
            statsStore.updateItem(panel);
        }

        return ret;
    }

}
