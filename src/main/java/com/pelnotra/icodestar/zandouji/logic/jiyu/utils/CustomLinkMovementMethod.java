/*
 * A LinkMovementMethod that splits touches on a TextView. Presses on a ClickableSpan keep the
 * standard link handling, while down and up events on plain text go to the TouchClickListener set
 * through setTextTouchClickListener. isOnLink maps the touch point to a character offset through
 * the widget's Layout and checks for a span at that offset. With no listener set, every event goes
 * to LinkMovementMethod.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点到链接（ClickableSpan）时交给链接处理，点到链接以外的文字时交给 TouchClickListener。
 * 每个 TextView 用自己的实例，因为监听器各不相同。
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    /**
     * Stays null until setTextTouchClickListener is called.
     */
    private TouchClickListener mTouchClickListener;

    public static CustomLinkMovementMethod newInstance() {
        return new CustomLinkMovementMethod();
    }

    /**
     * 设置点击链接以外文字的监听，返回自身以便链式调用
     */
    public CustomLinkMovementMethod setTextTouchClickListener(TouchClickListener listener) {
        this.mTouchClickListener = listener;
        return this;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Only DOWN and UP are diverted; MOVE, CANCEL and all link touches still reach the base
        // class.
        if (mTouchClickListener != null
                && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
                && !isOnLink(widget, buffer, event)) {
            // Clears any selection left by an earlier link press, so that link does not stay
            // marked.
            Selection.removeSelection(buffer);
            return mTouchClickListener.onTouch(widget, event);
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /** 触点下是否有 ClickableSpan */
    private boolean isOnLink(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        // A TextView not yet laid out has no Layout; the touch then counts as plain text.
        if (layout == null) {
            return false;
        }
        // Turns view coordinates into layout coordinates; for example a touch at x 50 with left
        // padding 10 and no scroll becomes x 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        // 点在行尾空白处不算点到链接
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return false;
        }
        // Offset of the character nearest to x on that line, used to ask for spans covering
        // exactly that point.
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        return links.length != 0;
    }
}
