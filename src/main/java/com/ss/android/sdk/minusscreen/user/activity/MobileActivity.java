/*
 * Hosts four phone-number account flows (register, login, password change and binding) in one
 * fragment container, picking the first screen from an intent extra. Static start helpers launch
 * the activity through ActivityNavigator with the flow type, and for password change also a resend
 * interval, as parameters. init reads the flow type, fills the matching FlowState held in
 * package-visible fields, and shows the first fragment. Later screens go through forward, which
 * adds the first fragment with no back stack entry and replaces later ones with slide animations
 * and a back stack entry; onBackPressed pops those entries or leaves for home once none remain.
 */
package com.ss.android.sdk.minusscreen.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.TelephonyUtil;
import com.ss.android.sdk.applog.event.EventLogger;
import com.ss.android.sdk.article.base.account.model.AccountData;
import com.ss.android.sdk.article.base.activity.BaseThemeActivity;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.user.activity.LoginInputHelper.BindMobileFragment;
import com.ss.android.sdk.minusscreen.user.activity.LoginInputHelper.ChangePasswordFragment;
import com.ss.android.sdk.minusscreen.user.activity.LoginInputHelper.LoginMobileFragment;
import com.ss.android.sdk.minusscreen.user.activity.LoginInputHelper.RegisterMobileFragment;
import com.ss.android.sdk.minusscreen.user.navigation.ActivityNavigator;

public class MobileActivity extends BaseThemeActivity {
    public static final int FLOW_REGISTER = 1;
    private static final int FLOW_LOGIN = 2;
    private static final int FLOW_CHANGE_PASSWORD = 3;
    private static final int FLOW_BIND = 4;

    public static final String BUNDLE_FLOW_TYPE = "flow_type";

    public static final String BUNDLE_CAPTCHA_DATA = "captcha_data";
    public static final String BUNDLE_CAPTCHA_SCENARIO = "captcha_scenario";

    public static final String BUNDLE_MOBILE = "mobile";
    public static final String BUNDLE_RESEND_TIME = "resend_time";

    /**
     * Mutable per-flow values: resendTime starts at -1 and sentTime at 0 until a flow sets them,
     * and init sets both only for password change.
     */
    public static class FlowState {
        public String mobile = "";
        public int resendTime = -1;
        public long sentTime = 0;
        public boolean captchaRequired = false;
        public String captchaCode = "";
    }

    /**
     * Separate instances keep the register, login and reset flows from sharing values; the bind
     * flow has no state object here.
     */
    FlowState mRegisterState = new FlowState();
    FlowState mLoginState = new FlowState();
    FlowState mResetState = new FlowState();

    /**
     * True only when the intent carries flow_type 1; a null intent or a missing extra (read as 0)
     * gives false.
     */
    public static boolean isRegisterSuccess(Intent intent) {
        return intent != null && intent.getIntExtra(BUNDLE_FLOW_TYPE, 0) == FLOW_REGISTER;
    }

    public static void startRegister(Fragment fragment, int requestCode) {
        start(fragment, requestCode, FLOW_REGISTER);
    }

    public static void startRegister(Activity activity, int requestCode) {
        start(activity, requestCode, FLOW_REGISTER);
    }

    public static void startLogin(Fragment fragment, int requestCode) {
        start(fragment, requestCode, FLOW_LOGIN);
    }

    /**
     * Unlike the other starters this also passes the resend interval, which init reads back with a
     * default of 60 when it is absent.
     */
    public static void startChangePassword(Fragment fragment, int resendTime, int requestCode) {
        ActivityNavigator.Builder.from(fragment).to(MobileActivity.class).param(BUNDLE_FLOW_TYPE, FLOW_CHANGE_PASSWORD)
                .param(BUNDLE_RESEND_TIME, resendTime).requestCode(requestCode).start();
    }

    public static void startBind(Fragment fragment, int requestCode) {
        start(fragment, requestCode, FLOW_BIND);
    }

    private static void start(Fragment fragment, int requestCode, int flowType) {
        ActivityNavigator.Builder.from(fragment).to(MobileActivity.class).param(BUNDLE_FLOW_TYPE, flowType)
                .requestCode(requestCode).start();
    }
    public static void startLogin(Activity activity, int requestCode) {
        start(activity, requestCode, FLOW_LOGIN);
    }
    private static void start(Activity activity, int requestCode, int flowType) {
        ActivityNavigator.Builder.from(activity).to(MobileActivity.class).param(BUNDLE_FLOW_TYPE, flowType)
                .requestCode(requestCode).start();
    }

    @Override
    public void init() {
        super.init();
        getWindow().setBackgroundDrawableResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_update_activity_bg"), AppData.getInstance().isNightMode()));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A missing extra falls back to login, while an unknown value reaches the last branch and
        // finishes the activity.
        int flowType = getIntent().getIntExtra(BUNDLE_FLOW_TYPE, FLOW_LOGIN);

        // The device's own number is used to prefill the login flow
        TelephonyManager tm;
        // Failure to get the telephony service is caught, so mobile ends up empty instead of init
        // crashing.
        try {
            tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            tm = null;
        }
        // Looked up for every flow, but only the login branch stores it.
        String mobile = tm == null ? "" : TelephonyUtil.getMobileNumber(tm);

        if (flowType == FLOW_REGISTER) {
            EventLogger.onEventSimple(this, "login_register", "mobile_register_enter");
            forward(new RegisterMobileFragment());
        } else if (flowType == FLOW_LOGIN) {
            mLoginState.mobile = mobile;
            forward(new LoginMobileFragment());
        } else if (flowType == FLOW_CHANGE_PASSWORD) {
            // Stamps the entry time in milliseconds alongside the resend interval from the intent.
            mResetState.sentTime = System.currentTimeMillis();
            mResetState.resendTime = getIntent().getIntExtra(BUNDLE_RESEND_TIME, 60);
            // The number for this flow comes from the account token field, not from the telephony
            // lookup.
            mResetState.mobile = AccountData.instance.token;
            forward(new ChangePasswordFragment());
        } else if(flowType == FLOW_BIND) {
            forward(new BindMobileFragment());
        } else {
            finish();
        }
    }

    @Override
    public int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_mobile_activity");
    }

    @Override
    public void onBackPressed() {
        // With no back stack entries only the first fragment is showing, and it was added without
        // addToBackStack, so back navigates home instead of emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            ActivityNavigator.navigateToHome(this, true, true);
        }
        else {
            back();
        }
    }

    public void forward(Fragment fragment) {
        forward(fragment, false);
    }

    // With backFirst set and a back stack present, this pops instead of adding the fragment
    public void forward(Fragment fragment, boolean backFirst) {
        // Null and empty both mean nothing is shown yet; the first fragment is added without a
        // back stack entry so back cannot remove it.
        if (getSupportFragmentManager().getFragments() == null
                || getSupportFragmentManager().getFragments().isEmpty()) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResourcesId.inst().getId("id", "jrtt_fragment_container"), fragment)
                    .commitAllowingStateLoss();
        } else if (backFirst && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The passed fragment is dropped here; popping returns to the previous screen instead.
            back();
        } else {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Enter, exit, pop-enter and pop-exit animations, so a push slides in from the right
            // and a pop slides back the other way.
            ft.setCustomAnimations(
                    ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_left"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_in_left"),
                    ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
            ft.replace(ResourcesId.inst().getId("id", "jrtt_fragment_container"), fragment);
            ft.addToBackStack(null);
            // Allowing state loss lets the commit run even after the activity state has been
            // saved, at the cost of this transaction possibly being lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    private void back() {
        // popBackStack is asynchronous, so the previous fragment returns on the fragment manager's
        // next pass, not before this call returns.
        getSupportFragmentManager().popBackStack();
    }
}
