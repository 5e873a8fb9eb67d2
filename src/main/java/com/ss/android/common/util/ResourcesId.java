package com.ss.android.common.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Looks resource ids up by type and name in the host's package, so the SDK's code needs no R class.
 * A host may hand in an IResourceCallBack that supplies ids first.
 */
public class ResourcesId {
    private static ResourcesId sInstance;
    private static volatile IResourceCallBack sResourceCallBack;
    private final Context mContext;

    private ResourcesId(Context context) {
        mContext = context;
    }

    public static synchronized void init(Context context) {
        sInstance = new ResourcesId(context.getApplicationContext());
    }

    public static ResourcesId inst() {
        return sInstance;
    }

    /** The host's callback, asked before each lookup by name; null removes it. */
    public static void setResourceCallBack(IResourceCallBack callBack) {
        sResourceCallBack = callBack;
    }

    /** Returns 0 when no resource of that type and name exists. */
    public int getId(String type, String name) {
        IResourceCallBack callBack = sResourceCallBack;
        if (callBack != null) {
            int id = callBack.getResourceId(type, name);
            if (id != 0) {
                return id;
            }
        }
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /**
     * An attribute index of a styleable, e.g. getStyleableInt("styleable", "View_padding"). The
     * resource table holds no styleables, so it is read from the R class: the first argument is
     * the R inner class in the host's package, or, when it contains a dot, the package whose
     * R$styleable is read. Returns 0 when there is no such field.
     */
    public int getStyleableInt(String typeOrPackage, String name) {
        Object value = readStyleable(typeOrPackage, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The attribute ids of a styleable, e.g. getStyleableInts("styleable", "View"), found as in
     * getStyleableInt. Returns null when there is no such field.
     */
    public int[] getStyleableInts(String typeOrPackage, String name) {
        Object value = readStyleable(typeOrPackage, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    private Object readStyleable(String typeOrPackage, String name) {
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        String className;
        if (typeOrPackage != null && typeOrPackage.indexOf('.') >= 0) {
            className = typeOrPackage + ".R$styleable";
        } else {
            String type = StringUtils.isEmpty(typeOrPackage) ? "styleable" : typeOrPackage;
            className = mContext.getPackageName() + ".R$" + type;
        }
        try {
            Field field = Class.forName(className, true, mContext.getClassLoader()).getField(name);
            return field.get(null);
        } catch (Exception e) {
            Logger.w("ResourcesId", "no styleable " + className + "." + name);
            return null;
        }
    }
}
