/*
 * Keeps the news-category catalogue and the user's subscribed categories as a process-wide
 * singleton, built by init and read through getInstance, which throws until init has run.
 * Construction fills the catalogue and then starts a worker thread. That thread reads the saved
 * subscription list from the "category" preferences and posts it as message 100 to a handler on
 * the main looper. handleMsg filters the list against the known categories and rebuilds
 * selectedItems with the "__all__" entry first. It then writes the result back through an
 * AsyncTask and tells the registered listeners. Until that message is handled, selectedItems is
 * empty.
 */
package com.ss.android.sdk.minusscreen.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.CallbackList;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.common.util.SharedPrefsUtils;
import com.ss.android.common.util.TaskThread;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.minusscreen.app.PrefsManager;
import com.ss.android.sdk.minusscreen.common.model.CategoryItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the load-finished message from its own WeakHandler; handleMsg is the only place that
 * sets loaded to true.
 */
public class CategoryManager implements WeakHandler.HandlerCallback {

    /**
     * Set by the first init call and not cleared anywhere in this class.
     */
    private static CategoryManager instance = null;

    private final Context appContext;
    private AppData config;
    /**
     * Bound to the main looper, so handleMsg and the listener callbacks it triggers run on the
     * main thread even though loading happens on a worker thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Categories used when nothing is saved yet; readSubscribeList falls back to its keys.
     */
    private final Map<String, CategoryItem> defaultSubscribed = new LinkedHashMap<>();
    /**
     * Full catalogue built by initCategories; copied into knownCategories once in the constructor.
     */
    private final Map<String, CategoryItem> allCategories = new LinkedHashMap<>();
    /**
     * Current subscription in display order; after updateSelected its first key is always
     * allCategory's "__all__".
     */
    public final Map<String, CategoryItem> selectedItems = new LinkedHashMap<>();
    /**
     * Lookup table for saveSubscribed, getCategory and getAllItems; allCategory is held
     * separately, and saveSubscribed accepts it through a direct key check.
     */
    private final Map<String, CategoryItem> knownCategories = new LinkedHashMap<>();
    /**
     * saveList can persist the keys of this map under code 3, as it does for subNewItems under
     * code 5.
     */
    public final Map<String, CategoryItem> tipNewItems = new LinkedHashMap<>();
    public final Map<String, CategoryItem> downloadItems = new LinkedHashMap<>();
    public final Map<String, CategoryItem> subNewItems = new LinkedHashMap<>();
    /**
     * Caller-supplied catalogue; when it is non-empty and multi-category is on, it replaces the
     * built-in list and every entry becomes a default subscription.
     */
    public Map<String, CategoryItem> injectedCategories;
    public CategoryItem allCategory;
    CallbackList<CategoryListener> listeners = new CallbackList<>();
    /**
     * loading is set before the worker starts, and handleMsg sets loaded and clears loading
     * together, so startLoading does nothing while a load is pending or after one has finished.
     */
    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Below zero means no limit in isWithinLimit; setMaxCount never stores less than 1.
     */
    private int maxCount = -1;

    private CategoryManager(Context context, Map<String, CategoryItem> injectCategoryMap, boolean sNeedMultiCategory) {
        appContext = context.getApplicationContext();
        config = AppData.getInstance();
        int categoryAllStringId = ResourcesId.inst().getId("string", "jrtt_category_all");
        allCategory = new CategoryItem("__all__", context.getString(categoryAllStringId));
        injectedCategories = injectCategoryMap;
        // appContext must already be assigned, because the built-in entries read their labels
        // through it.
        initCategories(sNeedMultiCategory);
        // Copied after initCategories so the lookup map sees the final catalogue.
        knownCategories.putAll(allCategories);
        // Started last so the worker finds defaultSubscribed already filled.
        startLoading();
    }

    private static String collectionToString(
            Collection<String> collection) {
        // Produces JSON array text such as ["__all__","news_hot"]; null input gives "[]", and a
        // failure gives an empty string.
        JSONArray result = new JSONArray();
        if (collection != null) {
            for (String category : collection) {
                result.put(category);
            }
        }
        try {
            return result.toString();
        } catch (Exception e) {
            Logger.d("CategoryManager", "exception in list2Str: "
                    + e.toString());
        }
        return "";
    }

    /**
     * Only the first call builds the manager; later calls return the existing one and ignore their
     * arguments.
     */
    public synchronized static CategoryManager init(Context context, Map<String, CategoryItem> injectCategoryMap, boolean sNeedMultiCategory) {
        if (instance == null) {
            instance = new CategoryManager(context, injectCategoryMap, sNeedMultiCategory);
        }
        return instance;
    }

    public synchronized static CategoryManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("Category not init ,please call getInstance(Context context, Map<String, CategoryItem> injectCategoryMap,boolean sNeedMultiCategory); first");
        }
        return instance;
    }

    /**
     * Returns null, not an empty array, for null or empty input; items whose conversion yields
     * null are skipped.
     */
    public static JSONArray toJsonArray(Collection<CategoryItem> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        JSONArray result = new JSONArray();

        try {
            for (CategoryItem item : list) {
                JSONObject jObject = toJsonObject(item);
                if (jObject != null) {
                    result.put(jObject);
                }
            }
        } catch (Exception e) {
            Logger.e("CategoryManager", "exception in list2jarray : " + e.toString());
        }
        return result;
    }

    /**
     * Fields are put in a fixed order and a failing put is swallowed, so the result may hold only
     * the fields written before the failure; image is written under "icon_url".
     */
    private static JSONObject toJsonObject(CategoryItem item) {
        if (null == item) {
            return null;
        }
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("category", item.category);
            result.put("default_add", item.default_add);
            result.put("description", item.description);
            result.put("flags", item.flags);
            result.put("icon_url", item.image);
            result.put("tip_new", item.tip_new);
            result.put("type", item.type);
            result.put("web_url", item.web_url);
            result.put("url", item.url);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Appends to the given list rather than replacing it and skips empty strings, so
     * '["a","","b"]' adds a and b; on malformed input the entries read before the error stay in
     * the list.
     */
    private static void parseStringList(String jsonStr, List<String> list) {
        if (StringUtils.isEmpty(jsonStr) || list == null) {
            return;
        }

        try {
            JSONArray array = new JSONArray(jsonStr);
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String category = array.getString(i);
                if (!StringUtils.isEmpty(category)) {
                    list.add(category);
                }
            }
        } catch (Exception e) {
            Logger.d("CategoryManager", "exception in str2list: " + e.toString());
        }
    }


    /**
     * Selected entries come first, each flagged selected, followed by the known but unselected
     * ones, flagged not selected; this mutates the shared CategoryItem objects.
     */
    public List<CategoryItem> getAllItems() {
        List<CategoryItem> ret = new ArrayList<>();
        collectItems(ret, true);
        collectItems(ret, false);
        return ret;
    }

    private void collectItems(List<CategoryItem> items, boolean visibility) {
        if (selectedItems == null) {
            return;
        }
        if (visibility) {
            Set<Map.Entry<String, CategoryItem>> setTrue = selectedItems.entrySet();
            for (Map.Entry<String, CategoryItem> entry : setTrue) {
                CategoryItem item = entry.getValue();
                item.selected = true;
                items.add(item);
            }
        } else {
            // Iterating knownCategories keeps the unselected entries in catalogue order.
            Set<String> setFalse = knownCategories.keySet();
            for (String key : setFalse) {
                if (!selectedItems.containsKey(key)) {
                    CategoryItem itemFalse = knownCategories.get(key);
                    if (itemFalse != null) {
                        itemFalse.selected = false;
                        items.add(itemFalse);
                    }
                }
            }
        }
    }


    public void release() {

    }


    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // Posted by loadLocalData from the worker thread, with the read list as obj.
            case 100:
                // A non-list obj becomes null, which handleLoadedList ignores, but the manager is
                // still marked loaded and listeners are still told.
                List<String> loadedCategories = (msg.obj instanceof List) ? (List) msg.obj : null;
                handleLoadedList(loadedCategories);
                loaded = true;
                loading = false;
                notifyListeners();
                break;
            default:
                break;
        }
    }

    private void handleLoadedList(List<String> categories) {
        if (categories == null) {
            return;
        }
        if (!categories.isEmpty()) {
            // Writes the loaded list back; on a first run this stores the default list read from
            // defaultSubscribed.
            saveSubscribed(categories, false);
        }
    }

    /**
     * Unknown keys are dropped except "__all__", which maps to allCategory, and input order is
     * kept. Example: ["news_tech","foo","__all__"] yields {news_tech, __all__}, and updateSelected
     * then stores __all__, news_tech. If nothing matches, selectedItems keeps its previous
     * content, and that content is saved again.
     */
    public void saveSubscribed(Collection<String> categories, boolean reset) {
        if (categories == null) {
            return;
        }

        Map<String, CategoryItem> tempSelected = new LinkedHashMap<String, CategoryItem>();
        for (String category : categories) {
            if (knownCategories.containsKey(category)) {
                tempSelected.put(category, knownCategories.get(category));
            } else if (allCategory.category.equals(category)) {
                tempSelected.put(category, allCategory);
            }
        }

        updateSelected(tempSelected);
        saveList(1);
    }

    /**
     * Maps the code to the map whose keys are saved; codes other than 1, 3 and 5 save nothing.
     */
    private void saveList(int which) {
        Collection<String> list = null;
        switch (which) {
            case 1:
                list = selectedItems.keySet();
                break;
            case 3:
                list = tipNewItems.keySet();
                break;
            case 5:
                list = subNewItems.keySet();
                break;
            default:
                break;
        }

        if (list == null) {
            return;
        }
        // only the "all" entry left means nothing is subscribed; do not save that
        if (which == 1 && list.size() == 1) {
            EventLogger.onEventSimple(appContext, "category", "pref_save_empty");
            ViewUtils.showToast(appContext, appContext.getResources().getString(ResourcesId.inst().getId("string", "jrtt_category_null_error")));
            return;
        }

        // The write runs on an AsyncTask, so the preferences change after this returns;
        // SaveCategoryTask resolves the same code to its preference key.
        new SaveCategoryTask(which).execute(new String[]{collectionToString(list)});
    }

    /**
     * Table from code to preference key, shared with SaveCategoryTask; an unknown code gives null,
     * which makes the task skip the write.
     */
    private String getPrefKey(final int which) {
        String oldPrefKey = null;
        switch (which) {
            case 0:
                oldPrefKey = "category_list_v2";
                break;
            case 1:
                oldPrefKey = "subscribe_list";
                break;
            case 3:
                oldPrefKey = "tip_new_list";
                break;
            case 2:
                oldPrefKey = "download_list";
                break;
            case 5:
                oldPrefKey = "sub_new_list";
                break;
            default:
                break;
        }
        return oldPrefKey;
    }

    /**
     * Runs on the worker thread; the handler message is what carries the result back to the main
     * thread.
     */
    private void loadLocalData() {
        List<String> categories = readSubscribeList();
        Message msg = handler.obtainMessage(100);
        msg.obj = categories;
        handler.sendMessage(msg);
    }


    private void startLoading() {
        // Prevents a second worker from starting while one load is pending or after one has
        // finished.
        if (!loaded && !loading) {
            loading = true;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    loadLocalData();
                }
            };
            new TaskThread(runnable,
                    "Category-LoadLocalData-Thread", false).start();
        }

    }

    /**
     * Prefers the saved "subscribe_list" string; if that yields no entries, it parses the default
     * key set in its toString form, for example "[news_hot, news_society]".
     */
    private List<String> readSubscribeList() {
        toJsonArray(allCategories.values());
        String defaultSettings = defaultSubscribed.keySet().toString();
        String localStr = PrefsManager.getInstance().getString("category",
                "subscribe_list", "");

        JSONArray jArray = new JSONArray();
        jArray.put("__all__");
        jArray.put("news_hot");

        List<String> categories = new ArrayList<>();

        parseStringList(localStr, categories);

        if (categories.isEmpty()) {
            parseStringList(defaultSettings, categories);
        }

        // A single entry is logged as an empty-read event, in line with the one-entry rule in
        // saveList.
        if (categories.size() == 1) {
            EventLogger.onEventSimple(appContext, "category", "pref_read_empty");
        }

        return categories;
    }

    /**
     * init category data
     */
    private void initCategories(boolean sNeedMultiCategory) {
        // When false, the catalogue stays empty, so saveSubscribed can only select the "__all__"
        // entry.
        if (sNeedMultiCategory) {
            if (injectedCategories != null && injectedCategories.size() > 0) {
                allCategories.putAll(injectedCategories);
                // Every injected category becomes a default subscription.
                defaultSubscribed.putAll(allCategories);
            } else {
                allCategories.put("news_hot", new CategoryItem("news_hot", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_hot"))));
                allCategories.put("news_society", new CategoryItem("news_society", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_society"))));
                allCategories.put("news_entertainment", new CategoryItem("news_entertainment", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_entertainment"))));
                allCategories.put("news_tech", new CategoryItem("news_tech", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_tech"))));
                allCategories.put("news_car", new CategoryItem("news_car", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_car"))));
                allCategories.put("news_sports", new CategoryItem("news_sports", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_sports"))));

                // Taken here, after the first six entries, so only those six are subscribed by
                // default; the entries added below are known but start unselected.
                defaultSubscribed.putAll(allCategories);

                allCategories.put("news_finance", new CategoryItem("news_finance", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_finance"))));
                allCategories.put("news_military", new CategoryItem("news_military", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_military"))));
                allCategories.put("news_world", new CategoryItem("news_world", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_world"))));
                allCategories.put("essay_joke", new CategoryItem(CategoryItem.TYPE_ESSAY, "essay_joke", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_essay_joke")), "", ""));
                allCategories.put("image_funny", new CategoryItem(CategoryItem.TYPE_IMAGE, "image_funny", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_image_funny")), "", ""));
                allCategories.put("image_ppmm", new CategoryItem(CategoryItem.TYPE_IMAGE, "image_ppmm", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_image_ppmm")), "", ""));
                allCategories.put("news_health", new CategoryItem("news_health", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_health"))));
                allCategories.put("positive", new CategoryItem("positive", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_positive"))));
                allCategories.put("news_game", new CategoryItem("news_game", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_game"))));
                allCategories.put("news_fashion", new CategoryItem("news_fashion", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_fashion"))));
                allCategories.put("news_food", new CategoryItem("news_food", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_food"))));
                allCategories.put("funny", new CategoryItem("funny", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_funny"))));
                allCategories.put("宠物", new CategoryItem("宠物", appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_pet"))));
            }
        }
    }

    // interfaces
    public void addListener(CategoryListener listener) {
        // Null is accepted here; notifyListeners skips null entries.
        listeners.add(listener);
    }

    public void removeListener(CategoryListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Also called from handleMsg on the main thread after each load.
     */
    public void notifyListeners() {
        for (CategoryListener listener : listeners) {
            if (listener != null) {
                listener.onCategoryListRefreshed();
            }
        }
    }

    /**
     * Looks only in knownCategories, so allCategory is not returned unless the catalogue itself
     * holds an "__all__" key.
     */
    public CategoryItem getCategory(final String category) {
        return knownCategories != null ? knownCategories.get(category) : null;
    }

    /**
     * A null or empty map leaves the current selection untouched. Otherwise allCategory is put
     * first; because LinkedHashMap keeps a key's first insertion position, an "__all__" key inside
     * selectedMap does not move it.
     */
    private void updateSelected(Map<String, CategoryItem> selectedMap) {
        if (selectedMap == null || selectedMap.isEmpty()) {
            return;
        }
        if (allCategory == null) {
            allCategory = new CategoryItem("__all__",
                    appContext.getString(ResourcesId.inst().getId("string", "jrtt_category_all")));
        }
        selectedItems.clear();
        selectedItems.put(allCategory.category, allCategory);
        selectedItems.putAll(selectedMap);
    }

    /**
     * Values below 1, including 0 and negatives, are stored as 1, so once this is called the limit
     * check in isWithinLimit is always active.
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = Math.max(1, maxCount);
    }

    /**
     * Returns true when no limit is set; otherwise searches selectedItems for the category and
     * stops once the index passes count. Example: maxCount 2 with keys __all__, a, b, c, d gives
     * count 3, so positions 0 to 3 (up to c) are checked and d returns false.
     */
    public boolean isWithinLimit(String category) {
        if (maxCount < 0) {
            return true;
        }

        if (category == null) {
            return false;
        }

        Collection<String> collection = selectedItems.keySet();
        int count = Math.min(selectedItems.size(), maxCount + 1);
        int i = 0;
        for (String item : collection) {
            if (i > count) {
                break;
            }
            if (!StringUtils.isEmpty(item) && item.equals(category)) {
                return true;
            }
            i++;
        }
        return false;
    }

    public boolean hasLocalCategory() {
        CategoryItem localItem = getCategory("news_local");
        // True only when a "news_local" entry exists and its name equals this fixed literal.
        return localItem != null && "本地".equals(localItem.name);
    }

    /**
     * Returns null when the entry is missing or isValid is false.
     */
    public String getLocalDisplayName() {
        CategoryItem localItem = getCategory("news_local");
        if (localItem != null && localItem.isValid()) {
            return localItem.getDisplayName();
        }
        return null;
    }

    /**
     * Resolves the preference key when constructed; the JSON text arrives as the first execute
     * parameter.
     */
    private class SaveCategoryTask extends AsyncTask<String, Void, Void> {
        private String prefKey = null;

        SaveCategoryTask(Integer which) {
            prefKey = getPrefKey(which);
        }


        protected Void saveCategories(String... params) {
            // Nothing is written for an unknown code, missing parameters or a null value.
            if (StringUtils.isEmpty(prefKey) || params == null || params.length <= 0) {
                return null;
            }
            String val = params[0];

            if (val == null) {
                return null;
            }

            SharedPreferences.Editor editor = PrefsManager.getInstance().getEditor(
                    "category");
            // Stored in the "category" preferences that readSubscribeList reads back through
            // PrefsManager.getString.
            editor.putString(PrefsManager.resolveKey(
                    "category", prefKey), val);

            SharedPrefsUtils.commit(editor);

            return null;
        }

        @Override
        protected Void doInBackground(String... params) {
            return saveCategories(params);
        }
    }

    // callbacks
    public interface CategoryListener {
        /**
         * Invoked by notifyListeners for every non-null registered listener.
         */
        void onCategoryListRefreshed();

        /**
         * The default bodies are empty, so implementers need only override
         * onCategoryListRefreshed.
         */
        default void onCategoryBadgeChanged() {
        }

        default void onCategorySubscribed(CategoryItem item) {
        }
    }
}
