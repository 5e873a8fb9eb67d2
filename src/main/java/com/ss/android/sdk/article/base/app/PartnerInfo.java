/*
 * Holds the call, info and event names one partner may use, identified by domain and client id.
 * PartnerInfoManager fills the lists and stamps updatedAt for freshness checks.
 */
package com.ss.android.sdk.article.base.app;

import com.ss.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 合作方信息：可用的call、info和event列表
 *
 */
class PartnerInfo {

    public final String partnerDomain;
    public final String clientId;
    public String name;
    public long updatedAt;
    public final List<String> calls = new ArrayList<String>();
    public final List<String> infos = new ArrayList<String>();
    public final List<String> events = new ArrayList<String>();

    /**
     * Returns "" when either part is empty, which callers treat as no partner; otherwise, for
     * example, domain "a.com" and id "7" give "a.com_7".
     */
    public static String buildKey(String domain, String id) {
        if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(id)) {
            return "";
        } else {
            return domain + "_" + id;
        }
    }

    /**
     * Null arguments become "", so the identifying fields are never null.
     */
    public PartnerInfo(String key, String domain, String id) {
        this.partnerDomain = domain == null ? "" : domain;
        this.clientId = id == null ? "" : id;
        this.name = key == null ? "" : key;
    }
}
