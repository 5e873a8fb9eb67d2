/*
 * Describes one account platform with a display name, a name resource id, an index and UI/binding
 * state such as enabled, bound, selected and token. Two shared instances exist, thirdParty and
 * mobile, and mobile is the default. setThirdPartyName changes the shared thirdParty object in
 * place, so every holder of it sees the new name.
 */
package com.ss.android.sdk.article.base.account.model;

import android.text.TextUtils;

import com.ss.android.common.util.ResourcesId;

public class PlatformInfo {
    
    public static final PlatformInfo thirdParty =
        new PlatformInfo("third_party",
                0, 0);
    /**
     * The name resource id is resolved through ResourcesId when the class is initialised, so the
     * resource must be available at that point.
     */
    public static final PlatformInfo mobile =
        new PlatformInfo("mobile", 0,
                ResourcesId.inst().getId("string", "jrtt_ss_pname_mobile"));
    public static final PlatformInfo DEFAULT_PLATFORM = mobile;
    private static final PlatformInfo[] SNS =
        new PlatformInfo[] { thirdParty, mobile };
	

    /**
     * A null or empty name is ignored and the previous name is kept.
     */
    public static void setThirdPartyName(String name){
        if (!TextUtils.isEmpty(name)){
            thirdParty.name = name;
        }
    }
	
    public int index;
    public String name;
    public int nameResId;
    public boolean enabled;
    public boolean visible;
    public boolean bound;
    public boolean selected;
    public String token;
    public String label;
    public String packageName;
    public long timeStart;
    public long timeEnd;
    public long lastUpdate;

    
    public PlatformInfo(String name, int index, int nameId) {
        this.index = index;
        this.name = name;
        this.nameResId = nameId;
        enabled = false;
        visible = false;
        selected = false;
        token = "";
        packageName = null;
        bound = false;
        label = "";
        lastUpdate = -1l;
    }
    
}
