/*
 * CustomLinkMovementMethod finds the ClickableSpan under a touch in a TextView and lets a listener
 * take over the click. Touch coordinates are moved into layout space, mapped to a character
 * offset, and the first span at that offset is used. On ACTION_DOWN the span's text is selected.
 * On ACTION_UP the click goes to the listener if isHandling says so, and to the span's own onClick
 * otherwise. All other actions, and touches that miss every span, go to the LinkMovementMethod
 * code.
 */
package com.garnevo.skewer.view;

import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that lets a listener handle clicked links.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * isHandling is always asked before onClick, so onClick only receives spans the listener has
     * claimed.
     */
    public interface CustomOnClickListener {

        /**
         * Notify a target link is being handling to @CustomLinkMovementMethod
         * @return true if the span's content is being handled in this handler
         */
        boolean isHandling(ClickableSpan span);

        void onClick(TextView widget, ClickableSpan span);
    }

    private final CustomOnClickListener listener;

    /**
     * Constructor
     * @param listener customized link click listener
     */
    public CustomLinkMovementMethod(@NonNull CustomOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Moves, cancels and similar actions keep the default behaviour, such as scrolling.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Padding is removed and scroll is added so that x and y are in layout coordinates. For
        // example, a touch at x=50 with 10px left padding and scrollX 0 gives x=40.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // A zero-width range returns the spans that cover this single offset.
        ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

        if (link.length == 0) {
            // Clears a link highlight left over from an earlier ACTION_DOWN.
            Selection.removeSelection(buffer);
            return super.onTouchEvent(widget, buffer, event);
        }

        // If spans overlap, only the first one returned is used.
        ClickableSpan clickableSpan = link[0];

        if (action == MotionEvent.ACTION_UP) {
            if (listener.isHandling(clickableSpan)) {
                listener.onClick(widget, clickableSpan);
            } else {
                clickableSpan.onClick(widget);
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            Selection.setSelection(buffer,
                    buffer.getSpanStart(clickableSpan),
                    buffer.getSpanEnd(clickableSpan));
        }

        // Both DOWN and UP on a link are consumed, so the TextView does not handle them further.
        return true;
    }
}
