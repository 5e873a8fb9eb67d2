/*
 * Sets up the minus-screen detail SDK as one shared instance. init reads the saved client key and
 * assets path, and initSdk then builds the instance synchronously or on an AsyncTask. The
 * constructor sets the platform name, the article opener and the host application, copies bundled
 * web assets into private storage when their hash changed, and loads the day-to-night color
 * mapping. notifyInitComplete then runs and removes the queued init callbacks. openArticle opens
 * right away once the instance exists; otherwise it queues a callback that opens after init,
 * showing a progress dialog for Activity contexts.
 */
package com.ss.android.sdk.minusscreen.detail;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.FileHashUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.AbstractSdk;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.AccountTracker;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.activity.ActivityHelper;
import com.ss.android.sdk.article.base.app.LoginCallBack;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.ISsNewsSdkInitCallback;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.common.model.Article;
import com.ss.android.sdk.minusscreen.common.ui.ArticleOpener;
import com.ss.android.sdk.minusscreen.detail.article.FavoriteCallBack;
import com.ss.android.sdk.minusscreen.detail.helper.DetailActionHelper;
import com.ss.android.sdk.minusscreen.detail.ui.DetailActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * 负一屏详情页SDK
 */
public class DetailSdk extends AbstractSdk {
	
	/**
	 * Volatile so the double-checked locking in createInstance sees a fully built instance.
	 */
	private static volatile DetailSdk instance;


    /**
     * Kept so a second async initSdk call made while this task is still running is ignored.
     */
    private static AsyncTask<Void, Void, Void> initTask;
    /**
     * 构造时是否注册初始化回调并加载白天黑夜映射，默认为true。
     */
    private static boolean callbacksEnabled = true;
    /**
     * Callbacks are removed after they fire in notifyInitComplete, so each one runs at most once.
     */
    private static CallbackList<ISsNewsSdkInitCallback> initCallbacks = new CallbackList<ISsNewsSdkInitCallback>();;
	
	protected String sdkTag = "MinusScreenSdk";
	
	/**
	 * The constructor trims this at "/article"; copyAssets defaults it to "article" when it is
	 * empty and copies assets from it.
	 */
	private String baseUrl;
	
	/**
	 * 异步注册白天黑夜资源映射
	 */
	AsyncTask<Void, Void, Void> copyAssetsTask = new AsyncTask<Void, Void, Void>(){

		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread; only the mapping calls in onPostExecute run on the main
			// thread.
			NightModeResourceMap.registerNightModeIds();
			return null;
		}
		
        protected void onPostExecute(Void rs) {
            super.onPostExecute(rs);
            // 设置白天黑夜map
            NightModeManager.setColorMapping(NightModeResourceMap.getDayToNightIds());
            // Applied after the registered day-to-night ids, in this order.
            NightModeManager.setColorMapping(ArticleSettings.getInstance().getColorMapping());
        };
		
	};
	/**
     * 初始化SSNewsSdk
     * 
     * @param context
     *            上下文
     * @param initCallback
     *            初始化回调
     * */
    public static void init(final Context context,
            final ISsNewsSdkCallback initCallback){
    	
    	// A null context returns before any callback is queued or notified.
    	if(context == null){
    		return;
    	}
    	
    	String platName = getSavedClientKey(context);
    	String baseUrlPrefix = loadAssetsPath(context);
    	// Always synchronous. On first use no assets path has been saved, so baseUrlPrefix is
    	// null.
    	initSdk(context, platName, initCallback, baseUrlPrefix, false);
    }
    
	/**
	 * Only createInstance calls this, passing null for platform. When initSdk is async it runs on
	 * the AsyncTask worker thread.
	 */
	private DetailSdk(Context context, String platform, String platName,final ISsNewsSdkCallback callback,String baseUrlPrefix) {
		// reinit passes no callback: the resource ids then come from the package alone.
		super(context, platName, platform, callback == null ? null : callback.getResourceCallBack());
		
		String platformName = 
				context.getResources().getString(ResourcesId.inst().getId("string", "jrtt_account_plat_name"));
		// The name read from the resource also becomes the login source on the next line.
		PlatformInfo.setThirdPartyName(platformName);
		
		DetailActionHelper.setLoginSource(platformName);
		
		AppData.getInstance().setArticleOpener(new DetailNavigatorImpl());
		
		this.baseUrl = baseUrlPrefix;
		
		// Must come before copyAssets, which returns early while ActivityHelper has no
		// application. Without a callback, the application is the context's own.
		ActivityHelper.setApplication(callback == null ? (Application) context.getApplicationContext() : callback.getApplication());
		
		// 拷贝资源文件， copyAssets中已经判断md5，条件不满足不会拷贝
		copyAssets(context);
		
		if (callbacksEnabled) {
            // The callback may be null, as from reinit; notifyInitComplete skips such entries
            // through its instanceof check.
            initCallbacks.add(callback);
            
            // When the data is already loaded, the mapping is built here on the calling thread;
            // otherwise copyAssetsTask builds it in the background.
            if (AppData.getInstance().isLoaded()) {
                NightModeResourceMap.registerNightModeIds();
                NightModeManager.setColorMapping(NightModeResourceMap.getDayToNightIds());
            } else {
                AsyncTaskUtils.execute(copyAssetsTask, new Void[0]);
            }
        }
		
		// This runs after copyAssets, so the copy used the untrimmed prefix. Example:
		// "web/article/v2" is kept here as "web".
		if(baseUrl!=null && baseUrl.contains("/article")){
			baseUrl = baseUrl.split("/article")[0];
		}	
		AccountTracker.track("13");
		
		setNavigator(new DetailNavigatorImpl());
		
		// The untrimmed prefix is saved, so the next init call passes the same value to the
		// constructor.
		if(!TextUtils.isEmpty(baseUrlPrefix)){
			saveAssetsPath(context,baseUrlPrefix);
		}
	
	}
	
	
	public static void saveAssetsPath(Context context,String baseUrlPrefix){
		if(context == null || TextUtils.isEmpty(baseUrlPrefix)){
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("assets_path", baseUrlPrefix);
		// commit writes synchronously on the calling thread.
		edit.commit();
	}
	
	public static String loadAssetsPath(Context context){
		if(context == null){
			return null;
		}
		SharedPreferences prefs = context.getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		String baseUrlPrefix = null;
		// Returns null when the key was never saved and the stored string when it was.
		if(prefs.contains("assets_path")){
			baseUrlPrefix = prefs.getString("assets_path","");
		}	
		return baseUrlPrefix;
	}
	
	/**
     * 添加初始化回调
     * 
     * @param callback
     *            初始化回调
     */
    public static void addInitCallback(ISsNewsSdkInitCallback callback) {
        // A callback added after notifyInitComplete has run waits for that method's next call.
        initCallbacks.add(callback);
    }
	
	/**
     * 获取SDK实例
     * 
     * @return
     */
    public static DetailSdk getInstance() {
        if (instance != null) {
            return instance;
        } else {
            // Thrown until createInstance has run, so getInstance must not be called earlier.
            throw new IllegalArgumentException(
                    "please call init(String platName); to init Sdk first");
        }
    }
    
    /**
     * 初始化sdk
     * @param context
     * @param platName
     * @param callback
     */
    public static void initSdk(final Context context 
    		, final String platName 
    		, final ISsNewsSdkCallback callback
    		, final String baseUrlPrefix
    		, final boolean async)
    {
        if (async) {
        	final long startTime = System.currentTimeMillis();
        	// In this case the callback passed to this call is never registered.
        	if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
                // 正在初始化，不做重复初始化
                return;
            }
        	
        	long initStart = System.currentTimeMillis();;
        	if(Logger.isDebug()){
        		Logger.log("MinusScreenSdk"
	    				, "init start costTime = "+(initStart - startTime)+"ms");
        	}
        	initTask = new AsyncTask<Void, Void, Void>() {
        		
                protected Void doInBackground(Void... ignore) {
                	long backgroundStart = System.currentTimeMillis();
                	if(Logger.isDebug()){
                		Logger.log("MinusScreenSdk"
                				, "doInBackground start costTime = "+(backgroundStart - startTime)+"ms");
                	}
                	// Builds the instance on the worker thread, so the constructor's work stays
                	// off the main thread.
                	createInstance(context,platName,callback,baseUrlPrefix);
                	long backgroundEnd = System.currentTimeMillis();
                	if(Logger.isDebug()){
                		Logger.log("MinusScreenSdk"
                				, "doInBackground end costTime = "+(backgroundEnd - startTime)+"ms");
                	}
                    return null; 
                }
                
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    
                    long onPostStart = System.currentTimeMillis();
                	if(Logger.isDebug()){
                		Logger.log("MinusScreenSdk"
                				, "onPostExecute start costTime = "+(onPostStart - startTime)+"ms");
                	}
                    // onPostExecute runs on the main thread, so the init callbacks run there on
                    // the async path.
                    getInstance().notifyInitComplete();
                    
                    long onPostEnd = System.currentTimeMillis();
                	if(Logger.isDebug()){
                		Logger.log("MinusScreenSdk"
                				, "onPostExecute end costTime = "+(onPostEnd - startTime)+"ms");
                	}
                }
            };
            AsyncTaskUtils.execute(initTask, new Void[0]);
        } else {
        	// Both steps run on the caller's thread. notifyInitComplete runs even when the
        	// instance already existed, so a repeated call fires any callbacks still pending.
        	createInstance(context,platName,callback,baseUrlPrefix);
        	getInstance().notifyInitComplete();
        }   		
    }
    
    /**
     * 初始化
     * @param context 上下文
     * @param platName 信任渠道名称
     * @param callback 初始化完成回调
     */
    public static void createInstance(final Context context 
    		, final String platName 
    		, final ISsNewsSdkCallback callback
    		, final String baseUrlPrefix){
    	// Double-checked locking: once an instance exists, later calls with different arguments
    	// change nothing.
    	if (instance == null) {
            synchronized (DetailSdk.class) {
                if (instance == null) {
                    instance = new DetailSdk(context, null, platName, callback,baseUrlPrefix);
                }
            }
        }
    }
    
    /**
     * 获取当前正在展示的文章，可能是新闻文章，也可能是Essay或者其他Item类型
     * @return 正在展示的文章
     */
    public static Article getCurrentArticle(){
        return DetailActivity.getCurrentArticle();
    }
    
    /**
     * 设置登陆所需回调
     * @param callBack
     */
    public static void setLoginCallBack(LoginCallBack callBack) {
    	DetailActionHelper.setLoginCallBack(callBack);
    }

	/**
	 * 打开详情页
	 * @param context
	 * @param article
	 */
	public static void openArticle(final Context context , final Article article){
		
		if(context == null || article == null) {
			return;
		}
		
		contextRef = new WeakReference<Context>(context);
		
		// Checks whether the instance exists, not sdkInitialized. On the async path the instance
		// is set before the callbacks fire, so the article may open directly here.
		if(isCreated()){
		    openArticleByUrl(context, article);
		} else {		    
		    ProgressDialog progressDialog = null;
	        // Only an Activity context gets the progress dialog; other contexts wait for init
	        // without one.
	        if (context instanceof Activity) { // show init progress
	            progressDialog = AppUtil
	                    .createProgressDialog(context, isDebugMode);
	            progressDialog.setMessage(context.getText(ResourcesId
	                    .inst().getId("string", "jrtt_sdk_init_ing")));
	            progressDialog.show();
	        }
	        
            final ProgressDialog finalDialog = progressDialog;
	        // The callback holds context and article strongly until init completes and removes it.
	        addInitCallback(new ISsNewsSdkInitCallback() {
                
                @Override
                public void sdkInitComplete() {
                    // open after init complete
                    if (finalDialog != null) {
                        finalDialog.dismiss();
                    }
                    openArticleByUrl(context, article);
                }
            });
		}
		
	}
	
	/**
	 * 通过url打开
	 * @param context
	 * @param article
	 */
    public static void openArticleByUrl(Context context, Article article) {
        if (context == null || article == null) {
            return;
        }
        
        try {
            String url = null;
            if (!TextUtils.isEmpty(article.mOpenUrl)) {
                url = article.mOpenUrl;
            } else {
                url = String.format("sslocal://detail?item_id=%s&groupid=%s&gd_label=click_minus_screen&aggr_type=%s",
                        String.valueOf(article.mItemId), String.valueOf(article.mGroupId), String.valueOf(article.mAggrType));
            }
            
            // Any Throwable is caught and dropped, so a failed open gives the caller no error.
            AppUtil.startActivityForUrl(context, url);
        } catch(Throwable e) {
        }
    }
	
    @Override
    public int getAppId() {
        return AppData.getAppId();
    }

    @Override
    public String getLogTag() {
        return sdkTag;
    }

    @Override
    public String getVersionName() {
        return AppData.getVersionName();
    }

    @Override
    public int getVersionCode() {
        return AppData.getVersionCode();
    }
    
    public static boolean isAccountReady() {
        // True once the constructor has set the host application; copyAssets relies on this.
        return (ActivityHelper.getHostApplication() != null);
    }
	
	public static boolean isCreated(){
	    return (instance != null);
	}

    /**
     * 设置构造时是否注册初始化回调并加载白天黑夜映射。
     * @param enable
     */
    public static void setCallbacksEnabled(boolean enable) {
        callbacksEnabled = enable;
    }
    
    public static void setFavoriteCallBack(FavoriteCallBack favoriteCallBack) {
    	DetailActionHelper.setFavoriteCallBack(favoriteCallBack);
    }
	
    /**
     * 拷贝资源文件到本地内存
     * @param context
     */
    protected void copyAssets(Context context) {
    	if(context == null){
    		return;
    	}
    	
        // With no host application set, nothing is copied and no base prefix is recorded.
        if (!isAccountReady()) {
            return;
        }

        //打点，统计时间
    	long copyStart = System.currentTimeMillis();
        try {
        	File baseUrlPrefix = new File(context.getFilesDir(), "ss_article");
			if (TextUtils.isEmpty(baseUrl)) {
				baseUrl = "article";
			}
			// Hash of the destination directory, compared with the one stored from an earlier run.
			String md5Hex = FileHashUtils.md5Hex(baseUrlPrefix);
			long copyCalculateMd5end = System.currentTimeMillis();
        	if(Logger.isDebug()){
        		Logger.log("MinusScreenSdk"
                		, "MinusScreenSdk copy assets md5Hex costTime = "+(copyCalculateMd5end - copyStart)+"ms");
        	}
			
			String baseUrlPrefixMd5 = AppData.getInstance().getBaseUrlPrefixMd5();
			if (Logger.isDebug()) {
				Logger.log("MinusScreenSdk", "destDirMd5 = " + md5Hex);
				Logger.log("MinusScreenSdk", "baseUrlPrefixMd5 = " + baseUrlPrefixMd5);
			}
			// Copies when the directory is missing or its hash differs from the stored one. An
			// existing directory with a null hash is not copied.
			if (!baseUrlPrefix.exists() || (md5Hex != null && !md5Hex.equals(baseUrlPrefixMd5))) 
			{

				FileUtils.copyAssetsDir(context, baseUrl, baseUrlPrefix.getAbsolutePath(),
						ApiUrls.STATIC_RESOURCE_NAMES);
				long copyEnd = System.currentTimeMillis();
	        	if(Logger.isDebug()){
	        		Logger.log("MinusScreenSdk"
	                		, "MinusScreenSdk copy assets copy costTime = "+(copyEnd - copyStart)+"ms");
	        	}
				
				// When the hash was null before copying, it is computed again so a value is
				// stored.
				if (md5Hex == null) {
					md5Hex = FileHashUtils.md5Hex(baseUrlPrefix);
				}
				AppData.getInstance().setBaseUrlPrefixMd5(md5Hex);
			}
			// Recorded whether or not a copy happened.
			AppData.getInstance().setBaseUrlPrefix(baseUrlPrefix);
			
			long copyEnd = System.currentTimeMillis();
        	if(Logger.isDebug()){
        		Logger.log("MinusScreenSdk"
                		, "MinusScreenSdk copy assets end costTime = "+(copyEnd - copyStart)+"ms");
        	}
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
    
	/**
	 * 重新初始化SDK
	 * 
	 * @param context
	 */
	public static void reinit(Context context) {
		Log.d("DetailSdk", "re init");
		// With no callback, getResourceCallBack and getApplication are not called. If the instance
		// already exists, this only fires any pending init callbacks.
		DetailSdk.init(context, null);
	}
	
	public static void setAccountEnabled(boolean flag) {
	    AppData.getInstance().setAccountEnabled(flag);
	}
	
	/**
	 * 是否为lephone渠道
	 */
	  public static boolean isLephone() {
	        // Calls getInstance, so it throws when the SDK has not been created.
	        return "lephone".equalsIgnoreCase(DetailSdk.getInstance().getClientKey());
	    }
	  
	    /**
	     * 是否进行过SDK的初始化
	     */
	    public static boolean isSdkInitialized() {
	        return sdkInitialized;
	    }
	    
	    private static boolean sdkInitialized = false;

	    
	    /**
	     * The flag is set before the callbacks run, so isSdkInitialized is already true inside
	     * them.
	     */
	    public synchronized void notifyInitComplete() {
	    	sdkInitialized = true;
	    	// A callback that throws ends the loop; the callbacks after it stay queued for the
	    	// next call.
	    	try {
	    	    if (initCallbacks != null ) {
	    	        for(Iterator<ISsNewsSdkInitCallback> iterator = initCallbacks.iterator();iterator.hasNext();) {
	    	            ISsNewsSdkInitCallback callback = iterator.next();
	    	            if (!(callback instanceof ISsNewsSdkInitCallback)) continue;
	    	            
	    	            callback.sdkInitComplete();
	    	            // Removing each callback after it runs keeps it from firing again on a
	    	            // later call.
	    	            iterator.remove();
	    	            
	    	        }
	    	    }
	    	    
	    	} catch (Throwable e) {
	    		e.printStackTrace();
	    	}
	    }
	    
        private static WeakReference<Context> contextRef;
        
        public void setNavigator(ArticleOpener navigator) {
            AppData.getInstance().setArticleOpener(navigator);
        }

        @Override
        protected ArticleSettings createConfig() {
            // The settings object for this SDK is an AppData built around this instance.
            return new AppData(this);
        }
}
