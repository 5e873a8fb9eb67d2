/*
 * Keeps one process-wide SDK object. Building it sets up categories, copies the bundled web assets
 * into app storage, starts the feed and detail sub-SDKs and prepares the day/night colour mapping.
 * initSdk builds the object either on the calling thread or in a background AsyncTask. Both paths
 * then call notifyInitComplete, so the host callback and the detail SDK learn that setup has
 * finished. The package-private static helpers hand feed, detail, share, login and night-mode
 * requests to FeedSdk, DetailSdk, MinusScreenAppData and NightModeManager. Some of them call
 * getInstance first, so they throw before init instead of running half set up.
 */
package com.ss.android.sdk.minusscreen;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.IResourceCallBack;
import com.ss.android.common.util.Logger;
import com.ss.android.sdk.applog.utils.BaseNetworkUtils;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.AccountTracker;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.INightChange;
import com.ss.android.sdk.article.base.app.LoginCallBack;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.utils.MarkerInterface;
import com.ss.android.sdk.minusscreen.app.MinusScreenAppData;
import com.ss.android.sdk.minusscreen.common.control.ArticleShareHelper;
import com.ss.android.sdk.minusscreen.common.control.ShareCallBack;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.data.CategoryManager;
import com.ss.android.sdk.minusscreen.common.data.DimenCache;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;
import com.ss.android.sdk.minusscreen.detail.DetailNavigatorImpl;
import com.ss.android.sdk.minusscreen.detail.DetailSdk;
import com.ss.android.sdk.minusscreen.detail.ISsNewsSdkCallback;
import com.ss.android.sdk.minusscreen.detail.article.FavoriteCallBack;
import com.ss.android.sdk.minusscreen.feed.FeedSdk;
import com.ss.android.sdk.minusscreen.feed.FeedSdkCallback;
import com.ss.android.sdk.minusscreen.feed.ISsFeedCallback;
import com.ss.android.sdk.minusscreen.feed.control.ArticleListQueryCallBack;
import com.ss.android.sdk.minusscreen.user.activity.MobileActivity;

import java.io.File;

public class MinusScreenSdk extends AbstractSdk{

	/**
	 * Null until the first construction succeeds. It is volatile so the double-checked locking in
	 * createInstance publishes a fully built object to other threads.
	 */
	protected static volatile MinusScreenSdk instance;
	/**
	 * Assigned once, inside the constructor, from CategoryManager.init using the host's category
	 * map and the multi-category flag.
	 */
	protected static CategoryManager categoryManager;
	private ISsNewsSdkCallback sdkCallback;
	private DetailSdk detailManager;
	private FeedSdkCallback feedListener;

	/**
	 * The most recent async init task. initSdk reads its status so that a second async init is not
	 * queued while one is still pending or running.
	 */
	protected static AsyncTask<Void, Void, Void> initTask = null;

	/**
	 * Does nothing before the first init. Once an instance exists, createInstance will not replace
	 * it, so the null callback passed down is never stored. Completion is reported to the callback
	 * captured at first creation.
	 */
	public static void initDefault(Context context) {
		if (instance == null) {
			return;
		}
		reInit(context, null);
	}

	/**
	 * Re-runs init synchronously with the client key saved by the base class. The constructor
	 * dereferences sdkCallback, so the very first creation needs a non-null callback.
	 */
	public static void reInit(Context context, ISsNewsSdkCallback sdkCallback) {
		if (context == null) {
			return;
		}
		Log.d("MinusScreenSdk", "re init");

		initSdk(context, getSavedClientKey(context), sdkCallback, false);
	}

	public static void initSdk(final Context context, final String clientKey, final ISsNewsSdkCallback sdkCallback, boolean asyncInit) {
		if (asyncInit) {
			final long startTime = System.currentTimeMillis();
			// A task that is PENDING or RUNNING blocks a new one. Once the task is FINISHED a new
			// task may start, but createInstance then keeps the existing instance.
			if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
				return;
			}
			long initStartTime = System.currentTimeMillis();
			if (Logger.isDebug()) {
				Logger.d("MinusScreenSdk", "init start costTime = " + (initStartTime - startTime) + "ms");
			}

			initTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					long bgInitStartTime = System.currentTimeMillis();
					if (Logger.isDebug()) {
						Logger.d("MinusScreenSdk", "doInBackground start costTime = " + (bgInitStartTime - startTime) + "ms");
					}

					// The constructor runs here, off the main thread, because it hashes and copies
					// asset files.
					createInstance(context, clientKey, sdkCallback);

					long bgInitEndTime = System.currentTimeMillis();
					if (Logger.isDebug()) {
						Logger.d("MinusScreenSdk", "doInBackground end costTime = " + (bgInitEndTime - startTime) + "ms");
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);

					long initDoneTime = System.currentTimeMillis();
					if (Logger.isDebug()) {
						Logger.d("MinusScreenSdk", "onPostExecute start costTime = " + (initDoneTime - startTime) + "ms");
					}

					// onPostExecute runs on the main thread, so the host's sdkInitComplete is
					// called there after the background build.
					getInstance().notifyInitComplete();

					long notifyDoneTime = System.currentTimeMillis();
					if (Logger.isDebug()) {
						Logger.d("MinusScreenSdk", "onPostExecute end costTime = " + (notifyDoneTime - startTime) + "ms");
					}
				}
			};
			AsyncTaskUtils.execute(initTask, new Void[0]);
		} else {
			// Synchronous path: construction and the completion callback both run on the caller's
			// thread before initSdk returns.
			createInstance(context, clientKey, sdkCallback);
			getInstance().notifyInitComplete();
		}
	}

	/**
	 * Double-checked locking. The second null check inside the lock stops two threads that both
	 * passed the first check from building two instances. Later calls with a different key or
	 * callback are ignored.
	 */
	private static void createInstance(final Context context, final String clientKey, final ISsNewsSdkCallback sdkCallback) {
		if (instance == null) {
			synchronized (MinusScreenSdk.class) {
				if (instance == null) {
					// The client key is passed on, and appName is left null.
					instance = new MinusScreenSdk(context, clientKey, null, sdkCallback);
				}
			}
		}
	}

	public static MinusScreenSdk getInstance() {
		if (instance == null) {
			// Callers such as createFeedFragment and queryArticleList call this only for the
			// exception, so that use before init fails fast.
			throw new IllegalArgumentException("MinusScreenSdk not init");
		}
		return instance;
	}

	/**
	 * Reports to the callback stored in the singleton, not to one passed to a later initSdk call.
	 * detailManager is checked because it is assigned last in the constructor.
	 */
	protected void notifyInitComplete() {
		getInstance().sdkCallback.sdkInitComplete();

		if (detailManager != null) {
			detailManager.notifyInitComplete();
		}
	}

	/**
	 * Order matters here. The host application is registered before copyAssets because copyAssets
	 * returns early when ActivityHelper reports no host application. Both sub-SDKs are initialized
	 * before the feed UI callback is added and before detailManager is read.
	 */
	protected MinusScreenSdk(Context context, String clientKey, String appName, ISsNewsSdkCallback sdkCallback) {
		super(context, clientKey, appName, sdkCallback.getResourceCallBack());
		long initMinusScreenSdkStartTime = System.currentTimeMillis();
		this.sdkCallback = sdkCallback;
		multiCategoryEnabled = sdkCallback.needMultiCategory();
		// With multiCategoryEnabled false and the null map that SsNewsApi's simple overloads pass,
		// this is still called, so CategoryManager.init must accept those inputs.
		categoryManager = CategoryManager.init(context, sdkCallback.getCategoryMap(), multiCategoryEnabled);
		ActivityHelper.setApplication(sdkCallback.getApplication());

		copyAssets(context);

		long copyAssetsEndTime = System.currentTimeMillis();
		if (Logger.isDebug()) {
			Logger.d("MinusScreenSdk", "MinusScreenSdk create copy assets costTime = " + (copyAssetsEndTime - initMinusScreenSdkStartTime) + "ms");
		}

		DimenCache.initDimens(context);

		// Feed events are deliberately dropped: the init, night-change and open-detail hooks are
		// empty. Only the host's resource callback is forwarded to the feed SDK.
		feedListener = new FeedSdkCallback() {
			@Override
			public IResourceCallBack getResourceCallback() {
				return sdkCallback.getResourceCallBack();
			}

			@Override
			public void sdkInitComplete() {

			}

			@Override
			public void notifyNightChange(boolean nightMode) {

			}

			@Override
			public void onOpenDetail(String extra, String gdLabel, String category, String listType, boolean hasForum) {
			}
		};
		// Preloading is turned off before FeedSdk.initSdk runs, and DetailSdk callbacks are turned
		// off before DetailSdk.initSdk, so each setting is in place when its SDK starts.
		FeedSdk.setPreloadEnabled(false);
		FeedSdk.initSdk(context, clientKey, feedListener, false);

		DetailSdk.setCallbacksEnabled(false);
		DetailSdk.initSdk(context, clientKey, sdkCallback, null, false);

		// In night mode the day-to-night map is built synchronously, so the first screens already
		// use night colours. In day mode the map is built in the background and applied on the
		// main thread, together with the night flag read from settings.
		boolean nightMode = MinusScreenAppData.getInstance().isNightMode();
		if (nightMode) {
			NightResourceIdMap.populateNightIdMap();
			NightModeManager.setColorMapping(NightResourceIdMap.getDayToNightIdMap());
		} else {
			AsyncTaskUtils.execute(new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					NightResourceIdMap.populateNightIdMap();
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					NightModeManager.setColorMapping(NightResourceIdMap.getDayToNightIdMap());
					NightModeManager.setNightMode(ArticleSettings.getSettings().isNightMode());
				}
			}, new Void[0]);
		}

		long initResDoneTime = System.currentTimeMillis();
		if (Logger.isDebug()) {
			Logger.d("MinusScreenSdk", "MinusScreenSdk create init Res costTime = " + (initResDoneTime - initMinusScreenSdkStartTime) + "ms");
		}

		AccountTracker.setSource("34");

		long initMinusScreenSdkEndTime = System.currentTimeMillis();
		if (Logger.isDebug()) {
			Logger.d("MinusScreenSdk", "sdkInitCompleteMinusScreenSdk create end costTime = " + (initMinusScreenSdkEndTime - initMinusScreenSdkStartTime) + "ms");
		}

		// Registered only after FeedSdk and DetailSdk are both initialized, so feed UI events can
		// be routed to detail pages.
		FeedSdk.getInstance5().addUiCallback(new DetailNavigatorImpl());

		// Set last. getLastDetailPageArticle and notifyInitComplete use it as a sign that
		// construction finished.
		detailManager = DetailSdk.getInstance();
		// Accounts start enabled; the host can turn them off afterwards through setAccountEnable.
		setAccountEnable(true);
	}

	/**
	 * Copies the "article" asset folder into files/ss_article and records that directory as the
	 * base URL prefix. The copy is repeated only when the directory is missing, or when its
	 * current MD5 differs from the hash saved in MinusScreenAppData. Any Throwable is caught and
	 * printed, so a failed copy does not abort SDK construction.
	 */
	private void copyAssets(final Context context) {
		if (context == null) {
			return;
		}
		if (!isActivityAvailable()) {
			return;
		}
		long copyAssetsStartTime = System.currentTimeMillis();

		try {
			File destDir = new File(context.getFilesDir(), "ss_article");
			String assetsDirName = "article";
			String destDirMd5 = FileHashUtils.md5Hex(destDir);

			long md5FileEndTime = System.currentTimeMillis();
			if (Logger.isDebug()) {
				Logger.d("MinusScreenSdk", "MinusScreenSdk copy assets md5Hex costTime = " + (md5FileEndTime - copyAssetsStartTime) + "ms");
			}

			String baseUrlPrefixMd5 = MinusScreenAppData.getInstance().getBaseUrlPrefixMd5();
			if (Logger.isDebug()) {
				Logger.d("MinusScreenSdk", "destDirMd5 = " + destDirMd5);
				Logger.d("MinusScreenSdk", "baseUrlPrefixMd5 = " + baseUrlPrefixMd5);
			}
			// copy again when the directory is missing or its content no longer matches the saved hash
			if (!destDir.exists() || destDirMd5 != null && !destDirMd5.equals(baseUrlPrefixMd5)) {
				FileUtils.copyAssetsDir(context, assetsDirName, destDir.getAbsolutePath(), ApiUrls.STATIC_RESOURCE_NAMES);

				long copyFileEndTime = System.currentTimeMillis();
				if (Logger.isDebug()) {
					Logger.d("MinusScreenSdk", "MinusScreenSdk copy assets copy costTime = " + (copyFileEndTime - copyAssetsStartTime) + "ms");
				}
				destDirMd5 = destDirMd5 != null ? destDirMd5 : FileHashUtils.md5Hex(destDir);
				MinusScreenAppData.getInstance().setBaseUrlPrefixMd5(destDirMd5);
			}
			// Runs whether or not a copy happened, so the prefix points at the directory on every
			// start that reaches this line.
			MinusScreenAppData.getInstance().setBaseUrlPrefix(destDir);

			long copyAssetsEndTime = System.currentTimeMillis();
			if (Logger.isDebug()) {
				Logger.d("MinusScreenSdk", "MinusScreenSdk copy assets end costTime = " + (copyAssetsEndTime - copyAssetsStartTime) + "ms");
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * A null or empty category list yields a MultiCategoryFragment; otherwise FeedSdk builds a
	 * single-feed fragment. SsNewsApi's casts rely on this split.
	 */
	static Fragment createFeedFragment(ISsFeedCallback callback, CategoryItem... categoryItems) {

		getInstance();
		if (categoryItems == null || categoryItems.length == 0) {
			return createMultiCategoryFragment(callback);
		}

		return FeedSdk.createFeedFragment(callback, categoryItems);
	}

	private static MultiCategoryFragment createMultiCategoryFragment(final ISsFeedCallback callback) {

		MultiCategoryFragment categoryFragment = new MultiCategoryFragment();
		categoryFragment.setSsFeedCallback(callback);

		return categoryFragment;
	}

	/**
	 * getInstance is called only so that a query before init throws instead of reaching FeedSdk.
	 */
	public static void queryArticleList(Context context, ArticleListQueryCallBack listener, int number) {

		getInstance();
		FeedSdk.fetchArticleList(context, listener, number);
	}

	@Override
	public int getAppId() {
		return AppData.getAppId();
	}

	@Override
	public String getLogTag() {
		return "open_news";
	}

	@Override
	public String getVersionName() {
		return AppData.getVersionName();
	}

	@Override
	public int getVersionCode() {
		return AppData.getVersionCode();
	}

	@Override
	protected ArticleSettings createConfig() {
		return new MinusScreenAppData(this);
	}

	/**
	 * Opens the mobile login screen for the fragment with request code 100. A null fragment is
	 * ignored.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {
		if (fragment == null) {
			return;
		}
		MobileActivity.startLogin(fragment, 100);
	}

	/**
	 * Same login start as onFragmentAttached, launched from an activity. A null activity is
	 * ignored.
	 */
	@Override
	public void onActivityAttached(Activity activity) {
		if (activity == null) {
			return;
		}
		MobileActivity.startLogin(activity, 100);
	}

	private static boolean isActivityAvailable() {
		return ActivityHelper.getHostApplication() != null;
	}

	static void openDetailPage(Context context, Article article) {

		DetailSdk.openArticle(context, article);
	}

	/**
	 * Throws if construction has not yet assigned detailManager. The article itself comes from
	 * DetailSdk's static state.
	 */
	Article getLastDetailPageArticle() {

		if (detailManager == null) {
			throw new IllegalArgumentException("please init Sdk first");
		}
		return DetailSdk.getCurrentArticle();
	}

	static void setShareCallBack(ShareCallBack shareCallBack) {
		ArticleShareHelper.setShareCallBack(shareCallBack);
	}

	static void setLoginCallBack(LoginCallBack loginCallBack) {
		DetailSdk.setLoginCallBack(loginCallBack);
	}

	static String appendSdkParams(String baseUrl) {
		return BaseNetworkUtils.buildUrl(new StringBuilder(baseUrl));
	}

	static void setNightMode(boolean nightMode) {
		MinusScreenAppData.getInstance().setNightMode(nightMode);
	}

	static boolean getNightMode() {

		return MinusScreenAppData.getInstance().isNightMode();
	}

	static void addNightChangeClient(INightChange iNightChange) {
		NightModeManager.addListener(iNightChange);
	}

	static void removeNightChangeClient(INightChange iNightChange) {
		NightModeManager.removeListener(iNightChange);
	}

	static void setShowAddrEditDialog(boolean showAddrEditDialog) {

		MinusScreenAppData.getInstance().setShowAddrEditDialog(showAddrEditDialog);
	}

	static void setDownloadCallback(MarkerInterface markerInterface) {

		ArticleSettings.setDownloadCallback(markerInterface);
	}

	static void setShowTitleBrand(boolean showTitleBrand) {

		MinusScreenAppData.getInstance().setShowTitleBrand(showTitleBrand);
	}

	static void setFontSizeChangeable(boolean changeable) {

		DetailSdk.setAccountEnabled(changeable);
	}

	static void setFavoriteCallBack(FavoriteCallBack callBack) {

		DetailSdk.setFavoriteCallBack(callBack);
	}

	/**
	 * Public and static so the host can change the account flag after init; the constructor has
	 * already set it to true.
	 */
	public static void setAccountEnable(boolean enable) {

		AppData.setAccountEnabled(enable);
	}
}
