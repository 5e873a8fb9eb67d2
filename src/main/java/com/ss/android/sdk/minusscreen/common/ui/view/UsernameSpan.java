package com.ss.android.sdk.minusscreen.common.ui.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.ResourcesId;
import com.ss.android.sdk.article.base.app.NightModeManager;
import com.ss.android.sdk.minusscreen.common.model.post.User;

import java.lang.ref.WeakReference;

/**
 * describe the username link span
 * on click, callback
 * on press down, highlight
 */
public class UsernameSpan extends ClickableSpan {
    
    /**
     * describe on username clicked
     */
    public interface UserClickListener {
        
        /**
         * call back while user clicked
         * @param userInfo the user info
         */
        void onUserClick(User userInfo);
        
    }
    
    /**
     * movement handler to handle touch highlight
     */
    public static class PressHighlightMovement extends LinkMovementMethod {
        
        /** color for highlight */
        private int highlightColor;
        
        /** down on span */
        private UsernameSpan pressedSpan;
        
        /** highlight span */
        private Object highlightSpan;
        
        /** handled */
        private boolean handled;
        
        /**
         * The highlight color is resolved once here, so switching night mode needs a new instance.
         */
        public PressHighlightMovement(Context context, boolean isNightMode) {
            highlightColor = context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_bg_update_user_name_pressed"), isNightMode));
        }
        
        /**
         * The whole gesture returns the result decided on ACTION_DOWN. It is true only when the
         * press began on a UsernameSpan, even after the finger slides off it.
         */
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) { 
                pressedSpan = findSpanAt(widget, buffer, event);   

                if (pressedSpan != null) {
                    if (highlightSpan != null) {
                        // just in case to remove previous highlight span
                        buffer.removeSpan(highlightSpan);
                    }
                    // The background span covers exactly the username, and the exclusive flags
                    // keep it from growing when text is inserted at its edges.
                    highlightSpan = new BackgroundColorSpan(highlightColor);
                    buffer.setSpan(highlightSpan, 
                            buffer.getSpanStart(pressedSpan), 
                            buffer.getSpanEnd(pressedSpan), 
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(pressedSpan),
                            buffer.getSpanEnd(pressedSpan));
                    handled = true;
                 }
                 else {
                     handled = false;
                 }
           } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
               UsernameSpan span = findSpanAt(widget, buffer, event);
               // Moving off the pressed span, or onto no span, cancels the press for good.
               // Returning onto the span is not highlighted again, and lifting the finger will not
               // click.
               if (pressedSpan != null 
                       && span != pressedSpan) {
                     if (highlightSpan != null) {
                         buffer.removeSpan(highlightSpan);
                         highlightSpan = null;
                     }
                     pressedSpan = null;
                     Selection.removeSelection(buffer);
               } 
           } else {
                // Up, cancel and every other action end the gesture. Only a press still on its
                // span reaches super, which on ACTION_UP runs the span's onClick.
                if (pressedSpan != null) {
                    if (highlightSpan != null) {
                        buffer.removeSpan(highlightSpan);
                        highlightSpan = null;
                    }
                    super.onTouchEvent(widget,buffer,event);
                }
                // State is cleared on every ending action so the next gesture starts fresh.
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            return handled;
        }

        /**
         * find the span under the touch point
         * @param widget the text view
         * @param buffer the text buffer
         * @param event the touch event
         * @return span at touch point
         */
        private UsernameSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
            // Converts view coordinates to layout coordinates by removing padding and adding the
            // scroll offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            
            // When several UsernameSpans sit at off, the first one returned is used; if there are
            // none, the result is null.
            UsernameSpan[] strippedSpans = buffer.getSpans(off, off,
                    UsernameSpan.class);
            
            return (strippedSpans.length > 0 
                    ? strippedSpans[0]
                    : null);
        }
    }
    
    /** weak ref to the listener to avoid leak */
    private WeakReference<UserClickListener> listenerRef;
    
    /** the user to represent on click */
    private User user;
    
    /** the color to show username */
    private int color;
    
    /**
     * constructor for UsernameSpan
     * @param context the context for get resource
     * @param listener the listener to receive on click
     * @param userInfo the user info
     * @param isNightModeToggled is night mode
     */
    public UsernameSpan(Context context, 
            UserClickListener listener, 
            User userInfo, 
            boolean isNightModeToggled) {
        
        // set username and weak ref to listener
        this.user = userInfo;
        // This is a weak reference, so the span never keeps the listener alive. Once the listener
        // is collected, clicks do nothing.
        this.listenerRef = new WeakReference<UserClickListener>(listener);
        color = context.getResources().getColor(NightModeManager.resolveColor(ResourcesId.inst().getId("color", "jrtt_god_comment_username"), isNightModeToggled));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The fixed username color replaces the default link color and underline.
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        UserClickListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }
        
        listener.onUserClick(user);
    }
}
