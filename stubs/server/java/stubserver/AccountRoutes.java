/*
 * Part of the stand-in server (see StubServer): a plain stand-in for the sign-in service's mobile
 * account paths. Accounts start from data/accounts.json and change with the registrations,
 * password changes and binds posted to it. A code "sent" to a number is only kept here (no SMS);
 * tests read it with StubServer.sentCode. After a failed login a number must send the current
 * captcha (StubServer.captchaAnswer) with its next login; the captcha image is data/images/blue.png.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountRoutes {
    static final String SEND_CODE = "/user/mobile/send_code/v2/";
    static final String REFRESH_CAPTCHA = "/user/refresh_captcha/";
    static final String LOGIN = "/user/mobile/login/v2/";
    static final String REGISTER = "/user/mobile/register/v2/";
    static final String RESET_PASSWORD = "/user/mobile/reset_password/";
    static final String CHANGE_PASSWORD = "/user/mobile/change_password/";
    static final String BIND = "/user/mobile/bind_mobile/v2/";

    static final int RETRY_TIME = 60;

    /** By mobile number. */
    private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Set<String> captchaNeeded = new HashSet<String>();
    private final Random random = new Random();
    private final String captchaImage;
    private String captcha;
    private String signedIn;
    private long nextUserId = 6000;

    private AccountRoutes() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(StubServer.dataDir(), "accounts.json").toPath()), "UTF-8"));
        JSONArray list = data.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            JSONObject account = list.getJSONObject(i);
            accounts.put(account.getString("mobile"), account);
        }
        captchaImage = Base64.getEncoder().encodeToString(
                Files.readAllBytes(new File(new File(StubServer.dataDir(), "images"), "blue.png").toPath()));
        captcha = newCaptcha();
    }

    static AccountRoutes register(StubServer server) {
        final AccountRoutes routes;
        try {
            routes = new AccountRoutes();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the account data", e);
        }
        server.route(SEND_CODE, request -> routes.sendCode(request.form()));
        server.route(REFRESH_CAPTCHA, request -> routes.refreshCaptcha());
        server.route(LOGIN, request -> routes.login(request.form()));
        server.route(REGISTER, request -> routes.registerAccount(request.form()));
        server.route(RESET_PASSWORD, request -> routes.resetPassword(request.form()));
        server.route(CHANGE_PASSWORD, request -> routes.changePassword(request.form()));
        server.route(BIND, request -> routes.bind(request.form()));
        return routes;
    }

    synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    /** The account last signed in (login, register, reset or bind), or null. */
    synchronized JSONObject signedInAccount() {
        return signedIn == null ? null : accounts.get(signedIn);
    }

    synchronized String captchaAnswer() {
        return captcha;
    }

    private String newCaptcha() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private static StubServer.Response error(int code, String description, String captcha) throws Exception {
        JSONObject data = new JSONObject().put("error_code", code).put("description", description);
        if (captcha != null) {
            data.put("captcha", captcha);
        }
        return StubServer.Response.json(new JSONObject().put("message", "error").put("data", data));
    }

    private static StubServer.Response user(JSONObject account) throws Exception {
        JSONObject data = new JSONObject();
        for (String key : new String[] {"user_id", "name", "screen_name", "mobile"}) {
            data.put(key, account.get(key));
        }
        return FeedRoutes.success(data);
    }

    /** null when the form's captcha is right or none is needed; else the demand for one. */
    private StubServer.Response checkCaptcha(String key, Map<String, String> form) throws Exception {
        if (!captchaNeeded.contains(key)) {
            return null;
        }
        String given = form.get("captcha");
        if (captcha.equals(given)) {
            captchaNeeded.remove(key);
            captcha = newCaptcha();
            return null;
        }
        captcha = newCaptcha();
        return error(1101, given == null ? "captcha required" : "wrong captcha", captchaImage);
    }

    /** The code sent to the number must be given; it is used up. */
    private boolean takeCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    private synchronized StubServer.Response sendCode(Map<String, String> form) throws Exception {
        int type = Integer.parseInt(form.getOrDefault("type", "0"));
        String mobile = form.get("mobile");
        if (type == 14) {
            mobile = signedIn;
        }
        if (mobile == null || mobile.isEmpty()) {
            return error(1003, "no mobile number", null);
        }
        boolean known = accounts.containsKey(mobile);
        if ((type == 1 || type == 2 || type == 8 || type == 9) && known) {
            return error(1001, "this number already has an account", null);
        }
        if ((type == 4 || type == 5) && !known) {
            return error(1002, "no account with this number", null);
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(mobile, code);
        return FeedRoutes.success(new JSONObject().put("mobile", mobile).put("retry_time", RETRY_TIME));
    }

    private synchronized StubServer.Response refreshCaptcha() throws Exception {
        captcha = newCaptcha();
        return FeedRoutes.success(new JSONObject().put("captcha", captchaImage));
    }

    private synchronized StubServer.Response login(Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        StubServer.Response demand = checkCaptcha(mobile, form);
        if (demand != null) {
            return demand;
        }
        JSONObject account = accounts.get(mobile);
        if (account == null || !account.getString("password").equals(form.get("password"))) {
            captchaNeeded.add(mobile);
            return error(1009, "wrong number or password", null);
        }
        signedIn = mobile;
        return user(account);
    }

    private synchronized StubServer.Response registerAccount(Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        if (accounts.containsKey(mobile)) {
            return error(1001, "this number already has an account", null);
        }
        if (!takeCode(mobile, form.get("code"))) {
            return error(1202, "wrong code", null);
        }
        long id = nextUserId++;
        JSONObject account = new JSONObject().put("mobile", mobile).put("password", form.get("password"))
                .put("user_id", id).put("name", "reader" + id).put("screen_name", "reader" + id);
        accounts.put(mobile, account);
        signedIn = mobile;
        return user(account);
    }

    private synchronized StubServer.Response resetPassword(Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        JSONObject account = accounts.get(mobile);
        if (account == null) {
            return error(1002, "no account with this number", null);
        }
        if (!takeCode(mobile, form.get("code"))) {
            return error(1202, "wrong code", null);
        }
        account.put("password", form.get("password"));
        signedIn = mobile;
        return user(account);
    }

    private synchronized StubServer.Response changePassword(Map<String, String> form) throws Exception {
        JSONObject account = signedIn == null ? null : accounts.get(signedIn);
        if (account == null) {
            return error(1005, "not signed in", null);
        }
        if (!takeCode(signedIn, form.get("code"))) {
            return error(1202, "wrong code", null);
        }
        account.put("password", form.get("password"));
        return FeedRoutes.success(new JSONObject());
    }

    private synchronized StubServer.Response bind(Map<String, String> form) throws Exception {
        String mobile = form.get("mobile");
        JSONObject account = signedIn == null ? null : accounts.get(signedIn);
        if (account == null) {
            return error(1005, "not signed in", null);
        }
        if (accounts.containsKey(mobile)) {
            return error(1001, "this number already has an account", null);
        }
        if (!takeCode(mobile, form.get("code"))) {
            return error(1202, "wrong code", null);
        }
        accounts.remove(signedIn);
        account.put("mobile", mobile).put("password", form.get("password"));
        accounts.put(mobile, account);
        signedIn = mobile;
        return user(account);
    }
}
