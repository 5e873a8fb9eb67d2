/*
 * Base activity that builds a title-bar screen from layouts and views looked up by resource name,
 * and restyles it for day or night. onCreate reads the back-animation choice and runs onCreateHook
 * before setContentView, because window features must be requested before content is set. init
 * then finds the root, title bar, buttons, overlay and swipe layer, and wires the back button and
 * swipes to onBackPressed. onResume compares the night flag from ArticleSettings with the cached
 * mIsNightMode and restyles through tryRefreshTheme when they differ. Subclasses change behaviour
 * by overriding the layout, theme-mode, background and swipe getters.
 */
package com.ss.android.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.ArticleSettings;

public class BaseThemeActivity extends SSActivity {
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    public static final int BACK_ANIMATION_VIEW = 1;
    public static final int BACK_ANIMATION_DEFAULT = BACK_ANIMATION_ACTIVITY;
    protected static final int THEME_MODE_DAYNIGHT = 0;
    protected static final int THEME_MODE_NONE = 1;
    protected static final int THEME_MODE_OVERLAY = 2;
    /**
     * Holds one of the THEME_MODE constants after init normalizes it, and decides how
     * onDayNightThemeChanged reacts.
     */
    protected int mThemeMode;
    protected int mBackAnimation;
    /**
     * Last night state applied. Because it starts false, a first resume in day mode restyles
     * nothing and the layout's own colors stay, while a first resume in night mode applies night
     * styling.
     */
    protected boolean mIsNightMode = false;
    protected ArticleSettings mSdkAppData;
    protected View mRootView;
    protected View mTitleBar;
    protected TextView mBackBtn;
    protected TextView mRightBtn;
    protected TextView mTitleView;
    protected ProgressBar mRightProgress;
    protected View mNightModeOverlay;
    protected SwipeOverlayFrameLayout mSwipeOverlay;
    /**
     * Lets finishAfterAnimation ignore a second call while the slide-out is running.
     */
    private boolean mFinishAnimating = false;

    protected int getThemeMode() {
        return THEME_MODE_DAYNIGHT;
    }

    protected int getBackAnimation() {
        return BACK_ANIMATION_DEFAULT;
    }

    protected int getTitleBarLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_title_bar");
    }

    protected int getLayout() {
        return ResourcesId.inst().getId("layout", "jrtt_fragment_activity");
    }

    protected int getDayBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_default_window_bg");
    }

    protected int getNightBackgroundRes() {
        return ResourcesId.inst().getId("color", "jrtt_default_window_bg_night");
    }

    public void setDayNightThemeModeUgly() {
        // Note: mIsNightMode is not decided here
        this.mThemeMode = THEME_MODE_DAYNIGHT;
    }

    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mBackAnimation = getBackAnimation();
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects requestWindowFeature once content
        // is set; overrides that request other features belong here.
        onCreateHook();

        setContentView(getLayout());
        mSdkAppData = ArticleSettings.getInstance();
        // Runs last because it looks up views that exist only after setContentView.
        init();
    }

    protected void onCreateHook() {
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
    }

    protected void init() {
        mThemeMode = getThemeMode();
        // Any value other than NONE or OVERLAY falls back to DAYNIGHT, so an override returning 7
        // behaves like 0.
        if (mThemeMode != THEME_MODE_NONE && mThemeMode != THEME_MODE_OVERLAY) {
            mThemeMode = THEME_MODE_DAYNIGHT;
        }

        this.mRootView = findViewById(ResourcesId.inst().getId("id", "jrtt_root_view"));
        mTitleBar = findViewById(ResourcesId.inst().getId("id", "jrtt_title_bar"));
        mNightModeOverlay = findViewById(ResourcesId.inst().getId("id", "jrtt_night_mode_overlay"));
        // The four title-bar children are searched only inside the title bar, so a layout without
        // one leaves them all null, and every later use checks for null.
        if (mTitleBar != null) {
            mBackBtn = (TextView) mTitleBar.findViewById(ResourcesId.inst().getId("id", "jrtt_back"));
        }

        if (mTitleBar != null) {
            mRightBtn = (TextView) mTitleBar.findViewById(ResourcesId.inst().getId("id", "jrtt_right_text"));
        }

        if (mTitleBar != null) {
            mTitleView = (TextView) mTitleBar.findViewById(ResourcesId.inst().getId("id", "jrtt_title"));
        }

        if (mTitleBar != null) {
            mRightProgress = (ProgressBar) mTitleBar.findViewById(ResourcesId.inst().getId("id", "jrtt_right_progress"));
        }

        if (mBackBtn != null) {
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onBackBtnClick();
                }
            });
        }

        View view = findViewById(ResourcesId.inst().getId("id", "jrtt_swipe_overlay"));
        if (view != null && view instanceof SwipeOverlayFrameLayout) {
            mSwipeOverlay = (SwipeOverlayFrameLayout)view;
        }

        // The listener is attached only if swipes are enabled at init, and each callback checks
        // useSwipe again, so an override can turn swipes off later.
        if (useSwipe() && mSwipeOverlay != null) {
            mSwipeOverlay.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                @Override
                public boolean onSwipeRight() {
                    // useSwipeRight picks the one direction that goes back: true means a right
                    // swipe and false a left swipe. Returning true reports the gesture as
                    // consumed.
                    if (useSwipe() && useSwipeRight()) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onSwipeLeft() {
                    if (useSwipe() && (!useSwipeRight())) {
                        onBackPressed();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    protected boolean useSwipe() {
        return true;
    }
    protected boolean useSwipeRight() {
        return true;
    }

    protected void onBackBtnClick() {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.mSdkAppData != null) {
            boolean isNightMode = this.mSdkAppData.isNightMode();
            if(this.mIsNightMode != isNightMode) {
                //if differs, update
                this.mIsNightMode = isNightMode;
                tryRefreshTheme();
            }
        }

    }

    @Override
    protected void tryRefreshTheme() {
        onDayNightThemeChanged();
    }

    /**
     * NONE leaves views alone, and OVERLAY only shows or hides the night overlay. DAYNIGHT swaps
     * root, title bar, title text and button resources for mIsNightMode. Back-button tinting and
     * the back icon depend on mSdkAppData, which onCreate loads.
     */
    protected void onDayNightThemeChanged() {
        if (mThemeMode == THEME_MODE_NONE) {
            return;
        } else if (mThemeMode == THEME_MODE_OVERLAY) {
            if (mNightModeOverlay != null) {
                if (this.mIsNightMode) {
                    mNightModeOverlay.setVisibility(View.VISIBLE);
                } else {
                    mNightModeOverlay.setVisibility(View.GONE);
                }
            }
            return;
        }

        Resources res = getResources();
        boolean isNightMode = this.mIsNightMode;

        int rootBgRes, titleBarBgRes, titleTextColorRes, btnBgRes, backIconRes;
        ColorStateList btnTextColorList;
        rootBgRes = isNightMode ? getNightBackgroundRes() : getDayBackgroundRes();
        titleBarBgRes = isNightMode ?
                ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar_night") : ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar");
        titleTextColorRes = isNightMode ?
                ResourcesId.inst().getId("color", "jrtt_title_text_color_night") : ResourcesId.inst().getId("color", "jrtt_title_text_color");
        btnBgRes = isNightMode ?
                ResourcesId.inst().getId("drawable", "jrtt_btn_common_night") : ResourcesId.inst().getId("drawable", "jrtt_btn_common");
        backIconRes = isNightMode ?
                ResourcesId.inst().getId("drawable", "jrtt_btn_back_night") : ResourcesId.inst().getId("drawable", "jrtt_btn_back");
        btnTextColorList = isNightMode ?
                res.getColorStateList(ResourcesId.inst().getId("color", "jrtt_btn_common_text_night")) :
                res.getColorStateList(ResourcesId.inst().getId("color", "jrtt_btn_common_text"));

        if (mRootView != null) {
            mRootView.setBackgroundResource(rootBgRes);
        }
        if (mTitleView != null) {
            mTitleView.setTextColor(res.getColor(titleTextColorRes));
        }
        if (mTitleBar != null) {
            mTitleBar.setBackgroundResource(titleBarBgRes);
        }
        if (mBackBtn != null) {
            if(mSdkAppData.shouldTintBackButton()) {
                ViewUtils.setBackgroundResource(mBackBtn, btnBgRes);
            }
            mBackBtn.setTextColor(btnTextColorList);
            if (mSdkAppData.shouldShowBackIcon()) {
                // Clearing first means the back icon replaces whatever compound drawable was
                // there, and it ends up on the left.
                mBackBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mBackBtn.setCompoundDrawablesWithIntrinsicBounds(backIconRes, 0, 0, 0);
            }
        }
        if (mRightBtn != null) {
            ViewUtils.setBackgroundResource(mRightBtn, btnBgRes);
            mRightBtn.setTextColor(btnTextColorList);
        }
    }

    public TextView getBackBtn() {
        return mBackBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void showTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideTitleBar() {
        if (mTitleBar != null) {
            mTitleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the root view out with the slide-out-right animation and finishes when the animation
     * ends. Calls made while finishing or already animating do nothing. With no root view, or if
     * the animation cannot be loaded or started, the activity finishes at once.
     */
    protected void finishAfterAnimation() {
        if (isFinishing()) {
            return;
        }
        if (mRootView != null) {
            if (mFinishAnimating) {
                return;
            } else {
                mFinishAnimating = true;
            }
            try{
                Animation slide;
                slide = AnimationUtils.loadAnimation(this, ResourcesId.inst().getId("anim", "jrtt_slide_out_right"));
                slide.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mFinishAnimating = false;
                        finish();
                        // The view has already slid out, so the window's own exit transition is
                        // suppressed.
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mRootView.startAnimation(slide);
            }catch (Throwable e) {
                finish();
            }
        } else {
            finish();
        }
    }
}
