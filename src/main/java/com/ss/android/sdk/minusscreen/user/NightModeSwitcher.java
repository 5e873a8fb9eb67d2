package com.ss.android.sdk.minusscreen.user;

import android.content.Context;
import android.content.res.Resources;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.context.ArticleContext;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The process-wide table from a day resource id to the id shown in its place in night mode.
 * Tables registered here are merged into it; an id missing from it is looked up by the rule all
 * those tables follow, the day resource's name with "_night" appended, and the answer is kept.
 */
public class NightModeSwitcher {

    private static final NightIdMap sIdMap = new NightIdMap();

    /** Adds every pair of the map; a later pair for the same day id wins. */
    public static void registerIdMap(ConcurrentHashMap<Integer, Integer> map) {
        if (map != null) {
            sIdMap.putAll(map);
        }
    }

    /** The live table (ArticleSettings hands it to NightModeManager as the settings' mapping). */
    public static ConcurrentHashMap<Integer, Integer> getIdMap() {
        return sIdMap;
    }

    /**
     * A table that answers ids it does not hold by the "_night" naming rule. An id without a night
     * resource maps to itself, which NightModeManager treats like a day-only id.
     */
    private static final class NightIdMap extends ConcurrentHashMap<Integer, Integer> {

        @Override
        public Integer get(Object key) {
            Integer value = super.get(key);
            if (value != null || !(key instanceof Integer)) {
                return value;
            }
            int dayId = (Integer) key;
            int nightId = lookUpNightId(dayId);
            if (nightId == 0) {
                return null;
            }
            Integer previous = putIfAbsent(dayId, nightId);
            return previous != null ? previous : nightId;
        }

        /** Never empty: any id can be looked up by name. */
        @Override
        public boolean isEmpty() {
            return false;
        }

        /** 0 when there is no context yet or the id is not a resource. */
        private static int lookUpNightId(int dayId) {
            Context context = ArticleContext.getAppContext();
            if (context == null || dayId == 0 || ResourcesId.inst() == null) {
                return 0;
            }
            try {
                Resources resources = context.getResources();
                String type = resources.getResourceTypeName(dayId);
                String name = resources.getResourceEntryName(dayId);
                int nightId = ResourcesId.inst().getId(type, name + "_night");
                return nightId != 0 ? nightId : dayId;
            } catch (Resources.NotFoundException e) {
                return 0;
            }
        }
    }
}
