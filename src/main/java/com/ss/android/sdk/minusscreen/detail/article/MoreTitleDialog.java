/*
 * Shows a full-width dialog that lists reading settings as rows: a night-mode switch, an optional
 * brightness seek bar and a font-size radio group. OptionAdapter maps each list position to a row
 * type and builds an OptionItem subclass for it. Each item inflates its control into the row's
 * container, loads the current value from the AppData settings in applyTheme, and reports user
 * changes to the MoreTitleListener. Brightness and font size are also written to settings here,
 * but a night-mode change is only passed to the listener, after which the dialog re-themes itself
 * and the list from settings. Tapping the overlay or the cancel button dismisses the dialog.
 */
package com.ss.android.sdk.minusscreen.detail.article;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.article.base.ui.MySwitch;

public class MoreTitleDialog extends Dialog{

    /**
     * Callback for changes made in the dialog; each method is called only when a non-null listener
     * was passed to the constructor.
     */
    public interface MoreTitleListener {
        public void onNightModeChanged(boolean isNight);
        public void onBrightnessChanged(int brightness);
        public void onFontSizeChanged(int sizePref);
    }

    private static final String TAG = MoreTitleDialog.class.getSimpleName();
    private Context context;
    private View overlayView;
    private com.ss.android.sdk.minusscreen.common.data.AppData settings;
    private ListView listView;
    private OptionAdapter adapter ;
    private TextView cancelButton;
    private MoreTitleListener listener;
    private Resources resources;
    private View contentContainer;
    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * The settings object is read on every theme pass and row callback, and the listener may be
     * null; neither is used until onCreate.
     */
    public MoreTitleDialog(Context context, com.ss.android.sdk.minusscreen.common.data.AppData settings, MoreTitleListener listener) {
        super(context, ResourcesId.inst().getId("style", "jrtt_detail_more_title_dlg"));
        this.context = context;
        this.settings = settings;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        // Without a context or settings it returns before inflating any layout, so the dialog
        // shows no content.
        if (context == null || settings == null){
            return;
        }
        setContentView(ResourcesId.inst().getId("layout", "jrtt_detail_more_title_dialog"));
        // Makes the dialog window full width and only as tall as its content.
        getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayView = findViewById(ResourcesId.inst().getId("id", "jrtt_empty_overlay"));
        overlayView.setOnClickListener(dismissListener);
        listView = (ListView) findViewById(ResourcesId.inst().getId("id", "jrtt_detail_more_title_lv"));
        cancelButton = (TextView) findViewById(ResourcesId.inst().getId("id", "jrtt_cancel_btn"));
        adapter = new OptionAdapter(context);
        listView.setAdapter(adapter);
        cancelButton.setOnClickListener(dismissListener);
        // resources is assigned only here, so the dialog's applyTheme and every row's applyTheme
        // depend on onCreate having run.
        resources = context.getResources();
        contentContainer = findViewById(ResourcesId.inst().getId("id", "jrtt_detail_more_title_layout"));
        applyTheme();
    }

    /**
     * Themes only the dialog frame and the cancel button; rows theme themselves when the adapter
     * builds or refreshes them.
     */
    private void applyTheme() {
        boolean nightMode = settings.isNightMode();
        ViewUtils.setBackgroundColor(contentContainer, resources, NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_more_bg"), nightMode));
        ViewUtils.setBackgroundResource(cancelButton, NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_more_cancel_btn"), nightMode));
        cancelButton.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_more_cancel_btn_text"), nightMode)));
    }

    /**
     * Each position has a fixed row type: 0 is night mode, 1 brightness, 2 font size. Without the
     * brightness row, position 1 is font size.
     */
    class OptionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public OptionAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Gives 3 rows, or 2 without brightness. showBrightnessOption is read on each call, so
            // a change made after the list is shown takes effect on the next refresh.
            return 3 - (showBrightnessOption ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Turns the list position into a row type. Without brightness, position 1 becomes type
            // 2 (font size).
            if (!showBrightnessOption && position >= 1)
                position++;
            OptionItem option = null;
            // A recycled view is reused only when its tag holds the item class for this row type;
            // otherwise a new row is inflated, because each item's control lives in its own
            // container.
            if (convertView != null && convertView.getTag() != null){
                option = (OptionItem)convertView.getTag();
                if (!(position == 0 && option instanceof NightModeItem) &&
                        !(position == 1 && option instanceof BrightnessItem) &&
                        !(position == 2 && option instanceof FontSizeItem)){
                    option = null;
                }
            }
            if (option == null){
                convertView = inflater.inflate(ResourcesId.inst().getId("layout", "jrtt_detail_more_title_item"), null, false);
                ImageView iconView = (ImageView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_ic_more_title"));
                TextView titleView = (TextView) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_desc_more_title"));
                android.widget.FrameLayout customContainer = (android.widget.FrameLayout) convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_custom_more_title"));
                View divider = convertView.findViewById(ResourcesId.inst().getId("id", "jrtt_divider_more_title"));
                if (position == 0){
                    option = new NightModeItem(iconView, titleView, customContainer, divider, inflater);
                }else if (position == 1){
                    option = new BrightnessItem(iconView, titleView, customContainer, divider, inflater);
                }else if (position == 2){
                    option = new FontSizeItem(iconView, titleView, customContainer, divider, inflater);
                }
                convertView.setTag(option);
            }
            // Every getView re-themes the row and reloads its value from settings, which is how
            // notifyDataSetChanged pushes a theme change into all rows.
            if (option != null){
                option.applyTheme();
                // Type 2 is the last row in both layouts, so its divider is hidden. Views of this
                // type are recycled only for the same type, so the divider never needs to be shown
                // again.
                if(position == 2){
                    option.divider.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
    /**
     * Holds one row's shared views; each subclass adds a control inflated into container and sets
     * that control's state in applyTheme.
     */
    abstract class OptionItem{
        protected ImageView icon;
        protected TextView titleView;
        protected FrameLayout container;
        /**
         * Stays -1 until createView stores the layout it inflated.
         */
        protected int layoutRes = -1;
        protected View contentView;
        protected View divider;

        public OptionItem(ImageView icon, TextView titleView, FrameLayout container, View divider, LayoutInflater inflater){
            this.icon = icon;
            this.titleView = titleView;
            this.container = container;
            this.divider = divider;
            // createView runs from this constructor, before the subclass's field initializers and
            // constructor body. Subclass fields it assigns therefore have no initializers, since
            // an initializer would overwrite them afterwards.
            contentView = createView(inflater);
        }

        abstract View createView(LayoutInflater inflater);

        /**
         * Base theme for every row: title text colour and divider colour for the current setting.
         */
        void applyTheme(){
            boolean isNight = settings.isNightMode();
            titleView.setTextColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_more_title_item_text"), isNight)));
            divider.setBackgroundColor(resources.getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_detail_more_title_cancel_btn_stroke"), isNight)));
        }
    }

    class NightModeItem extends OptionItem{

        private MySwitch nightSwitch;

        public NightModeItem(ImageView icon, TextView titleView, FrameLayout container, View divider, LayoutInflater inflater) {
            super(icon, titleView, container, divider, inflater);
        }

        @Override
        View createView(LayoutInflater inflater) {
            layoutRes = ResourcesId.inst().getId("layout", "jrtt_detail_more_title_switch");
            View view = inflater.inflate(layoutRes, container, true);
            nightSwitch = (MySwitch) view.findViewById(ResourcesId.inst().getId("id", "jrtt_night_mode_switch"));
            nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // applyTheme calls setChecked with the stored setting, which fires this
                    // listener; the equality check keeps that from being reported as a user
                    // change. The dialog does not store the new value itself. The re-theme and
                    // list refresh below read settings.isNightMode(), so they show the new mode
                    // only if the listener stored it; otherwise the switch is reset to the stored
                    // value.
                    if (isChecked == settings.isNightMode())
                        return;
                    if (listener != null)
                        listener.onNightModeChanged(isChecked);
                    MoreTitleDialog.this.applyTheme();
                    adapter.notifyDataSetChanged();

                }
            });
            return view;
        }

        @Override
        void applyTheme() {
            super.applyTheme();
            boolean isNight = settings.isNightMode();
            icon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_night_detail"), isNight));
            titleView.setText(ResourcesId.inst().getId("string", "jrtt_detail_more_title_night"));
            nightSwitch.setChecked(settings.isNightMode());
        }
    }

    class BrightnessItem extends OptionItem{

        private SeekBar seekBar;

        public BrightnessItem(ImageView icon, TextView titleView, FrameLayout container, View divider, LayoutInflater inflater) {
            super(icon, titleView, container, divider, inflater);
        }

        @Override
        View createView(LayoutInflater inflater) {
            layoutRes = ResourcesId.inst().getId("layout", "jrtt_detail_more_title_seekbar");
            View view = inflater.inflate(layoutRes, container, true);
            seekBar = (SeekBar) view.findViewById(ResourcesId.inst().getId("id", "jrtt_bright_adjust_seekbar"));
            // The saved level is set before the change listener is attached, so the initial value
            // is not written back or reported.
            setSeekBarProgress();
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    //这里需要处理下progress，不允许设置到min值以下
                    int destProgress = seekBar.getProgress();
                    final int MIN_PROGRESS = 5;
                    if (destProgress < MIN_PROGRESS)
                    {
                        destProgress = MIN_PROGRESS;
                        BrightnessItem.this.seekBar.setProgress(destProgress);
                    }

                    settings.setBrightness(destProgress);
                    if (listener != null)
                        listener.onBrightnessChanged(destProgress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            return view;
        }

        @Override
        void applyTheme() {
            super.applyTheme();
            boolean nightMode = settings.isNightMode();
            icon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_bright_detail"), nightMode));
            Drawable drawable = resources.getDrawable(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_detail_custom_seek_bar"), nightMode));
            // Bounds are read from the old progress drawable before the swap and applied to the
            // new one, so the new drawable is drawn in the same area.
            Rect bounds = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(drawable);
            seekBar.getProgressDrawable().setBounds(bounds);
            titleView.setText(ResourcesId.inst().getId("string", "jrtt_detail_more_title_bright"));
        }

        /**
         * A stored -1 is shown as 128; any other value is set as it is, and SeekBar clamps it to
         * its own range.
         */
        private void setSeekBarProgress() {
            int level = settings.getBrightness();
            if (level == -1)
                level = 128;
            seekBar.setProgress(level);
        }
    }

    class FontSizeItem extends OptionItem{

        private RadioGroup optionGroup;
        private RadioButton smallButton;
        private RadioButton mediumButton;
        private RadioButton bigButton;
        private RadioButton largeButton;

        public FontSizeItem(ImageView icon, TextView titleView, FrameLayout container, View divider, LayoutInflater inflater) {
            super(icon, titleView, container, divider, inflater);
        }

        @Override
        View createView(LayoutInflater inflater) {
            layoutRes = ResourcesId.inst().getId("layout", "jrtt_detail_more_title_option");
            View view = inflater.inflate(layoutRes, container, true);
            optionGroup = (RadioGroup) view.findViewById(ResourcesId.inst().getId("id", "jrtt_detail_font_size"));
            smallButton = (RadioButton) view.findViewById(ResourcesId.inst().getId("id", "jrtt_rb_font_size_small"));
            mediumButton = (RadioButton) view.findViewById(ResourcesId.inst().getId("id", "jrtt_rb_font_size_medium"));
            bigButton = (RadioButton) view.findViewById(ResourcesId.inst().getId("id", "jrtt_rb_font_size_big"));
            largeButton = (RadioButton) view.findViewById(ResourcesId.inst().getId("id", "jrtt_rb_font_size_large"));
            optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to the stored font-size code: small 1, medium 0, big
                    // 2, large 3; an unknown id falls back to 0. applyTheme uses the same mapping
                    // in reverse.
                    int fontSizePref = 0;
                    if( checkedId == ResourcesId.inst().getId("id", "jrtt_rb_font_size_small")) {
                        fontSizePref = 1;
                    }else if (checkedId == ResourcesId.inst().getId("id", "jrtt_rb_font_size_medium")) {
                        fontSizePref = 0;
                    }else if (checkedId == ResourcesId.inst().getId("id", "jrtt_rb_font_size_big")) {
                        fontSizePref = 2;
                    }else if (checkedId == ResourcesId.inst().getId("id", "jrtt_rb_font_size_large")) {
                        fontSizePref = 3;
                    }

                    // Keeps the setChecked calls in applyTheme from writing and reporting a value
                    // that is already stored.
                    if(settings.getFontSizePref() == fontSizePref)
                        return;

                    settings.setFontSizePref(fontSizePref);
                    if (listener != null)
                        listener.onFontSizeChanged(fontSizePref);
                }
            });
            return view;
        }

        @Override
        void applyTheme() {
            super.applyTheme();
            boolean nightMode = settings.isNightMode();
            // Each button background gets level 1 at night and 0 by day; the drawable decides what
            // the level changes.
            smallButton.getBackground().setLevel(nightMode ? 1 : 0);
            mediumButton.getBackground().setLevel(nightMode ? 1 : 0);
            bigButton.getBackground().setLevel(nightMode ? 1 : 0);
            largeButton.getBackground().setLevel(nightMode ? 1 : 0);

            icon.setImageResource(NightModeManager.resolveColor(ResourcesId.inst().getId("drawable", "jrtt_ic_font_detail"), nightMode));
            smallButton.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), nightMode)));
            mediumButton.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), nightMode)));
            bigButton.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), nightMode)));
            largeButton.setTextColor(resources.getColorStateList(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_setting_option_text"), nightMode)));

            titleView.setText(ResourcesId.inst().getId("string", "jrtt_detail_more_title_font"));

            // Checks the button for the stored code; an unknown code leaves the current selection
            // as it is.
            switch (settings.getFontSizePref()) {
                case 0:
                    mediumButton.setChecked(true);
                    break;

                case 1:
                    smallButton.setChecked(true);
                    break;

                case 2:
                    bigButton.setChecked(true);
                    break;

                case 3:
                    largeButton.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Read by OptionAdapter on every count and view request; set it before showing so the first
     * layout has the right row count.
     */
    private boolean showBrightnessOption = true;

    public void setShowBrightnessOption(boolean showBrightnessOption){
        this.showBrightnessOption = showBrightnessOption;
    }
}
