/*
 * Exercises MobileActivity's phone-number account pages against the StubServer: password login,
 * registration by SMS code, a captcha after a failed login, password reset, change of password and
 * binding a number. openLogin reaches the page the way the SDK does, from an attached host
 * activity, while openFlow starts MobileActivity directly with a flow type and a resend time as
 * extras. Each page is a fragment in jrtt_fragment_container that is replaced as the flow moves
 * on, so tests and helpers fetch the current one again through screen after each step. Results are
 * checked on SpipeData's shared login state and on the requests the server recorded.
 */
package com.ss.android.sdk.minusscreen.user.activity;

import com.ss.android.StandInTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.task.AccountTask;
import com.ss.android.sdk.minusscreen.MinusScreenSdk;
import com.ss.android.sdk.minusscreen.SsNewsApi;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest extends StandInTest {
    /**
     * Set before each test; openFlow uses it as the intent's context.
     */
    private Application app;

    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SsNewsApi.init(app, "key1");
        // An answer without a user signs a previous test's account out.
        SpipeData.getInstance().handleAccountResult(Message.obtain(null, 1001, new AccountTask.AccountResult()));
    }

    /**
     * Resolves view ids by resource name through ResourcesId.
     */
    private static int id(String name) {
        return ResourcesId.inst().getId("id", name);
    }

    /** The login screen as the SDK opens it for the host. */
    private MobileActivity openLogin() {
        // A bare Activity is enough as the host: attaching it to MinusScreenSdk starts
        // MobileActivity, as asserted below.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MinusScreenSdk.getInstance().onActivityAttached(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MobileActivity.class.getName(), started.getComponent().getClassName());
        MobileActivity activity = Robolectric.buildActivity(MobileActivity.class, started).setup().get();
        // Idling lets the first page fragment be added before a test looks for it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Idles before looking, so a pending fragment replacement has happened and the view returned
     * is the current page, not the one before a click.
     */
    private static View screen(MobileActivity activity) {
        ShadowLooper.idleMainLooper();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(id("jrtt_fragment_container"));
        return f.getView();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(View screen, String field, String text) {
        ((EditText) screen.findViewById(id(field))).setText(text);
    }

    @Test
    public void loginWithPasswordSignsInAndAMalformedNumberIsRefused() throws Exception {
        MobileActivity activity = openLogin();
        View login = screen(activity);
        // A seven-digit number is refused on the device: the jrtt_error_mobile_length toast shows
        // and no login request is sent.
        type(login, "jrtt_mobile_input", "1380000");
        type(login, "jrtt_password_input", "secret1");
        login.findViewById(id("jrtt_login_btn")).performClick();
        assertEquals(activity.getString(ResourcesId.inst().getId("string", "jrtt_error_mobile_length")),
                ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/user/mobile/login/v2/").isEmpty());

        // The password typed earlier is still in its field, so only the number changes for the
        // second try.
        type(login, "jrtt_mobile_input", "13800000001");
        login.findViewById(id("jrtt_login_btn")).performClick();
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // A successful login finishes the activity with RESULT_OK and leaves SpipeData signed in
        // as the user the server returns for this number.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(SpipeData.getInstance().isLoggedIn());
        assertEquals(5001, SpipeData.getInstance().getUserId());
    }

    @Test
    public void registerSendsACodeThatSignsInAndTheCountdownBlocksResend() throws Exception {
        MobileActivity activity = openLogin();
        // The register link replaces the login page with a number page.
        screen(activity).findViewById(id("jrtt_register")).performClick();
        View number = screen(activity);
        type(number, "jrtt_mobile_input", "13900000077");
        ((CheckBox) number.findViewById(id("jrtt_user_agreement_cb"))).setChecked(true);
        number.findViewById(id("jrtt_next_btn")).performClick();
        // Waits both for the server to record a code for the number and for the code page to
        // appear.
        waitFor(() -> server.sentCode("13900000077") != null && screen(activity).findViewById(id("jrtt_code_input")) != null);

        View code = screen(activity);
        TextView resend = code.findViewById(id("jrtt_resend_btn"));
        // A fresh code starts the countdown, so resend stays disabled at first.
        assertFalse("the countdown blocks a second code", resend.isEnabled());
        type(code, "jrtt_code_input", server.sentCode("13900000077"));
        type(code, "jrtt_password_input", "newpass7");
        code.findViewById(id("jrtt_next_btn")).performClick();
        waitFor(() -> SpipeData.getInstance().isLoggedIn());
        assertTrue(SpipeData.getInstance().isLoggedIn());
        // Exactly one register request shows that the code page submitted once.
        assertEquals(1, server.received("/user/mobile/register/v2/").size());
    }

    @Test
    public void aCaptchaDemandedAfterAFailedLoginIsShownAndItsAnswerSent() throws Exception {
        // The server log persists across tests, so counts are taken from this snapshot.
        int before = server.received("/user/mobile/login/v2/").size();
        MobileActivity activity = openLogin();
        View login = screen(activity);
        type(login, "jrtt_mobile_input", "13800000002");
        type(login, "jrtt_password_input", "wrong");
        login.findViewById(id("jrtt_login_btn")).performClick();
        // The first attempt with "wrong" must be answered before the second click.
        waitFor(() -> server.received("/user/mobile/login/v2/").size() == before + 1);
        ShadowLooper.idleMainLooper();
        // A second login after the failure brings up the dialog fragment tagged "captcha".
        login.findViewById(id("jrtt_login_btn")).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("captcha") != null);
        DialogFragment captcha = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("captcha");
        assertNotNull("the stand-in's captcha is shown", captcha);
        Dialog dialog = captcha.getDialog();
        // A drawable on jrtt_captcha shows that the captcha image was loaded into the dialog.
        assertNotNull(((ImageView) dialog.findViewById(id("jrtt_captcha"))).getDrawable());

        // The password is corrected before the captcha is answered, so the request that carries
        // the answer also has the right password.
        type(login, "jrtt_password_input", "secret2");
        String answer = server.captchaAnswer();
        ((EditText) dialog.findViewById(id("jrtt_captcha_edit"))).setText(answer);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // Three login requests in all: the first failure, the attempt answered with a captcha
        // demand, and the final one with the answer.
        assertEquals(before + 3, server.received("/user/mobile/login/v2/").size());
        List<StubServer.Request> logins = server.received("/user/mobile/login/v2/");
        assertEquals(answer, logins.get(logins.size() - 1).form().get("captcha"));
        assertTrue(SpipeData.getInstance().isLoggedIn());
        assertEquals(5002, SpipeData.getInstance().getUserId());
    }

    /** Fills the code page with the code the stand-in "sent" and a password, and submits it. */
    private static void submitCode(MobileActivity activity, String mobile, String password) throws Exception {
        // Waits until the server has a code for this number and the code page is showing, then
        // submits that code.
        waitFor(() -> server.sentCode(mobile) != null && screen(activity).findViewById(id("jrtt_code_input")) != null);
        View code = screen(activity);
        type(code, "jrtt_code_input", server.sentCode(mobile));
        type(code, "jrtt_password_input", password);
        code.findViewById(id("jrtt_next_btn")).performClick();
        waitFor(activity::isFinishing);
        // Each flow ends by finishing MobileActivity with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Fills and submits the number page used by the reset and bind flows, ticking the agreement
     * box as well.
     */
    private static void submitNumber(MobileActivity activity, String mobile) {
        View number = screen(activity);
        type(number, "jrtt_mobile_input", mobile);
        ((CheckBox) number.findViewById(id("jrtt_user_agreement_cb"))).setChecked(true);
        number.findViewById(id("jrtt_next_btn")).performClick();
    }

    /**
     * Skips the SDK host and starts MobileActivity directly with BUNDLE_FLOW_TYPE and
     * BUNDLE_RESEND_TIME extras.
     */
    private MobileActivity openFlow(int flowType, int resendTime) {
        Intent intent = new Intent(app, MobileActivity.class).putExtra(MobileActivity.BUNDLE_FLOW_TYPE, flowType)
                .putExtra(MobileActivity.BUNDLE_RESEND_TIME, resendTime);
        return Robolectric.buildActivity(MobileActivity.class, intent).setup().get();
    }

    @Test
    public void resetChangePasswordAndBindEachReachTheStandIn() throws Exception {
        MobileActivity login = openLogin();
        type(screen(login), "jrtt_mobile_input", "13800000003");
        // The forget link is used with a number already typed on the login page; the reset flow
        // then asks for the number on its own page.
        screen(login).findViewById(id("jrtt_forget")).performClick();
        submitNumber(login, "13800000003");
        submitCode(login, "13800000003", "reset3");
        // Completing the reset signs in as the user the server keeps for this number.
        assertEquals(5003, SpipeData.getInstance().getUserId());

        // Change password: the code was sent before the page opened; resend waits for the countdown.
        MobileActivity change = openFlow(3, 1);
        TextView resend = screen(change).findViewById(id("jrtt_resend_btn"));
        assertFalse(resend.isEnabled());
        // Both real time and the main looper's clock are moved past one second, so the countdown
        // has ended whichever clock drives it.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(resend.isEnabled());
        resend.performClick();
        submitCode(change, "13800000003", "changed3");
        // reduce((a, b) -> b) picks the last send_code request, which must carry type "14".
        assertEquals("14", server.received("/user/mobile/send_code/v2/").stream()
                .reduce((a, b) -> b).get().form().get("type"));

        // Flow type 4 with no resend wait runs the bind steps: number, code and password.
        MobileActivity bind = openFlow(4, 0);
        submitNumber(bind, "13900000088");
        submitCode(bind, "13900000088", "bound88");
        // The first bind request carries the bound number in its form.
        assertEquals("13900000088", server.received("/user/mobile/bind_mobile/v2/").get(0).form().get("mobile"));
    }
}
