/*
 * Activity that shows a list of articles fetched through FeedSdk, with a refresh button, a
 * progress indicator, error text and a short-lived offline notice. init wires the views, creates
 * the adapter over a list the activity owns, and starts the first load. loadArticles shows
 * progress until FeedSdk calls onArticleListReceived. On success, updateArticles replaces the
 * list, restores the button and picks the error text. Long presses on the title icon or on list
 * rows are passed to the root view's parent.
 */
package com.ss.android.sdk.minusscreen.feed.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.activity.SSActivity;
import com.ss.android.sdk.article.base.app.RelativeTimeFormatter;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.detail.DetailSdk;
import com.ss.android.sdk.minusscreen.feed.FeedSdk;
import com.ss.android.sdk.minusscreen.feed.control.ArticleListQueryCallBack;

import java.util.ArrayList;
import java.util.List;

public class WidgetActivity extends SSActivity implements ArticleListQueryCallBack {
	private View rootView;
    private View titleIcon;
    private View refreshButton;
    private View progressView;
	private TextView errorInfoView;
    private TextView notifyView;
    private ListView listView;
	private List<Article> articles;
	private ArticleAdapter adapter;

    /**
     * Posted on notifyView to hide the notice 2000 ms after showNotify.
     */
    private Runnable hideNotifyTask = new Runnable() {
        @Override
        public void run() {
            hideNotify();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts, ids, strings and drawables are all looked up by name through ResourcesId at run
		// time rather than through generated constants.
		setContentView(ResourcesId.inst()
				.getId("layout", "jrtt_article_widget"));

		init(findViewById(ResourcesId.inst().getId("id", "jrtt_root")));
	}

	/**
	 * The root must contain every id looked up here; a missing view makes the following setter
	 * calls throw. The method also starts the first load.
	 */
	public void init(View root) {
		this.rootView = root;
        titleIcon = root.findViewById(ResourcesId.inst().getId("id", "jrtt_title_icon"));
        titleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        titleIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return triggerParentLongClick();
            }
        });
        refreshButton = root.findViewById(ResourcesId.inst().getId("id", "jrtt_refresh"));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadArticles(true);
			}
		});
		progressView = root.findViewById(ResourcesId.inst().getId("id", "jrtt_progress"));
		errorInfoView = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_error_info"));
        notifyView = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_notify_view"));
		listView = (ListView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_listview"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				WidgetActivity.this.onItemClick(parent, view, position, id);
			}
		});
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return triggerParentLongClick();
            }
        });
		// This list is shared with the adapter. updateArticles changes it in place and then
		// notifies, so the field must not be replaced with a new list.
		articles = new ArrayList<Article>();
		adapter = new ArticleAdapter(this, articles);
		listView.setAdapter(adapter);
		loadArticles(false);
	}

	/**
	 * Opens the tapped article's detail page.
	 */
	void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The article comes from the adapter by position, because getItemId always returns 0.
		DetailSdk.openArticle(this, (Article) parent.getItemAtPosition(position));
	}

    /**
     * Hands a long press to the parent view and returns its result, or false when the parent is
     * not a View.
     */
    boolean triggerParentLongClick() {
        final ViewParent parent = rootView.getParent();
        if (parent instanceof View) {
            return ((View)parent).performLongClick();
        } else {
            return false;
        }
    }

	private void loadArticles(boolean refresh) {
		FeedSdk.fetchArticleList(this, this, 10);
        refreshButton.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
        errorInfoView.setVisibility(View.INVISIBLE);
	}

    void showNotify() {
        if (notifyView == null) {
            return;
        }
        notifyView.setVisibility(View.VISIBLE);
        // Removing the pending task first restarts the 2000 ms timer, so repeated calls extend the
        // notice instead of stacking hides.
        notifyView.removeCallbacks(hideNotifyTask);
        notifyView.postDelayed(hideNotifyTask, 2000);
    }

    void hideNotify() {
        if (notifyView != null) {
            notifyView.setVisibility(View.GONE);
            notifyView.removeCallbacks(hideNotifyTask);
        }
    }
	private void updateArticles(List<Article> articles, long lastRequestTime) {
		// A null or empty result keeps the previous rows. Example: 8 rows are shown and an empty
		// list arrives; the 8 rows stay and no error text appears.
		boolean ok = articles != null && !articles.isEmpty();

		if (ok) {
			this.articles.clear();
			this.articles.addAll(articles);
		}
        adapter.notifyDataSetChanged();

		refreshButton.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.INVISIBLE);

        boolean hasNetwork = NetworkUtils.isNetworkAvailable(this);
		// Error text appears only when there is nothing to show, and the wording depends on
		// whether a network is available.
		if (this.articles.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            if (!hasNetwork) {
                errorInfoView.setText(ResourcesId.inst().getId("string",
						"jrtt_widget_error_info_no_network"));
            } else {
				errorInfoView.setText(ResourcesId.inst().getId("string",
						"jrtt_widget_error_info"));
			}
            errorInfoView.setVisibility(View.VISIBLE);
		} else {
            listView.setVisibility(View.VISIBLE);
			errorInfoView.setVisibility(View.INVISIBLE);
		}

        // Offline, the notice is shown again for 2000 ms after every update.
        hideNotify();
        if (!hasNetwork) {
            showNotify();
        }

	}

    /**
     * Only successful results are applied. All others are ignored.
     */
    public void onArticleListReceived(boolean success, List<Article> articles) {
        if (success) {
            updateArticles(articles, System.currentTimeMillis());
        }
    }

    /**
     * Binds Article rows to recycled row views. It holds the activity's list by reference, so
     * changes made there show after notifyDataSetChanged.
     */
    public static class ArticleAdapter extends BaseAdapter {
        private Context context;
        private List<Article> articles;
        private RelativeTimeFormatter timeFormatter;
        private String commentFormat;

        public ArticleAdapter(Context context, List<Article> articles) {
            this.context = context;
            this.articles = articles;
            timeFormatter = new RelativeTimeFormatter(context);
            commentFormat = this.context.getString(ResourcesId.inst().getId("string", "jrtt_widget_comment_fmt"));
        }

        @Override
        public int getCount() {
            return articles != null ? articles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return articles != null ? articles.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view exists; its child views are cached
            // in a ViewHolder stored as the tag.
            if (convertView == null) {
                holder = new ViewHolder();

                LayoutInflater layoutInflater = LayoutInflater.from(context);
                convertView = layoutInflater.inflate(ResourcesId.inst().getId("layout", "jrtt_article_appwidget_row"),
                        parent, false);
                holder.titleView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_item_title"));
                holder.sourceView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_item_source"));
                holder.mediaMarkView = (ImageView)convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_media_mark"));
                holder.commentCountView = (TextView)convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_comment_count"));
                holder.publishTimeView = (TextView)convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_publish_time"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Article article = articles.get(position);
            holder.titleView.setText(article.mTitle);
            holder.sourceView.setText(article.mSource);
            holder.commentCountView.setText(String.format(commentFormat, article.mCommentCount));
            // mBehotTime is multiplied by 1000 before formatting, so it is treated as seconds. For
            // example, 1,500,000,000 becomes 1,500,000,000,000 ms.
            holder.publishTimeView.setText(timeFormatter.formatRelativeTime(article.mBehotTime * 1000L));
            // Later checks override earlier ones, so video beats several images, which beats a
            // single image. An article with an image, 3 image infos and a video shows the video
            // mark; with none of these the mark is hidden.
            int markResId = 0;
            if (article.mHasImage) {
                markResId = ResourcesId.inst().getId("drawable", "jrtt_ic_mark_pic");
            }
            if (article.mImageInfoList != null && article.mImageInfoList.size() > 1) {
                markResId = ResourcesId.inst().getId("drawable", "jrtt_ic_mark_pic_many");
            }
            if (article.mHasVideo) {
                markResId = ResourcesId.inst().getId("drawable", "jrtt_ic_mark_video");
            }
            if (markResId > 0) {
                holder.mediaMarkView.setImageResource(markResId);
                holder.mediaMarkView.setVisibility(View.VISIBLE);
            } else {
                holder.mediaMarkView.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            TextView titleView;
            TextView sourceView;
            android.widget.ImageView mediaMarkView;
            TextView commentCountView;
            TextView publishTimeView;
        }
    }

}
