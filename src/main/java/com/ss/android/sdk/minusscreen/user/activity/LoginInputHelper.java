/*
 * Phone-number account screens for MobileActivity: login by mobile and password, registration,
 * password recovery, password change and mobile binding. Registration, recovery and binding each
 * run in two steps. A mobile-input fragment asks AccountManager to send a code, and a
 * code-and-password fragment then submits the code. Both steps read and write a FlowState kept on
 * the activity, so the number and the send and resend times carry over between them.
 * AccountManager replies arrive as Messages through a WeakHandler into handleMsg. Each subclass
 * tracks its events and handles its own outcome first, then defers to AccountBaseFragment, which
 * runs the captcha dialog and passes results to AccountManager. Static helpers attach clear
 * buttons, hint colors and chained focus listeners to the EditTexts.
 */
package com.ss.android.sdk.minusscreen.user.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ss.android.common.util.FormValidator;
import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.TextBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.app.ui.BaseFragment;
import com.ss.android.sdk.article.base.account.SpipeData;
import com.ss.android.sdk.article.base.activity.BrowserActivity;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.utils.AppUtil;
import com.ss.android.sdk.minusscreen.common.data.AppData;
import com.ss.android.sdk.minusscreen.user.activity.MobileActivity.FlowState;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.AccountMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.BindMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.CaptchaMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.ChangePasswordMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.CodeSentMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.LoginMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.RegisterMessage;
import com.ss.android.sdk.minusscreen.user.navigation.AccountManager.ResetPasswordMessage;
import com.ss.android.sdk.minusscreen.user.navigation.CountdownTimer;
import com.ss.android.sdk.minusscreen.user.navigation.Route;
import com.ss.android.sdk.minusscreen.user.navigation.Tracker;

/**
 * Helper class for login inputs
 */
public final class LoginInputHelper {

  /**
   * Adds a text watcher that resets the hint color whenever the field becomes empty. The color is
   * the day or night variant picked from AppData's current night-mode flag, not from a fragment's
   * nightMode field. Non-empty text leaves the hint color as it is, and a null EditText is
   * ignored.
   */
  private static void bindHintColor(final EditText editText, final Resources resources) {
    if (editText == null) {
      return;
    }
    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        final String mobile = s.toString();
        if (mobile.length() == 0) {
          editText.setHintTextColor(
              resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"),
                  AppData.getInstance().isNightMode())));
        }
      }
    });
  }

  /**
   * Bind "clear" button logic to an EditText
   *
   * @param editText edit text to clear input
   * @param clearView view to trigger clear function
   */
  public static void bindClearButton(final EditText editText, final View clearView) {
    if (editText == null || clearView == null) {
      return;
    }
    // Sets the starting visibility before any listener exists, so a field that already has text
    // and focus shows its clear button at once.
    updateClearVisibility(clearView, editText.getText(), editText.hasFocus());

    // The focus listener already on the field is captured and called after the new one. A listener
    // installed earlier, such as the one from requestFocusOnce, therefore keeps working. The order
    // of binding calls decides which listener wraps which.
    final OnFocusChangeListener previousListener = editText.getOnFocusChangeListener();

    editText.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Only focus changes of this EditText touch the clear view, but the previous listener is
        // called for any view passed in.
        if (editText == v) {
          if (hasFocus) {
            updateClearVisibility(clearView, editText.getText(), editText.hasFocus());
          } else {
            clearView.setVisibility(View.GONE);
          }
        }
        if (previousListener != null) {
          previousListener.onFocusChange(v, hasFocus);
        }
      }
    });

    clearView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Setting empty text fires the text watcher below, which hides the clear view again
        // because the text length becomes zero.
        editText.setText("");
      }
    });

    editText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateClearVisibility(clearView, s, editText.hasFocus());
      }
    });
  }

  /**
   * Wraps the view's current focus listener so the new listener runs first and the previous one
   * second. Unlike bindClearButton it has no view check. A null listener just forwards every
   * change to the previous one.
   */
  private static void chainFocusListener(View v, final OnFocusChangeListener listener) {
    final OnFocusChangeListener previous = v.getOnFocusChangeListener();
    v.setOnFocusChangeListener(new OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (listener != null) {
          listener.onFocusChange(v, hasFocus);
        }
        if (previous != null) {
          previous.onFocusChange(v, hasFocus);
        }
      }
    });
  }

  /**
   * The clear view is visible only when the field is focused and non-empty. Focused with "1" shows
   * it. Focused with empty text, or unfocused with any text, hides it with GONE, which frees its
   * layout space.
   */
  private static void updateClearVisibility(View clearView, Editable text, boolean hasFocus) {
    if (hasFocus) {
      if (text.toString().length() > 0) {
        clearView.setVisibility(View.VISIBLE);
      } else {
        clearView.setVisibility(View.GONE);
      }
    } else {
      clearView.setVisibility(View.GONE);
    }
  }

  /**
   * Base Fragment Class
   */
  public static abstract class AccountBaseFragment extends BaseFragment
      implements WeakHandler.HandlerCallback {
    /**
     * All fragments here report their events under this one tracker category.
     */
    protected Tracker tracker = new Tracker("login_register");

    /**
     * The handler, account manager and flow state are created in onActivityCreated. Until then
     * they are null, so anything that sends a request must run after that point.
     */
    protected WeakHandler handler;
    protected AccountManager accountManager;
    /**
     * Flow state owned by the hosting MobileActivity, picked by each subclass through
     * getActivityState. It is shared with the other fragments of the same flow, so the mobile,
     * sentTime and resendTime written here are what the next screen reads.
     */
    protected MobileActivity.FlowState mState;
    protected TextView titleBtn;

    /**
     * Built lazily by showLoading and dropped in onDestroyView, so each view gets its own dialog.
     */
    private ProgressDialog loadingDialog;

    /**
     * Night mode the views were last themed for. It starts false and is reset to false in
     * onDestroyView. onResume therefore calls applyTheme for a fresh view only when AppData
     * reports night mode; in day mode the layouts' own colors stay.
     */
    protected boolean nightMode;

    private View root;
    protected View titleBar;
    /**
     * Set once requestFocusOnce has run, so focus and keyboard setup happens once per fragment
     * instance. onActivityCreated clears it when the state carries the captchaRequired flag.
     */
    private boolean isFocus = false;

    /**
     * Finds the title-bar views in the subclass layout. titleBtn is dereferenced right away, so
     * every layout used with these fragments needs the title view. Its compound drawables are
     * cleared.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (view != null) {
        root = view.findViewById(ResourcesId.inst().getId("id", "jrtt_root_view"));
        titleBar = view.findViewById(ResourcesId.inst().getId("id", "jrtt_title_bar"));
        titleBtn = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_title"));
        backBtn = (TextView) view.findViewById(ResourcesId.inst().getId("id", "jrtt_back"));
        titleBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
      }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // getActivityState is abstract, so each subclass picks its flow's state. It is null when the
      // activity is not a MobileActivity, and subclasses then skip their setup.
      mState = getActivityState();
      // captchaRequired is set by forwardFragment(Fragment, FlowState) just before a switch and
      // cleared in onResume. It is true here only for a fragment reached that way, and clearing
      // isFocus lets that fragment's requestFocusOnce run again.
      if (mState != null && mState.captchaRequired) {
        isFocus = false;
      }
      accountManager = new AccountManager(getActivity());

      // The WeakHandler sends AccountManager replies back to handleMsg through this fragment's
      // HandlerCallback.
      handler = new WeakHandler(this);
      if (backBtn != null) {
        backBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The keyboard is closed before the back press. Any exception from either step is
            // caught and printed instead of escaping the click handler.
            try {
              hideKeyboard(backBtn);
              getActivity().onBackPressed();
            } catch (Exception e) {
              e.printStackTrace();
            }

          }
        });
      }
    }

    @Override
    public void onResume() {
      super.onResume();

      final boolean isNight = AppData.getInstance().isNightMode();
      // Rethemes only when the current mode differs from the one the views were last given, so a
      // plain resume in the same mode does no work.
      if (nightMode != isNight) {
        nightMode = isNight;
        applyTheme();
      }
      // Clears the flag set by forwardFragment once this fragment resumes. Only the
      // onActivityCreated that runs right after such a forward sees it as true.
      if (mState != null) {
        mState.captchaRequired = false;
      }
    }

    @Override
    public void onDestroyView() {
      // Resetting nightMode makes the next view be themed again in its first onResume. Dropping
      // the dialog makes showLoading build a new one against the current activity.
      nightMode = false;
      loadingDialog = null;
      super.onDestroyView();
    }

    /**
     * Creates the progress dialog once per view, with the night mode in force at creation. Later
     * calls only show it if it is hidden, so repeated calls reuse one dialog. Touches outside do
     * not cancel it; hideLoading closes it when a reply arrives.
     */
    protected ProgressDialog showLoading() {
      if (loadingDialog == null) {
        loadingDialog = AppUtil.createProgressDialog(getActivity(),
            AppData.getInstance().isNightMode());
        loadingDialog.setCanceledOnTouchOutside(false);
      }
      if (!loadingDialog.isShowing()) {
        loadingDialog.show();
      }

      return loadingDialog;
    }

    /**
     * Does nothing when no dialog exists or it is already hidden. Result handlers call it on each
     * reply so every request ends its spinner.
     */
    protected void hideLoading() {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    }

    /**
     * Switches the root background, title bar, title text color and back arrow to the resource
     * variant NightModeManager resolves for nightMode, each only if the view was found. Then it
     * lets the subclass recolor its own views.
     */
    private void applyTheme() {
      final Resources res = getResources();
      if (root != null) {
        root.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_update_activity_bg"),
            nightMode));
      }
      if (titleBar != null) {
        titleBar.setBackgroundResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_titlebar"),
            nightMode));
      }
      if (titleBtn != null) {
        titleBtn.setTextColor(res.getColor(NightModeManager.resolveColor(
            ResourcesId.inst().getId("color", "jrtt_title_text_color"), nightMode)));
      }
      if (backBtn != null) {
        backBtn.setCompoundDrawablesWithIntrinsicBounds(NightModeManager.resolveColor(
            ResourcesId.inst().getId("drawable", "jrtt_btn_back"), nightMode),
            0, 0, 0);
      }
      updateViewColors();
    }

    /**
     * Recolors subclass views; it runs only from applyTheme, after nightMode has been updated.
     */
    protected abstract void updateViewColors();

    /**
     * Called when the user submits a captcha. The scenario is the one the dialog holds, so a
     * subclass can choose which request to repeat with the captcha.
     */
    protected abstract void retryWithCaptcha(String captcha, int scenario);

    protected abstract MobileActivity.FlowState getActivityState();

    /**
     * Uses the given view's window token. Does nothing once the fragment has no activity.
     */
    protected void hideKeyboard(View v) {
      if (getActivity() == null) {
        return;
      }
      final InputMethodManager imm = (InputMethodManager) getActivity()
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * On the first call only, wraps target's focus listener so that every later focus change posts
     * a request to show the soft keyboard, then calls the old listener. The focus request itself
     * is posted to the view's queue rather than made at once. Because isFocus is then set, further
     * calls on this instance do nothing, even with a different view.
     */
    protected void requestFocusOnce(final View target) {
      if (isFocus) {
        return;
      }
      final OnFocusChangeListener listener = target.getOnFocusChangeListener();
      target.setOnFocusChangeListener(new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          // Show the keyboard after the focus change has been handled.
          v.post(new Runnable() {
            @Override
            public void run() {
              // The posted task can run after the fragment has lost its view or activity, so it
              // checks both before asking the input method to show.
              if (getActivity() == null || !isViewValid()) {
                return;
              }

              InputMethodManager imm = (InputMethodManager) getActivity()
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
          });

          if (listener != null) {
            listener.onFocusChange(v, hasFocus);
          }
        }
      });
      target.post(new Runnable() {
        @Override
        public void run() {
          target.requestFocus();
        }
      });
      isFocus = true;
    }

    /**
     * The three getters return the activity's login, register or reset FlowState, or null when the
     * host is not a MobileActivity. Bind and change-password fragments reuse the reset state.
     */
    protected FlowState getLoginState() {
      if (getActivity() != null && getActivity() instanceof MobileActivity) {
        return ((MobileActivity) getActivity()).mLoginState;
      }

      return null;
    }

    protected FlowState getRegisterState() {
      if (getActivity() != null && getActivity() instanceof MobileActivity) {
        return ((MobileActivity) getActivity()).mRegisterState;
      }

      return null;
    }

    protected FlowState getResetState() {
      if (getActivity() != null && getActivity() instanceof MobileActivity) {
        return ((MobileActivity) getActivity()).mResetState;
      }

      return null;
    }

    /**
     * Plain navigation: it neither hides the loading dialog nor flags any state.
     */
    protected void forwardFragment(Fragment f) {
      if (getActivity() != null && getActivity() instanceof MobileActivity) {
        ((MobileActivity) getActivity()).forward(f);
      }
    }

    /**
     * Navigation into another flow. It hides the loading dialog and sets captchaRequired on the
     * target flow's state, so the new fragment resets its one-time focus. It also passes true to
     * MobileActivity.forward.
     */
    protected void forwardFragment(Fragment f, FlowState state) {
      if (getActivity() != null && getActivity() instanceof MobileActivity) {
        hideLoading();
        if (state != null) {
          state.captchaRequired = true;
        }
        ((MobileActivity) getActivity()).forward(f, true);
      }
    }

    /**
     * At most one captcha dialog per fragment. handleMsg reuses it for new captcha data, and
     * dismissCaptcha nulls it so the next captcha request builds a fresh one.
     */
    private CaptchaDialogFragment captchaDialog;

    protected void dismissCaptcha() {
      if (captchaDialog != null) {
        captchaDialog.dismiss();
        captchaDialog = null;
      }
    }

    private TextView backBtn;

    /**
     * Gate used by subclass handlers: the view and activity must still exist and msg.obj must be
     * an AccountMessage. After this check, casting msg.obj to AccountMessage holds.
     */
    final boolean isMessageValid(Message msg) {
      return isViewValid() && getActivity() != null && msg != null && msg.obj != null
          && msg.obj instanceof AccountMessage;
    }

    /**
     * Base reply handling, reached last after a subclass has handled its own cases. Replies that
     * arrive after the view or activity is gone are dropped.
     */
    @Override
    public void handleMsg(Message msg) {
      if (!isViewValid() || msg.obj == null || getActivity() == null) {
        return;
      }

      // A CaptchaMessage under what 10 only swaps the image in an open dialog. It passes an empty
      // error so the neutral prompt shows again. Without a dialog the message is ignored.
      if (msg.what == 10) {
        if (msg.obj instanceof CaptchaMessage && captchaDialog != null) {
          CaptchaMessage captchaMsg = (CaptchaMessage) msg.obj;
          captchaDialog.reloadCaptcha(captchaMsg.newCaptcha, "");
        }
      } else if (msg.what == 11) {
        // Under what 11, a message that needs a captcha opens or refreshes the dialog. Any other
        // message closes it, unless that message is a CaptchaMessage. In both branches
        // AccountManager.handleResult receives the message.
        if (msg.obj instanceof AccountMessage) {
          final AccountMessage message = (AccountMessage) msg.obj;
          if (message.needsCaptcha()) {
            if (captchaDialog == null) {
              // The refresh callback captures this first message. Every refresh therefore asks for
              // the scenario that opened the dialog; later messages reach the dialog only through
              // reloadCaptcha.
              captchaDialog = CaptchaDialogFragment
                  .newInstance(message.captchaData, message.captchaScenario,
                      new CaptchaDialogFragment.CaptchaListener() {
                    @Override
                    public void onCaptchaSubmitted(String captcha, int scenario) {
                      retryWithCaptcha(captcha, scenario);
                    }

                    @Override
                    public void onCaptchaRefresh() {
                      accountManager.fetchCaptcha(handler, message.captchaScenario);
                    }
                  });
            } else {
              captchaDialog.reloadCaptcha(message.captchaData, message.captchaError);
            }

            // Checking for the "captcha" tag stops a second copy from being shown while the dialog
            // is already attached.
            if (getActivity().getSupportFragmentManager().findFragmentByTag("captcha") == null) {
              captchaDialog.show(getActivity().getSupportFragmentManager(), "captcha");
            }
            accountManager.handleResult(message);
          } else {
            accountManager.handleResult(message);
            if (!(message instanceof CaptchaMessage)) {
              dismissCaptcha();
            }
          }
        }
      }
    }
  }

  /**
   * Dialog to display captcha image and user can submit input
   */
  public static class CaptchaDialogFragment extends DialogFragment {
    /**
     * View fields are filled in onCreateDialog and stay null until then.
     */
    private View promptView;
    private TextView errorText;
    private ImageView captchaImage;
    private EditText captchaInput;
    private View changeButton;
    private CaptchaListener listener;
    /**
     * captchaData and scenario come from the arguments in onCreate and are overwritten by
     * displayCaptcha. onCreateDialog draws whatever they hold at that point.
     */
    private String captchaData;
    private int scenario;

    public static CaptchaDialogFragment newInstance(String captchaData, int scenario,
        CaptchaListener listener) {
      // The data and scenario go into the arguments, but the listener is held only in a field and
      // is not part of them.
      CaptchaDialogFragment fragment = new CaptchaDialogFragment();

      Bundle args = new Bundle();
      args.putString("captcha_data", captchaData);
      args.putInt("captcha_scenario", scenario);
      fragment.setArguments(args);

      fragment.setListener(listener);

      return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Bundle args = getArguments();
      captchaData = args.getString("captcha_data");
      scenario = args.getInt("captcha_scenario");
    }

    public void setListener(CaptchaListener listener) {
      this.listener = listener;
    }

    /**
     * Reload a different captcha
     *
     * @param captchaData image data of captcha
     * @param errorText error string for captcha
     */
    public void reloadCaptcha(String captchaData, String errorText) {
      // Keeps the scenario the dialog already holds and replaces only the image and error text.
      displayCaptcha(captchaData, errorText, scenario);
    }

    /**
     * Display a captcha
     *
     * @param captchaData image data of captcha
     * @param captchaError error string for captcha
     * @param scenario scenario and category of captcha
     */
    public void displayCaptcha(String captchaData, String captchaError, int scenario) {
      // Both fields are updated before drawing, so later reloads and submissions use the newest
      // data and scenario.
      this.scenario = scenario;
      this.captchaData = captchaData;

      if (captchaImage != null) {
        ViewGroup.LayoutParams params = captchaImage.getLayoutParams();
        try {
          // Decodes the base64 text into a bitmap. Any failure here, including bytes BitmapFactory
          // cannot turn into a bitmap, ends in the catch block. That block sets height 0, which
          // collapses the image area.
          byte[] data = Base64.decode(captchaData, Base64.NO_PADDING);
          Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          captchaImage.setImageBitmap(bitmap);
          // dynamically calculate the height of the image view
          if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            params.width = getResources().getDimensionPixelSize(
                ResourcesId.inst().getId("dimen", "jrtt_capture_image_width"));
            // The height keeps the bitmap's aspect ratio at the fixed width from the dimen
            // resource, using integer division. A 150x60 bitmap with a width of 300 px gives
            // 300*60/150 = 120 px.
            params.height = params.width * bitmap.getHeight() / bitmap.getWidth();
          } else {
            params.height = 0;
          }
        } catch (Exception e) {
          e.printStackTrace();
          // set empty
          params.height = 0;
        }
      }

      // A null or empty error shows the neutral prompt and hides the error line. Any other text
      // replaces the prompt with the error.
      if (TextUtils.isEmpty(captchaError)) {
        promptView.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
      } else {
        promptView.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(captchaError);
      }
    }

    /**
     * Inflates with a null parent because the AlertDialog supplies the container, hence the
     * suppressed lint warning. Both buttons get null listeners here; onStart replaces the positive
     * button's listener.
     */
    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder = AppData.getInstance().createDialogBuilder(getActivity());

      LayoutInflater inflater = getActivity().getLayoutInflater();
      View content = inflater.inflate(
          ResourcesId.inst().getId("layout", "jrtt_input_captcha_dialog"), null);

      captchaImage = (ImageView) content.findViewById(ResourcesId.inst().getId("id", "jrtt_captcha"));
      changeButton = content.findViewById(ResourcesId.inst().getId("id", "jrtt_change_btn"));
      captchaInput = (EditText) content.findViewById(ResourcesId.inst().getId("id", "jrtt_captcha_edit"));
      errorText = (TextView) content.findViewById(ResourcesId.inst().getId("id", "jrtt_error"));
      promptView = content.findViewById(ResourcesId.inst().getId("id", "jrtt_prompt"));
      // Draws the stored data as soon as the views exist, with an empty error so the prompt shows.
      displayCaptcha(captchaData, "", scenario);
      changeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onCaptchaRefresh();
          }
        }
      });

      builder.setView(content);
      builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_label_ok"), null);
      builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_cancel"), null);

      return builder.create();
    }

    @Override
    public void onStart() {
      super.onStart();
      final AlertDialog dialog = (AlertDialog) getDialog();
      if (dialog != null) {
        // Replacing the positive button's click listener after the dialog is shown removes
        // AlertDialog's default close-on-click. Empty input then shows an error in place, and a
        // submission leaves the dialog open until the hosting fragment calls dismissCaptcha.
        dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                promptView.setVisibility(View.GONE);
                errorText.setText(ResourcesId.inst().getId("string", "jrtt_error_captcha_empty"));
                errorText.setVisibility(View.VISIBLE);
              } else {
                listener.onCaptchaSubmitted(captchaInput.getText().toString(), scenario);
              }
            } else {
              // With no listener, as in an instance rebuilt from its arguments alone, OK just
              // closes the dialog.
              dismiss();
            }
          }
        });
      }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
      if (errorText != null) {
        // Hides the error line with INVISIBLE, which keeps its space, before the normal
        // DialogFragment teardown.
        errorText.setVisibility(View.INVISIBLE);
      }
      super.onDismiss(dialog);
    }

    /**
     * Dialog callback
     */
    public interface CaptchaListener {
      /**
       * Submit captcha
       *
       * @param captchaCode captcha for code
       * @param scenario scenario and category code of captcha
       */
      void onCaptchaSubmitted(String captchaCode, int scenario);

      /**
       * Request refresh the captcha
       */
      void onCaptchaRefresh();
    }
  }

  /**
   * Base Fragment Class for input mobile phone number
   */
  private static abstract class MobileInputFragment extends AccountBaseFragment {
    /**
     * Number from the "mobile" argument; when present it replaces the number in the flow state.
     */
    private String mobile;
    protected EditText mobileInput;
    private ImageView clearMobile;
    private View frameMobile;
    private TextView next;
    private CheckBox userAgreementCb;
    protected View userAgreementLayout;
    private TextView userAgreementLink;

    private TextView leftUserAgreementText;
    private TextView rightUserAgreementText;

    /**
     * Built in onActivityCreated and run on each tap of next.
     */
    private FormValidator validator;

    protected TextView rightText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle args = getArguments();
      if (args != null) {
        mobile = args.getString("mobile");
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // All mobile-input subclasses share this layout. Each subclass shows or hides the agreement
      // row and the right-side text.
      View root = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_mobile_input_fragment"),
          container, false);
      rightText = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_right_text"));
      mobileInput = (EditText) root.findViewById(ResourcesId.inst().getId("id", "jrtt_mobile_input"));
      clearMobile = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_mobile"));
      frameMobile = root.findViewById(ResourcesId.inst().getId("id", "jrtt_mobile_frame"));
      next = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_next_btn"));
      userAgreementCb = (CheckBox) root.findViewById(ResourcesId.inst().getId("id", "jrtt_user_agreement_cb"));
      userAgreementLink = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_user_agreement_link"));
      leftUserAgreementText = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_left_of_agreement"));
      rightUserAgreementText = (TextView) root
          .findViewById(ResourcesId.inst().getId("id", "jrtt_right_of_agreement"));
      userAgreementLayout = root.findViewById(ResourcesId.inst().getId("id", "jrtt_user_agreement_layout"));

      return root;
    }

    /**
     * Type of the verification code to send
     *
     * @return code type passed to the account manager
     */
    protected abstract int getCodeType();

    /**
     * Create fragment for next step
     *
     * @return Fragment to navigate
     */
    protected abstract Fragment nextFragment();

    /**
     * Action for errors
     */
    protected abstract void onNextError();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Without a flow state no listeners are set up, so the next button and agreement link stay
      // inert.
      if (mState == null) {
        return;
      }

      if (mobile != null) {
        mState.mobile = mobile;
      }
      // Called before bindClearButton, so the clear-button focus listener wraps the keyboard
      // listener and both run on every focus change.
      requestFocusOnce(mobileInput);
      final int maxLength = getActivity().getResources().getInteger(
          ResourcesId.inst().getId("integer", "jrtt_mobile_max_length"));

      // The rules check the current text on each tap: a non-empty number, a length rule using the
      // max-length integer resource, and the agreement checkbox being checked.
      validator = FormValidator.create(getActivity())
          .requireNotEmpty(mobileInput, ResourcesId.inst().getId("string", "jrtt_error_mobile_empty"))
          .requireLength(mobileInput, maxLength, ResourcesId.inst().getId("string", "jrtt_error_mobile_length"))
          .requireChecked(userAgreementCb, ResourcesId.inst().getId("string", "jrtt_error_user_agreement_disagree"));

      // Shows the state's number and moves the cursor to its end; an empty number gets no
      // selection call.
      mobileInput.setText(mState.mobile);
      if (!TextUtils.isEmpty(mState.mobile)) {
        mobileInput.setSelection(mState.mobile.length());
      }

      // Tapping the text left of the agreement toggles the checkbox.
      leftUserAgreementText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          userAgreementCb.toggle();
        }
      });

      bindHintColor(mobileInput, getResources());
      bindClearButton(mobileInput, clearMobile);

      // A failed validation only calls onNextError for tracking. A passing one closes the keyboard
      // and submits the typed number.
      next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (!validator.validate()) {
            onNextError();
          } else {
            hideKeyboard(mobileInput);
            submitMobile(mobileInput.getText().toString());
          }
        }
      });
      userAgreementLink.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the agreement page in BrowserActivity with extras for animation, swipe and the
          // localized title. It then replaces the transition with slide-in and slide-out
          // animations.
          tracker.track(getActivity(), "click_agreement");
          Intent intent = new Intent(getActivity(), BrowserActivity.class);
          Uri webUrl = Uri.parse("http://web.agreement.example/user_agreement/?hideAll=1");
          intent.setData(webUrl);
          intent.putExtra("use_anim", true);
          intent.putExtra("use_swipe", true);
          intent.putExtra("title", getString(
              ResourcesId.inst().getId("string", "jrtt_user_agreement_title")));
          startActivity(intent);
          getActivity().overridePendingTransition(ResourcesId.inst().getId("anim", "jrtt_slide_in_right"),
              ResourcesId.inst().getId("anim", "jrtt_slide_out_left"));
        }
      });
    }

    @Override
    protected void updateViewColors() {
      // Each color or drawable is looked up by resource name and passed through
      // NightModeManager.resolveColor with this fragment's nightMode to pick its themed variant.
      final Resources res = getResources();

      ViewUtils.setBackgroundRes(frameMobile,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_mobile_edit"), nightMode));

      mobileInput.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_text_color"), nightMode)));
      mobileInput.setHintTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"), nightMode)));
      clearMobile.setImageResource(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close"), nightMode));

      next.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_light_text"), nightMode)));

      userAgreementCb.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_check_text"), nightMode)));
      leftUserAgreementText.setTextColor(
          res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_check_text"), nightMode)));
      rightUserAgreementText.setTextColor(
          res.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_check_text"), nightMode)));
      userAgreementLink.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_check_link_text"), nightMode)));

      ViewUtils.setBackgroundRes(next,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_action_light"), nightMode));
      userAgreementCb.setButtonDrawable(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_checkbox"), nightMode));
    }

    /**
     * Action to submit mobile
     *
     * @param mobile number inputted
     */
    protected void submitMobile(final String mobile) {
      // Guarded because the next button can fire only after onActivityCreated, which may have left
      // mState null.
      if (null == mState) {
        return; // handle null pointer case
      }
      // A non-negative resendTime with an unchanged number reuses the code already sent and makes
      // no new request. For example, returning from the code screen and tapping next again with
      // the same number goes straight forward. A different number is stored before any request.
      if (mState.resendTime >= 0 && mobile.equals(mState.mobile)) {
        forwardFragment(nextFragment());
      } else {
        mState.mobile = mobile;
        // When AppData asks for confirmation, the send waits for the positive button. Cancelling
        // sends nothing, but the new number has already been stored.
        if (AppData.getInstance().needSendConfirm) {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
          builder.setMessage(ResourcesId.inst().getId("string", "jrtt_send_text_message_confirm"));
          builder.setCancelable(false);
          builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_ssl_cancel"), null);
          builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_ss_label_continue"),
              new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                  showLoading();
                  accountManager.sendCode(handler, mobile, null, getCodeType());
                }
              });
          builder.show();
        } else {
          showLoading();
          accountManager.sendCode(handler, mobile, null, getCodeType());
        }
      }
    }

    @Override
    protected void retryWithCaptcha(String captchaCode, int scenario) {
      if (null == mState) {
        return; // handle null pointer case
      }
      showLoading();
      accountManager.sendCode(handler, mState.mobile, captchaCode, getCodeType());
    }

    @Override
    public void handleMsg(Message msg) {
      // Besides the base conditions it requires an AccountMessage and a state. It then hides the
      // loading dialog on every reply that passes.
      if (!isViewValid() || msg.obj == null || getActivity() == null
          || !(msg.obj instanceof AccountMessage) || null == mState) {
        return;
      }

      hideLoading();
      if (msg.what == 10 && msg.obj instanceof CodeSentMessage) {
        dismissCaptcha();

        // The resendTime from the reply and the local send time are what the code screen's
        // CountdownTimer starts from. They also let submitMobile skip a repeat send for the same
        // number.
        mState.resendTime = ((CodeSentMessage) msg.obj).resendTime;
        mState.sentTime = System.currentTimeMillis();

        forwardFragment(nextFragment());
      } else {
        super.handleMsg(msg);
      }
    }
  }

  /**
   * Base Fragment Class for input code and password
   */
  private static abstract class CodePasswordFragment extends AccountBaseFragment {
    protected TextView next;
    protected EditText codeInput;
    private View frameCode;
    private ImageView clearCode;
    private TextView resend;
    protected EditText passwordInput;
    private View framePassword;
    private ImageView clearPassword;
    protected TextView prompt;
    private ScrollView mScrollView;

    /**
     * Built in onActivityCreated from the state's send and resend times. It is started in onResume
     * and stopped in onPause, so it ticks only while the screen is in the foreground.
     */
    private CountdownTimer timer;
    protected FormValidator validator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_mobile_code_password_fragment"),
          container, false);

      next = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_next_btn"));
      codeInput = (EditText) root.findViewById(ResourcesId.inst().getId("id", "jrtt_code_input"));
      clearCode = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_code"));
      frameCode = root.findViewById(ResourcesId.inst().getId("id", "jrtt_code_frame"));
      passwordInput = (EditText) root.findViewById(ResourcesId.inst().getId("id", "jrtt_password_input"));
      clearPassword = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_password"));
      framePassword = root.findViewById(ResourcesId.inst().getId("id", "jrtt_password_frame"));
      resend = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_resend_btn"));
      prompt = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_prompt"));
      mScrollView = (ScrollView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_scroll_view"));

      return root;
    }

    /**
     * Action to send code with captcha
     *
     * @param captchaCode captcha for code
     */
    protected abstract void sendCodeWithCaptcha(String captchaCode);

    /**
     * Action to submit code and password
     *
     * @param code code inputted
     * @param password password inputted
     * @param captchaCode captcha for login and reset
     */
    protected abstract void submitCodePassword(String code, String password, String captchaCode);

    /**
     * Apply account result to the page
     *
     * @param msg {@link AccountMessage} with the account result
     */
    protected abstract void onAccountResult(AccountMessage msg);

    /**
     * Called when the submit button is clicked, before validation
     */
    protected abstract void trackValidationErrors();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (mState == null) {
        return;
      }

      // Focus helper first, then clear buttons, then the scroll listener. Each new focus listener
      // wraps the earlier ones, so all of them run on each change.
      requestFocusOnce(codeInput);
      bindClearButton(codeInput, clearCode);
      bindClearButton(passwordInput, clearPassword);
      // When the password field gains focus, the scroll view is driven to a y offset far below its
      // content, and ScrollView limits the scroll to its bottom edge. Any exception is caught and
      // printed.
      chainFocusListener(passwordInput, new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          try {
            if (v == passwordInput && hasFocus && mScrollView != null) {
              mScrollView.smoothScrollTo(0, 10000);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      });
      // nightMode is still false at this point for a new view, so this is the day highlight color.
      // updateViewColors rebuilds the prompt with the matching color when applyTheme runs.
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));
      validator = FormValidator.create(getActivity())
          .requireNotEmpty(codeInput, ResourcesId.inst().getId("string", "jrtt_error_code_empty"))
          .requireNotEmpty(passwordInput, ResourcesId.inst().getId("string", "jrtt_error_password_empty"));

      // These defaults fit the reset-password screen. The register, change and bind subclasses
      // overwrite the title, button text or prompt after calling super.
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_find_password"));
      next.setText(ResourcesId.inst().getId("string", "jrtt_btn_login"));
      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_reset_password_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_reset_password_prompt2")))
          .build());

      // onTick receives the remaining time. A positive value shows a countdown label and disables
      // resend; zero or less restores the resend label and enables it.
      timer = new CountdownTimer(mState.sentTime, mState.resendTime, new CountdownTimer.Listener() {
        @Override
        public void onTick(long remainTime) {
          if (remainTime > 0) {
            resend.setText(getString(ResourcesId.inst().getId("string", "jrtt_resend_info_time"),
                remainTime));
            resend.setEnabled(false);
          } else {
            resend.setText(ResourcesId.inst().getId("string", "jrtt_resend_info"));
            resend.setEnabled(true);
          }
        }
      });

      resend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Disabled at once so a second tap before the reply sends nothing more. A later timer
          // tick sets its state again.
          resend.setEnabled(false);
          sendCodeWithCaptcha(null); // resend without captcha
        }
      });

      next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Tracking runs before validation. Subclasses that track errors run the validator
          // themselves to find which fields are empty.
          trackValidationErrors();
          if (validator.validate()) {
            hideKeyboard(passwordInput);
            showLoading();
            submitCodePassword(codeInput.getText().toString(),
                passwordInput.getText().toString(), null);
          }
        }
      });
    }

    @Override
    protected void updateViewColors() {
      final Resources res = getResources();
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));

      ViewUtils.setBackgroundRes(framePassword,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_mobile_edit"), nightMode));
      ViewUtils.setBackgroundRes(frameCode,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_mobile_edit"), nightMode));

      prompt.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_text"), nightMode)));

      codeInput.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_text_color"), nightMode)));
      codeInput.setHintTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"), nightMode)));
      clearCode.setImageResource(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close"), nightMode));
      passwordInput.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_text_color"), nightMode)));
      passwordInput.setHintTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"), nightMode)));
      clearPassword.setImageResource(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close"), nightMode));

      resend.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_resend_text"), nightMode)));
      ViewUtils.setBackgroundRes(resend,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_action_resend"), nightMode));

      next.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_light_text"), nightMode)));
      ViewUtils.setBackgroundRes(next,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_action_light"), nightMode));

      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_reset_password_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState == null ? "" : mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_reset_password_prompt2")))
          .build());
    }

    @Override
    protected void retryWithCaptcha(String captchaCode, int scenario) {
      // The captcha goes with whichever request asked for it. For scenario 6 or 15 it is attached
      // to a new code-and-password submission from the current fields, with the loading dialog
      // shown. Any other scenario resends the code with it.
      if (scenario == 6 || scenario == 15) {
        showLoading();
        submitCodePassword(codeInput.getText().toString(),
            passwordInput.getText().toString(), captchaCode);
      } else {
        sendCodeWithCaptcha(captchaCode);
      }
    }

    @Override
    protected FlowState getActivityState() {
      return getResetState();
    }

    @Override
    public void onResume() {
      super.onResume();
      // The timer exists only when onActivityCreated got past its state check.
      if (timer != null) {
        timer.start();
      }
    }

    @Override
    public void onPause() {
      super.onPause();
      if (timer != null) {
        timer.stop();
      }
    }

    @Override
    public void handleMsg(Message msg) {
      // Unlike the other handlers it does not check msg.obj; the instanceof tests below choose the
      // path, and anything they don't take goes to the base handler.
      if (!isViewValid() || getActivity() == null || mState == null) {
        return;
      }
      hideLoading();
      if (msg.what == 10) {
        if (msg.obj instanceof CodeSentMessage) {
          dismissCaptcha();
          mState.resendTime = ((CodeSentMessage) msg.obj).resendTime;
          mState.sentTime = System.currentTimeMillis();
          // Restarting from the new times keeps the same timer, listener and views.
          timer.restart(mState.sentTime, mState.resendTime);
          return;
        }
        // Under what 10, any AccountMessage other than a sent code or a captcha is passed to
        // onAccountResult. Captcha requests and other replies fall through to the base handler.
        if (msg.obj instanceof AccountMessage && !(msg.obj instanceof CaptchaMessage)) {
          onAccountResult((AccountMessage) msg.obj);
          return;
        }
      }
      super.handleMsg(msg);
    }
  }

  /**
   * Input Mobile Fragment for register by mobile account
   */
  public static class RegisterMobileFragment extends MobileInputFragment {
    public RegisterMobileFragment() {
      super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The register screen shows the agreement row and a right-side text that switches to login.
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_register_by_mobile_title"));
      userAgreementLayout.setVisibility(View.VISIBLE);
      rightText.setText(ResourcesId.inst().getId("string", "jrtt_btn_login"));
      rightText.setVisibility(View.VISIBLE);
      // The link switches to the login flow, carrying the typed number and flagging the login
      // state through the two-argument forwardFragment.
      rightText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.track(getActivity(), "click_login");
          hideKeyboard(mobileInput);
          forwardFragment(Route.to(LoginMobileFragment.class)
              .put("mobile", mobileInput.getText().toString())
              .build(), getLoginState());
        }
      });
    }

    @Override
    protected int getCodeType() {
      // Code type passed to AccountManager.sendCode for the first send on this screen.
      return 1;
    }

    @Override
    protected MobileActivity.FlowState getActivityState() {
      return getRegisterState();
    }

    @Override
    protected Fragment nextFragment() {
      return new RegisterCodePasswordFragment();
    }

    @Override
    protected void onNextError() {
      tracker.track(getActivity(), "register_next_error");
    }

    @Override
    public void handleMsg(Message msg) {
      // isMessageValid already includes the view check. Past it, msg.obj is an AccountMessage.
      if (!isViewValid() || !isMessageValid(msg)) {
        return;
      }

      if (mState == null) {
        return;
      }
      hideLoading();
      if (msg.obj instanceof CodeSentMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "register_next");
        } else {
          tracker.track(getActivity(), "register_next_error");
        }
      }

      AccountMessage res = (AccountMessage) msg.obj;
      // Error code 1001 under what 11 gets a dialog offering to log in instead; every other reply
      // goes on to MobileInputFragment.handleMsg. The dialog text casts the message to
      // CodeSentMessage to show its mobile.
      if (msg.what == 11 && res.errorCode == 1001) {
        tracker.track(getActivity(), "register_next_exist");
        final AlertDialog.Builder builder = AppData.getInstance().createDialogBuilder(getActivity());
        builder.setMessage(getString(ResourcesId.inst().getId("string", "jrtt_mobile_registered"),
            ((CodeSentMessage) res).mobile));
        builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_goto_login"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                tracker.track(getActivity(), "register_exist_login");
                // The login state's captchaCode field carries the number to LoginMobileFragment.
                // Its onViewStateRestored copies the value into that state's mobile and clears it.
                getLoginState().captchaCode = mState.mobile;
                forwardFragment(Route.to(LoginMobileFragment.class).put("mobile", mState.mobile).build(),
                    getLoginState());
              }
            });
        builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_cancel"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                tracker.track(getActivity(), "register_exist_cancel");
              }
            });
        builder.show();
      } else {
        super.handleMsg(msg);
      }
    }
  }

  /**
   * Input Code And Password Fragment for register by mobile account
   */
  public static class RegisterCodePasswordFragment extends CodePasswordFragment {
    public RegisterCodePasswordFragment() {
      super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The base returns early without state, but that return cannot stop this method, hence the
      // second check.
      if (mState == null) {
        return; // handler null pointer case
      }
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_register_by_mobile_title"));
      passwordInput.setHint(ResourcesId.inst().getId("string", "jrtt_password_register_hint"));
      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt2")))
          .build());
    }

    @Override
    protected void updateViewColors() {
      // The base first builds the reset-password prompt; this code then overwrites it with the
      // register wording in the current highlight color.
      super.updateViewColors();
      if (mState == null) {
        return;
      }
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));
      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt2")))
          .build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Request code 12 saves the number as the login mobile. It then ends the whole activity with
      // RESULT_OK and flow_type 1 in the result intent.
      if (requestCode == 12 && mState != null) {
        AppData.getInstance().setLoginMobile(mState.mobile);
        MobileActivity activity = (MobileActivity) getActivity();
        Intent intent = new Intent();
        intent.putExtra("flow_type", 1);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
      }
    }

    @Override
    protected FlowState getActivityState() {
      return getRegisterState();
    }

    @Override
    protected void sendCodeWithCaptcha(String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      // A resend from this screen uses code type 2, not the type 1 used by
      // RegisterMobileFragment's first send.
      accountManager.sendCode(handler, mState.mobile, captchaCode, 2);
    }

    @Override
    protected void submitCodePassword(String code, String password, String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      accountManager.register(handler, mState.mobile, code, password, captchaCode);
    }

    @Override
    protected void onAccountResult(AccountMessage msg) {
      // A registration reply hands its user info to SpipeData, wrapped in a Message with what
      // 1001. This screen does not close the activity here.
      if (msg instanceof RegisterMessage) {
        SpipeData.getInstance().handleAccountResult(Message.obtain(handler,
            1001, ((RegisterMessage) msg).userInfo));
      }
    }

    @Override
    protected void trackValidationErrors() {
      // Reports one event per empty field, so both events can fire for a single tap.
      if (!validator.validate()) {
        if (StringUtils.isEmpty(codeInput.getText().toString())) {
          tracker.track(getActivity(), "register_login_noauth");
        }
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
          tracker.track(getActivity(), "register_login_nopsw");
        }
      }
    }

    @Override
    public void handleMsg(Message msg) {
      if (!isMessageValid(msg)) {
        return;
      }

      // Tracks the registration outcome, then defers to CodePasswordFragment.handleMsg.
      if (msg.obj instanceof RegisterMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "register_login_success");
        } else {
          tracker.track(getActivity(), "register_login_fail");
        }
      }
      super.handleMsg(msg);
    }
  }

  /**
   * Fragment with input mobile and password for login
   */
  public static class LoginMobileFragment extends AccountBaseFragment {
    /**
     * Set from the "mobile" argument, or from AppData's last mobile when there are no arguments.
     * Arguments without that key leave it null.
     */
    private String mobile;
    private EditText mobileInput;
    private ImageView clearMobile;
    private View frameMobile;
    private EditText passwordInput;
    private ImageView clearPassword;
    private View framePassword;
    private TextView login;
    private TextView forget;
    private TextView register;

    private FormValidator validator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Bundle args = getArguments();
      if (args != null) {
        mobile = args.getString("mobile");
      } else {
        mobile = AppData.getInstance().getLastMobile();
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_mobile_login_fragment"),
          container, false);
      login = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_login_btn"));
      forget = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_forget"));
      register = (TextView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_register"));
      passwordInput = (EditText) root.findViewById(ResourcesId.inst().getId("id", "jrtt_password_input"));
      clearPassword = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_password"));
      mobileInput = (EditText) root.findViewById(ResourcesId.inst().getId("id", "jrtt_mobile_input"));
      clearMobile = (ImageView) root.findViewById(ResourcesId.inst().getId("id", "jrtt_clear_mobile"));
      frameMobile = root.findViewById(ResourcesId.inst().getId("id", "jrtt_mobile_frame"));
      framePassword = root.findViewById(ResourcesId.inst().getId("id", "jrtt_password_frame"));
      return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
      // Depends on mState, which onActivityCreated assigns; if it is null nothing changes. A
      // number left in captchaCode by RegisterMobileFragment takes precedence and is used once,
      // then the field shows the state's number.
      super.onViewStateRestored(savedInstanceState);
      if (mState == null) {
        return;
      }

      // check if there are cached mobile
      if (!TextUtils.isEmpty(mState.captchaCode)) {
        mState.mobile = mState.captchaCode;
        mState.captchaCode = null;
      }
      mobileInput.setText(mState.mobile);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      if (getActivity() == null || mState == null) {
        return;
      }

      // A non-empty argument or last mobile replaces the number in the login state.
      if (!StringUtils.isEmpty(mobile)) {
        mState.mobile = mobile;
      }

      final int maxLength = getActivity().getResources().getInteger(
          ResourcesId.inst().getId("integer", "jrtt_mobile_max_length"));
      validator = FormValidator.create(getActivity())
          .requireNotEmpty(mobileInput, ResourcesId.inst().getId("string", "jrtt_error_mobile_empty"))
          .requireLength(mobileInput, maxLength, ResourcesId.inst().getId("string", "jrtt_error_mobile_length"))
          .requireNotEmpty(passwordInput, ResourcesId.inst().getId("string", "jrtt_error_password_empty"));

      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_login_toutiao"));

      mobileInput.setText(mState.mobile);
      // A number of exactly maxLength characters is treated as complete, so focus goes to the
      // password. Otherwise the cursor moves to the end of the number and focus stays on it; an
      // empty number gets selection 0.
      if (!TextUtils.isEmpty(mState.mobile) && mState.mobile.length() == maxLength) {
        requestFocusOnce(passwordInput);
      } else {
        mobileInput.setSelection(TextUtils.isEmpty(mState.mobile) ? 0 : mState.mobile.length());
        requestFocusOnce(mobileInput);
      }
      // bindHintColor only adds a text watcher, while bindClearButton also chains onto the focus
      // listener installed by requestFocusOnce above.
      bindHintColor(mobileInput, getResources());
      bindClearButton(mobileInput, clearMobile);
      bindHintColor(passwordInput, getResources());
      bindClearButton(passwordInput, clearPassword);

      login.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The typed number is saved to the state only after validation passes. Login is then
          // sent without a captcha.
          if (validator.validate()) {
            hideKeyboard(mobileInput);
            mState.mobile = mobileInput.getText().toString();
            showLoading();
            accountManager.login(handler, mState.mobile, passwordInput.getText().toString(), null);
          }
        }
      });

      // Password recovery uses plain navigation, so the reset state is not flagged.
      forget.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.track(getActivity(), "forget_password");
          hideKeyboard(mobileInput);
          forwardFragment(Route.to(FindPasswordMobileFragment.class)
              .put("mobile", mobileInput.getText().toString())
              .build());
        }
      });
      register.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          tracker.track(getActivity(), "click_register");
          hideKeyboard(mobileInput);
          forwardFragment(Route.to(RegisterMobileFragment.class)
              .put("mobile", mobileInput.getText().toString())
              .build(), getRegisterState());
        }
      });
    }

    @Override
    protected void updateViewColors() {
      final Resources res = getResources();

      ViewUtils.setBackgroundRes(frameMobile,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_mobile_edit"), nightMode));
      ViewUtils.setBackgroundRes(framePassword,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_bg_mobile_edit"), nightMode));

      mobileInput.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_text_color"), nightMode)));
      mobileInput.setHintTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"), nightMode)));
      clearMobile.setImageResource(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close"), nightMode));
      passwordInput.setTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_text_color"), nightMode)));
      passwordInput.setHintTextColor(res.getColor(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_edit_hint_color"), nightMode)));
      clearPassword.setImageResource(
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_close"), nightMode));

      login.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_action_light_text"), nightMode)));
      ViewUtils.setBackgroundRes(login,
          NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_btn_action_light"), nightMode));

      register.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_btn_mobile_text"), nightMode)));
      forget.setTextColor(res.getColorStateList(
          NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_btn_mobile_text"), nightMode)));
    }

    @Override
    protected void retryWithCaptcha(String captchaCode, int scenario) {
      if (null == mState) {
        return; // handle null pointer case
      }
      accountManager.login(handler, mState.mobile, passwordInput.getText().toString(), captchaCode);
    }

    @Override
    protected FlowState getActivityState() {
      return getLoginState();
    }

    @Override
    public void handleMsg(Message msg) {
      if (!isMessageValid(msg)) {
        return;
      }
      hideLoading();

      if (msg.obj instanceof LoginMessage) {
        // what 10 is handled as a successful login: the number is saved, the user info goes to
        // SpipeData, and the activity closes with RESULT_OK.
        if (msg.what == 10) {
          tracker.track(getActivity(), "login_success");
          AppData.getInstance().setLoginMobile(((LoginMessage) msg.obj).mobile);
          SpipeData.getInstance().handleAccountResult(Message.obtain(handler,
              1001, ((LoginMessage) msg.obj).userInfo));
          MobileActivity activity = (MobileActivity) getActivity();
          activity.setResult(Activity.RESULT_OK);
          activity.finish();
          return;
        } else {
          tracker.track(getActivity(), "login_error");
          // A failed login with server text shows that text in a dialog whose OK leads to password
          // recovery. The method returns there, skipping the base captcha handling. A failure
          // without text falls through to the base handler.
          if (!StringUtils.isEmpty(((LoginMessage) msg.obj).errorMessage)) {
            AlertDialog.Builder builder = AppData.getInstance()
                .createDialogBuilder(getActivity());
            builder.setMessage(((LoginMessage) msg.obj).errorMessage);
            builder.setPositiveButton(ResourcesId.inst().getId("string", "jrtt_ok"),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    tracker.track(getActivity(), "login_pop_confirm");
                    forwardFragment(Route.to(FindPasswordMobileFragment.class)
                        .put("mobile", mobileInput.getText().toString())
                        .build());
                  }
                });
            builder.setNegativeButton(ResourcesId.inst().getId("string", "jrtt_cancel"),
                new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    tracker.track(getActivity(), "login_pop_cancel");
                  }
                });
            builder.show();
            return;
          }
        }
      }
      super.handleMsg(msg);
    }
  }

  /**
   * Fragment with input mobile to send message for find password
   */
  public static class FindPasswordMobileFragment extends MobileInputFragment {
    public FindPasswordMobileFragment() {
      super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Recovery hides the agreement row and keeps the reset flow's state and title.
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_find_password"));
      userAgreementLayout.setVisibility(View.GONE);
    }

    @Override
    protected int getCodeType() {
      // Code type passed to AccountManager.sendCode for password recovery.
      return 4;
    }

    @Override
    protected FlowState getActivityState() {
      return getResetState();
    }

    @Override
    protected Fragment nextFragment() {
      return new ResetPasswordFragment();
    }

    @Override
    protected void onNextError() {
      tracker.track(getActivity(), "find_password_next_error");
    }

    @Override
    public void handleMsg(Message msg) {
      // Tracks whether the code send went through, then defers to MobileInputFragment.handleMsg.
      // That method hides the loading dialog a second time, which has no further effect.
      if (!isMessageValid(msg)) {
        return;
      }
      hideLoading();
      if (msg.obj instanceof CodeSentMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "find_password_next");
        } else {
          tracker.track(getActivity(), "find_password_next_error");
        }
      }
      super.handleMsg(msg);
    }
  }

  /**
   * Fragment with input code and new password to reset password
   */
  public static class ResetPasswordFragment extends CodePasswordFragment {
    public ResetPasswordFragment() {
      super();
    }

    @Override
    protected void sendCodeWithCaptcha(String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      // Each resend records a retry event before requesting the code with type 5.
      tracker.track(getActivity(), "reset_password_retry");
      accountManager.sendCode(handler, mState.mobile, captchaCode, 5);
    }

    @Override
    protected void submitCodePassword(String code, String password, String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      // The reset request uses the number from the reset state, typed on the previous screen.
      accountManager.resetPassword(handler, mState.mobile, code, password, captchaCode);
    }

    @Override
    protected void onAccountResult(AccountMessage msg) {
      // On success it shows a toast, saves the number as the login mobile, passes the user info to
      // SpipeData with what 1001 and closes the activity with RESULT_OK.
      if (msg instanceof ResetPasswordMessage && mState != null) {
        ViewUtils.showToast(getActivity(), ResourcesId.inst().getId("string", "jrtt_change_password_success"));
        AppData.getInstance().setLoginMobile(mState.mobile);
        SpipeData.getInstance().handleAccountResult(Message.obtain(handler,
            1001, ((ResetPasswordMessage) msg).userInfo));
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    }

    /**
     * This flow records no validation events.
     */
    @Override
    protected void trackValidationErrors() {
    }

    @Override
    public void handleMsg(Message msg) {
      if (!isMessageValid(msg)) {
        return;
      }

      if (msg.obj instanceof ResetPasswordMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "reset_password_next");
        } else {
          tracker.track(getActivity(), "reset_password_next_error");
        }
      }
      super.handleMsg(msg);
    }
  }

  /**
   * Fragment with input code and new password to change password
   */
  public static class ChangePasswordFragment extends CodePasswordFragment {
    public ChangePasswordFragment() {
      super();
    }

    @Override
    protected void sendCodeWithCaptcha(String captchaCode) {
      if (null == mState) {
        return;
      }
      // Resends use code type 14. The number comes from the reset state, which this class inherits
      // through CodePasswordFragment.getActivityState.
      accountManager.sendCode(handler, mState.mobile, captchaCode, 14);
    }

    @Override
    protected void submitCodePassword(String code, String password, String captchaCode) {
      // The change request carries only the code, new password and captcha, with no number.
      accountManager.changePassword(handler, code, password, captchaCode);
    }

    @Override
    protected void onAccountResult(AccountMessage msg) {
      // Success shows a toast and closes the activity with RESULT_OK, without touching AppData or
      // SpipeData.
      if (msg instanceof ChangePasswordMessage) {
        ViewUtils.showToast(getActivity(),
            ResourcesId.inst().getId("string", "jrtt_change_password_success"));
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    }

    @Override
    protected void trackValidationErrors() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      // Replaces the title and button text set by CodePasswordFragment.
      super.onActivityCreated(savedInstanceState);
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_change_password"));
      next.setText(ResourcesId.inst().getId("string", "jrtt_confirm_change"));
    }
  }

  /**
   * Fragment with input mobile to bind
   */
  public static class BindMobileFragment extends MobileInputFragment {
    public BindMobileFragment() {
      super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // Binding shows the agreement row with its own title.
      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_bind_mobile"));
      userAgreementLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getCodeType() {
      // Code type passed to AccountManager.sendCode for binding.
      return 8;
    }

    @Override
    protected FlowState getActivityState() {
      // Binding shares the reset flow's state with FindPasswordMobileFragment and
      // ResetPasswordFragment.
      return getResetState();
    }

    @Override
    protected Fragment nextFragment() {
      return new BindCodePasswordFragment();
    }

    /**
     * Reuses the register event name for failed validation.
     */
    @Override
    protected void onNextError() {
      tracker.track(getActivity(), "register_next_error");
    }

    @Override
    public void handleMsg(Message msg) {
      if (!isMessageValid(msg)) {
        return;
      }
      hideLoading();
      // Tracks the send result under the register event names, then defers to
      // MobileInputFragment.handleMsg.
      if (msg.obj instanceof CodeSentMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "register_next");
        } else {
          tracker.track(getActivity(), "register_next_error");
        }
      }

      super.handleMsg(msg);
    }
  }

  /**
   * Fragment with input code and password to bind
   */
  public static class BindCodePasswordFragment extends CodePasswordFragment {
    public BindCodePasswordFragment() {
      super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The base returns early without state, but that return cannot stop this method, so it
      // checks again before using mState.
      if (mState == null) {
        return; // handler null pointer case
      }
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));

      titleBtn.setText(ResourcesId.inst().getId("string", "jrtt_bind_mobile"));
      passwordInput.setHint(ResourcesId.inst().getId("string", "jrtt_password_register_hint"));
      next.setText(ResourcesId.inst().getId("string", "jrtt_confirm"));
      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt2")))
          .build());
    }

    @Override
    protected void updateViewColors() {
      // Returns before super when there is no state, so no recoloring happens at all. The register
      // variant calls super first instead.
      if (mState == null) {
        return;
      }
      super.updateViewColors();
      final int highlighted = getResources()
          .getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_mobile_highlight_text"),
              nightMode));
      prompt.setText(new TextBuilder()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt1")))
          .span(new ForegroundColorSpan(highlighted))
          .append(mState.mobile)
          .endSpan()
          .append(getString(ResourcesId.inst().getId("string", "jrtt_register_prompt2")))
          .build());
    }

    @Override
    protected FlowState getActivityState() {
      return getResetState();
    }

    @Override
    protected void sendCodeWithCaptcha(String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      // Resends use code type 9.
      accountManager.sendCode(handler, mState.mobile, captchaCode, 9);
    }

    @Override
    protected void submitCodePassword(String code, String password, String captchaCode) {
      if (null == mState) {
        return; // handle null pointer case
      }
      // The bind request uses the number from the shared reset state together with the typed code
      // and password.
      accountManager.bindMobile(handler, mState.mobile, code, password, captchaCode);
    }

    @Override
    protected void onAccountResult(AccountMessage msg) {
      // Success shows a toast, saves the number as the login mobile and closes with RESULT_OK.
      // Unlike login and reset, it does not pass user info to SpipeData.
      if (msg instanceof BindMessage && mState != null) {
        ViewUtils.showToast(getActivity(), ResourcesId.inst().getId("string", "jrtt_bind_mobile_success"));
        AppData.getInstance().setLoginMobile(mState.mobile);
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    }

    @Override
    protected void trackValidationErrors() {
      // Reports one event per empty field, so both events can fire for a single tap.
      if (!validator.validate()) {
        if (StringUtils.isEmpty(codeInput.getText().toString())) {
          tracker.track(getActivity(), "binding_login_noauth");
        }
        if (StringUtils.isEmpty(passwordInput.getText().toString())) {
          tracker.track(getActivity(), "binding_login_nopsw");
        }
      }
    }

    @Override
    public void handleMsg(Message msg) {
      if (!isMessageValid(msg)) {
        return;
      }

      // Tracks the binding outcome, then defers to CodePasswordFragment.handleMsg.
      if (msg.obj instanceof BindMessage) {
        if (msg.what == 10) {
          tracker.track(getActivity(), "binding_success");
        } else {
          tracker.track(getActivity(), "binding_login_error");
        }
      }
      super.handleMsg(msg);
    }
  }
}
