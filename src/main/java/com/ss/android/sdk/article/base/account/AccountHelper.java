package com.ss.android.sdk.article.base.account;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ss.android.common.app.ActiveActivity;
import com.ss.android.sdk.article.base.ArticleSettings;
import com.ss.android.sdk.article.base.account.model.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The share-platform row of a send dialog: one button per platform the user can share to. A
 * platform the user is signed in to (enabled) is chosen or unchosen by a tap (visible means
 * chosen); tapping any other platform asks the user to sign in.
 */
public class AccountHelper {

    /**
     * The dialog the platform row belongs to. It is told when the account changes and gives the
     * layout of one platform button.
     */
    public interface AccountCallback extends LoginListener {
        int getPlatformItemLayout();
    }

    /** The request code of a sign-in screen started for the send dialogs. */
    public static final int REQUEST_CODE_LOGIN = 1029;

    private final Context context;
    private final ActiveActivity activeActivity;
    private final AccountCallback callback;
    private final LayoutInflater inflater;
    private final SpipeData accountManager;
    private final List<View> platformViews = new ArrayList<View>();
    private boolean firstLoad;

    public AccountHelper(Context context, ActiveActivity activeActivity, AccountCallback callback,
            LayoutInflater inflater) {
        this.context = context;
        this.activeActivity = activeActivity;
        this.callback = callback;
        this.inflater = inflater;
        this.accountManager = SpipeData.getInstance();
    }

    /** On a first load every platform the user is signed in to starts out chosen. */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /** Reads the platforms of the signed-in account and updates the buttons. */
    public void load() {
        if (firstLoad) {
            for (PlatformInfo info : accountManager.getPlatformsForShare(false)) {
                info.visible = info.enabled;
            }
            firstLoad = false;
        }
        updateView();
    }

    public SpipeData getAccountManager() {
        return accountManager;
    }

    /**
     * The button of the platform at index, for the given row; its tag is the platform.
     */
    public View createPlatformView(int index, PlatformInfo info, ViewGroup parent) {
        View view = inflater.inflate(callback.getPlatformItemLayout(), parent, false);
        view.setTag(info);
        view.setId(index + 1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlatformClick(v, (PlatformInfo) v.getTag());
            }
        });
        platformViews.add(view);
        bindPlatformView(view, info);
        return view;
    }

    /** Shows each platform button's name, whether it is signed in (activated) and chosen (selected). */
    public void updateView() {
        for (View view : platformViews) {
            bindPlatformView(view, (PlatformInfo) view.getTag());
        }
    }

    /** Draws attention to the platform buttons when a send needs a platform and none is chosen. */
    public void onNoPlatformSelected() {
        for (View view : platformViews) {
            AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(150);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(3);
            view.startAnimation(blink);
        }
    }

    /**
     * True when the result belongs to a sign-in started for a send dialog; the account itself is
     * updated by SpipeData, which tells the login listeners.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE_LOGIN;
    }

    void onPlatformClick(View view, PlatformInfo info) {
        if (info == null) {
            return;
        }
        if (info.enabled) {
            info.visible = !info.visible;
            bindPlatformView(view, info);
        } else if (activeActivity == null || activeActivity.isActive()) {
            ArticleSettings.getInstance().showLoginPrompt(context, false);
        }
    }

    private void bindPlatformView(View view, PlatformInfo info) {
        if (view == null || info == null) {
            return;
        }
        if (view instanceof TextView && info.nameResId != 0) {
            ((TextView) view).setText(info.nameResId);
        }
        view.setActivated(info.enabled);
        view.setSelected(info.enabled && info.visible);
    }
}
