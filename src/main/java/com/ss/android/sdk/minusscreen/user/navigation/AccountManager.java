package com.ss.android.sdk.minusscreen.user.navigation;

import android.content.Context;
import android.os.Handler;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiResponseUtils;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.account.model.AccountData;
import com.ss.android.sdk.article.base.account.task.AccountTask.AccountResult;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.ApiUrls;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the requests of the mobile account flows: verification code, captcha, login, register,
 * reset and change password, bind. Each runs on the API queue and answers the handler with what
 * {@link #MSG_SUCCESS} or {@link #MSG_ERROR} and obj the request's {@link AccountMessage}.
 *
 * <p>Every request is a form POST answered with {"message": "success", "data": {...}}; any other
 * message is a failure whose data may hold error_code, description and, when the server wants a
 * captcha before it goes on, captcha (a Base64 image). A request that may ask for a captcha has a
 * scenario: a code request's is its code type, login's {@link #SCENARIO_LOGIN}, the code and
 * password forms' {@link #SCENARIO_CODE_PASSWORD}, change password's
 * {@link #SCENARIO_CHANGE_PASSWORD}; the captcha refresh names it. A code request for
 * registering a number that already has an account fails with error_code 1001.
 */
public class AccountManager {
    private static final int MSG_SUCCESS = 10;
    private static final int MSG_ERROR = 11;

    private static final int SCENARIO_LOGIN = 24;
    /** Register, reset password and bind: the form is sent again with the captcha. */
    private static final int SCENARIO_CODE_PASSWORD = 6;
    private static final int SCENARIO_CHANGE_PASSWORD = 15;

    /** AppUtil's code for an unknown failure. */
    private static final int ERROR_UNKNOWN = 18;
    private static final int DEFAULT_RESEND_TIME = 60;

    private final Context context;

    public AccountManager(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Asks for a verification code by SMS. type tells what for: 1 register, 2 register again,
     * 4 find password, 5 find password again, 8 bind, 9 bind again, 14 change password again.
     */
    public void sendCode(Handler handler, String mobile, String captcha, int type) {
        CodeSentMessage message = new CodeSentMessage();
        message.mobile = mobile;
        message.captchaScenario = type;
        Map<String, String> params = new HashMap<String, String>();
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        params.put("type", String.valueOf(type));
        putCaptcha(params, captcha);
        request(handler, ApiUrls.MOBILE_SEND_CODE_PATH, params, message);
    }

    /** Asks for a new captcha image for the scenario. */
    public void fetchCaptcha(Handler handler, int scenario) {
        CaptchaMessage message = new CaptchaMessage();
        message.captchaScenario = scenario;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(scenario));
        request(handler, ApiUrls.REFRESH_CAPTCHA_PATH, params, message);
    }

    public void login(Handler handler, String mobile, String password, String captcha) {
        LoginMessage message = new LoginMessage();
        message.mobile = mobile;
        message.captchaScenario = SCENARIO_LOGIN;
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", password);
        putCaptcha(params, captcha);
        request(handler, ApiUrls.MOBILE_LOGIN_PATH, params, message);
    }

    public void register(Handler handler, String mobile, String code, String password, String captcha) {
        RegisterMessage message = new RegisterMessage();
        message.mobile = mobile;
        message.captchaScenario = SCENARIO_CODE_PASSWORD;
        request(handler, ApiUrls.MOBILE_REGISTER_PATH, codeParams(mobile, code, password, captcha), message);
    }

    /** Sets a new password with a code sent to the number; the account is then signed in. */
    public void resetPassword(Handler handler, String mobile, String code, String password, String captcha) {
        ResetPasswordMessage message = new ResetPasswordMessage();
        message.mobile = mobile;
        message.captchaScenario = SCENARIO_CODE_PASSWORD;
        request(handler, ApiUrls.MOBILE_RESET_PASSWORD_PATH, codeParams(mobile, code, password, captcha),
                message);
    }

    /** Changes the signed-in account's password with a code sent to its number. */
    public void changePassword(Handler handler, String code, String password, String captcha) {
        ChangePasswordMessage message = new ChangePasswordMessage();
        message.captchaScenario = SCENARIO_CHANGE_PASSWORD;
        request(handler, ApiUrls.MOBILE_CHANGE_PASSWORD_PATH, codeParams(null, code, password, captcha),
                message);
    }

    /** Binds the number to the signed-in account, with a code sent to it and a password. */
    public void bindMobile(Handler handler, String mobile, String code, String password, String captcha) {
        BindMessage message = new BindMessage();
        message.mobile = mobile;
        message.captchaScenario = SCENARIO_CODE_PASSWORD;
        request(handler, ApiUrls.MOBILE_BIND_PATH, codeParams(mobile, code, password, captcha), message);
    }

    /**
     * Tells the user why a request failed: the server's description, else the message for the
     * error code. A message that asks for a captcha shows nothing here, as the captcha dialog
     * shows its error.
     */
    public void handleResult(AccountMessage message) {
        if (message == null || message.needsCaptcha() || context == null) {
            return;
        }
        if (!StringUtils.isEmpty(message.errorDescription)) {
            ViewUtils.showToast(context, message.errorDescription);
        } else {
            ViewUtils.showToast(context, AppUtil.getErrorMessageId(message.errorCode));
        }
    }

    private static Map<String, String> codeParams(String mobile, String code, String password, String captcha) {
        Map<String, String> params = new HashMap<String, String>();
        if (mobile != null) {
            params.put("mobile", mobile);
        }
        params.put("code", code);
        params.put("password", password);
        putCaptcha(params, captcha);
        return params;
    }

    private static void putCaptcha(Map<String, String> params, String captcha) {
        if (!StringUtils.isEmpty(captcha)) {
            params.put("captcha", captcha);
        }
    }

    private void request(final Handler handler, final String url, final Map<String, String> params,
                         final AccountMessage message) {
        new AbsApiThread("AccountManager", ApiThread.Priority.HIGH) {
            @Override
            public void run() {
                boolean success = false;
                try {
                    String response = NetworkUtils.executePost(-1, url, params);
                    if (StringUtils.isEmpty(response)) {
                        message.errorCode = ERROR_UNKNOWN;
                    } else {
                        JSONObject json = new JSONObject(response);
                        JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        if (ApiResponseUtils.isApiSuccess(json)) {
                            readSuccess(message, data);
                            success = true;
                        } else {
                            readError(message, data);
                        }
                    }
                } catch (Throwable t) {
                    message.errorCode = AppUtil.getErrorCodeFromException(context, t);
                }
                if (handler != null) {
                    handler.obtainMessage(success ? MSG_SUCCESS : MSG_ERROR, message).sendToTarget();
                }
            }
        }.enqueue();
    }

    /** Fills the message from a good answer; a signed-in account also becomes AccountData's. */
    private static void readSuccess(AccountMessage message, JSONObject data) {
        if (message instanceof CodeSentMessage) {
            ((CodeSentMessage) message).resendTime = data.optInt("retry_time", DEFAULT_RESEND_TIME);
        } else if (message instanceof CaptchaMessage) {
            ((CaptchaMessage) message).newCaptcha = optText(data, "captcha");
        } else if (message instanceof LoginMessage) {
            LoginMessage login = (LoginMessage) message;
            login.userInfo = AccountResult.fromJson(data);
            signedIn(data, login.mobile);
        } else if (message instanceof RegisterMessage) {
            RegisterMessage register = (RegisterMessage) message;
            register.userInfo = AccountResult.fromJson(data);
            signedIn(data, register.mobile);
        } else if (message instanceof ResetPasswordMessage) {
            ResetPasswordMessage reset = (ResetPasswordMessage) message;
            reset.userInfo = AccountResult.fromJson(data);
            signedIn(data, reset.mobile);
        } else if (message instanceof BindMessage) {
            signedIn(data, ((BindMessage) message).mobile);
        }
    }

    private static void signedIn(JSONObject data, String mobile) {
        String number = optText(data, "mobile");
        AccountData.instance.token = StringUtils.isEmpty(number) ? mobile : number;
    }

    private static void readError(AccountMessage message, JSONObject data) {
        message.errorCode = data.optInt("error_code", ERROR_UNKNOWN);
        message.errorDescription = optText(data, "description");
        message.captchaData = optText(data, "captcha");
        if (message.needsCaptcha()) {
            message.captchaError = message.errorDescription;
        } else if (message instanceof LoginMessage) {
            // Only a refusal without a captcha is offered the way to find the password.
            ((LoginMessage) message).errorMessage = message.errorDescription;
        }
    }

    /** The string value, or "" when it is missing or null. */
    private static String optText(JSONObject data, String key) {
        return data.isNull(key) ? "" : data.optString(key);
    }

    /**
     * The result of one account request. A failed one holds the error and, when the server asks
     * for a captcha, its image and scenario.
     */
    public static class AccountMessage {
        public int errorCode;
        public String errorDescription = "";
        /** Base64 captcha image; empty unless the server asks for a captcha. */
        public String captchaData = "";
        public int captchaScenario;
        /** Error text for the captcha dialog, such as a wrong captcha. */
        public String captchaError = "";

        public boolean needsCaptcha() {
            return !StringUtils.isEmpty(captchaData);
        }
    }

    public static class CodeSentMessage extends AccountMessage {
        public String mobile;
        /** Seconds before a new code may be asked for. */
        public int resendTime;
    }

    public static class CaptchaMessage extends AccountMessage {
        /** Base64 image of the new captcha. */
        public String newCaptcha;
    }

    public static class LoginMessage extends AccountMessage {
        public String mobile;
        public AccountResult userInfo;
        /** The server's reason for refusing the login, when no captcha is asked for. */
        public String errorMessage;
    }

    public static class RegisterMessage extends AccountMessage {
        public String mobile;
        public AccountResult userInfo;
    }

    public static class ResetPasswordMessage extends AccountMessage {
        public String mobile;
        public AccountResult userInfo;
    }

    public static class ChangePasswordMessage extends AccountMessage {
    }

    public static class BindMessage extends AccountMessage {
        public String mobile;
    }
}
