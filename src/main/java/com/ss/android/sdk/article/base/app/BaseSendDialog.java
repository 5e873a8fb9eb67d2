/*
 * A share/send dialog base that, on construction, builds an AccountHelper around the owning
 * activity. In onCreate it loads the share platforms and registers itself as a login listener.
 * Messages posted to messageHandler reach dispatchMessage only while the dialog is still
 * reachable, and become success or failure toasts. The active flag gates both login updates and
 * message handling, and it turns false only when onStop sees the owning activity finishing.
 * Subclasses supply the layout through getLayoutId and can add handling for failures through
 * onExtraMessage.
 */
package com.ss.android.sdk.article.base.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Toast;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.account.AccountHelper;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;

import java.lang.ref.WeakReference;

public abstract class BaseSendDialog extends Dialog implements AccountHelper.AccountCallback {

    /**
     * The activity.
     */
    protected Context activity;

    /**
     * Starts true and is cleared only in onStop when the activity is finishing; nothing here sets
     * it back.
     */
    public boolean active = true;

    /**
     * If the activity is started.
     */
    public boolean started;

    /**
     * Built at field initialisation, before the constructor body runs; it holds the dialog weakly,
     * so a pending message does not keep a dismissed dialog in memory.
     */
    protected Handler messageHandler = new WeakDialogHandler(this);
    protected AccountHelper accountHelper;

    /**
     * Account manger instance.
     */
    protected SpipeData accountManager;

    /**
     * Platform items.
     */
    protected PlatformInfo[] items;

    static class WeakDialogHandler extends Handler {

        WeakReference<BaseSendDialog> dialogRef;

        /**
         * The handler keeps no strong reference to the dialog; if the dialog was collected,
         * handleMessage drops the message.
         */
        public WeakDialogHandler(BaseSendDialog dialog) {
            this.dialogRef = new WeakReference<BaseSendDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseSendDialog dialog = dialogRef.get();
            if (null != dialog) {
                dialog.dispatchMessage(msg);
            }
        }

    }

    protected abstract int getLayoutId();

    public BaseSendDialog(Activity activity, int theme) {
        super(activity, theme);
        // Must run before onCreate, which uses the accountHelper created here.
        attachActivity(activity);
    }

    protected void attachActivity(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = LayoutInflater.from(this.activity);
        ActiveActivity active = null;
        // An activity that is not an ActiveActivity gives the helper a null active reference.
        if (this.activity instanceof ActiveActivity) {
            active = (ActiveActivity) this.activity;
        }
        accountHelper = new AccountHelper(this.activity, active, this, inflater);
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(getLayoutId());

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        accountHelper.setFirstLoad(true);
        accountHelper.load();
        // The account manager is taken after load, and items is filled here; resetItems iterates
        // items, so it needs onCreate to have run first.
        accountManager = accountHelper.getAccountManager();
        items = accountManager.getPlatformsForShare(false);
        // The dialog registers itself, so onLoginStateChanged will refresh the helper's view while
        // active is true.
        accountManager.addLoginListener(this);
    }

    @Override
    public void onLoginStateChanged(boolean success, int code) {
        if (!active) {
            return;
        }

        accountHelper.updateView();
    }

    @Override
    public void onStop() {
        started = false;
        // A plain stop keeps active true, so messages that arrive later are still handled; only a
        // finishing activity silences the dialog.
        if (((Activity)activity).isFinishing()) {
            active = false;
        }
    }

    void dispatchMessage(Message msg) {
        if (!active) {
            return;
        }
        // Code 1009 goes to onSendSuccess; 1010 shows an error toast chosen by arg1 and then calls
        // onExtraMessage; any other code is ignored.
        switch (msg.what) {
        case 1009:
            onSendSuccess(msg);
            break;
        case 1010:
            showSendError(msg.arg1);
            onExtraMessage(msg);
        default:
            break;
        }
    }

    protected void onSendSuccess(Message msg) {
        // Nothing to show without a result object.
        if(msg.obj==null){
            return;
        }
        Toast.makeText(this.getOwnerActivity(),
                ResourcesId.inst().getId("string","jrtt_ss_send_success"), Toast.LENGTH_SHORT).show();
    }

    protected void showSendError(int errcode) {

        // This is the fallback for unlisted codes; for example, errcode 14 replaces it with the
        // timeout string, and 7 keeps the unknown-failure string.
        int strID = ResourcesId.inst().getId("string","jrtt_ss_send_fail_unknown");
        switch (errcode) {

        case 105:
            // For code 105, every platform item is disabled and the view is refreshed before the
            // toast is shown.
            resetItems();
            strID = ResourcesId.inst().getId("string","jrtt_ss_send_fail_session_expire");
            break;

        case 15:
            strID = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_network_error");
            break;

        case 14:
            strID = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_network_timeout");
            break;

        case 12:
            strID = ResourcesId.inst().getId("string", "jrtt_ss_send_fail_no_connection");
            break;

        default:
            strID = ResourcesId.inst().getId("string","jrtt_ss_send_fail_unknown");
            break;
        }
        // The owner activity used here was set in attachActivity.
        Toast.makeText(this.getOwnerActivity(), strID, Toast.LENGTH_SHORT).show();
    }

    protected void onExtraMessage(Message msg) {
        // do nothing.
    }

    protected void resetItems() {
        // This disables every platform item, whatever its state, and then redraws through the
        // helper.
        for (PlatformInfo item : items) {
            item.enabled = false;
        }
        accountHelper.updateView();
    }

}
