package com.ss.android.sdk.article.base.account.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;
import com.ss.android.sdk.article.base.utils.AppUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the signed-in user's account, either by asking for the current user info or by handing a
 * third-party platform's token to the SSO callback. The result goes to the handler as message 1001
 * (obj an AccountResult, arg1 the flag given at construction, arg2 the sequence number) or 1002
 * (arg1 an error code: 12 no connection, 14 timeout, 15 network error, 18 unknown, 105 session
 * expired, 111 platform account already bound elsewhere).
 */
public class AccountTask extends AbsApiThread {
    private static final int MSG_SUCCESS = 1001;
    private static final int MSG_ERROR = 1002;

    private final Context context;
    private final Handler handler;
    private final int seq;
    private final int flag;
    private final String platform;
    private final String accessToken;
    private final String expiresIn;
    private final String uid;

    /**
     * Asks for the current user info. flag comes back in arg1 of the success message.
     */
    public AccountTask(Context context, Handler handler, int seq, int flag) {
        this(context, handler, seq, null, null, null, null, flag);
    }

    /**
     * Signs in with a third-party platform's token. platformFlag (from SpipeData.getPlatformFlag)
     * comes back in arg1 of the success message.
     */
    public AccountTask(Context context, Handler handler, int seq, String platform, String accessToken,
                       String expiresIn, String uid, int platformFlag) {
        super("AccountTask", Priority.HIGH);
        this.context = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.seq = seq;
        this.platform = platform;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.uid = uid;
        this.flag = platformFlag;
    }

    @Override
    public void run() {
        int errorCode = 18;
        try {
            String response;
            if (StringUtils.isEmpty(platform)) {
                response = NetworkUtils.executeGet(-1, SpipeData.USER_INFO_URL);
            } else {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform", platform);
                if (accessToken != null) {
                    params.put("access_token", accessToken);
                }
                if (expiresIn != null) {
                    params.put("expires_in", expiresIn);
                }
                if (uid != null) {
                    params.put("uid", uid);
                }
                response = NetworkUtils.executePost(-1, SpipeData.SSO_CALLBACK_URL, params);
            }
            if (!StringUtils.isEmpty(response)) {
                JSONObject json = new JSONObject(response);
                JSONObject data = json.optJSONObject("data");
                if (ApiResponseUtils.isApiSuccess(json) && data != null) {
                    send(MSG_SUCCESS, flag, AccountResult.fromJson(data));
                    return;
                }
                errorCode = errorCodeOf(data);
                Logger.d("AccountTask", "account error: " + response);
            }
        } catch (Throwable t) {
            errorCode = AppUtil.getErrorCodeFromException(context, t);
        }
        send(MSG_ERROR, errorCode, null);
    }

    /** Error names the API gives in data.name. */
    private static int errorCodeOf(JSONObject data) {
        String name = data != null ? data.optString("name") : "";
        if ("session_expired".equals(name)) {
            return 105;
        }
        if ("connect_exist".equals(name)) {
            return 111;
        }
        return 18;
    }

    private void send(int what, int arg1, Object obj) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, seq, obj);
        handler.sendMessage(msg);
    }

    /**
     * The account as the API returns it in "data". Platforms are keyed by platform name.
     */
    public static class AccountResult {
        public long userId;
        public String userName = "";
        public String screenName = "";
        public int userGender;
        public String userDescription = "";
        public String avatarUrl = "";
        public boolean userVerified;
        public boolean pgcEnabled;
        public long pgcMediaId;
        public String pgcName = "";
        public String pgcAvatarUrl = "";
        public final Map<String, PlatformInfo> platforms = new HashMap<String, PlatformInfo>();

        /**
         * Reads user_id, name, screen_name, gender, description, avatar_url, user_verified, an
         * optional "media" object (id, name, avatar_url) for a media account, and "connects", a
         * list of bound platforms (platform, platform_uid, platform_screen_name, package_name,
         * login_time, expired_time).
         */
        public static AccountResult fromJson(JSONObject data) {
            AccountResult result = new AccountResult();
            result.userId = data.optLong("user_id");
            result.userName = data.optString("name");
            result.screenName = data.optString("screen_name", result.userName);
            result.userGender = data.optInt("gender");
            result.userDescription = data.optString("description");
            result.avatarUrl = data.optString("avatar_url");
            result.userVerified = ApiResponseUtils.optBoolean(data, "user_verified", false);
            JSONObject media = data.optJSONObject("media");
            if (media != null) {
                result.pgcEnabled = true;
                result.pgcMediaId = media.optLong("id");
                result.pgcName = media.optString("name");
                result.pgcAvatarUrl = media.optString("avatar_url");
            }
            JSONArray connects = data.optJSONArray("connects");
            if (connects != null) {
                for (int i = 0; i < connects.length(); i++) {
                    JSONObject connect = connects.optJSONObject(i);
                    String name = connect != null ? connect.optString("platform") : null;
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }
                    PlatformInfo info = new PlatformInfo(name, i, 0);
                    info.token = connect.optString("platform_uid");
                    info.label = connect.optString("platform_screen_name");
                    info.packageName = connect.optString("package_name", null);
                    info.timeStart = connect.optLong("login_time");
                    info.timeEnd = connect.optLong("expired_time");
                    result.platforms.put(name, info);
                }
            }
            return result;
        }
    }
}
