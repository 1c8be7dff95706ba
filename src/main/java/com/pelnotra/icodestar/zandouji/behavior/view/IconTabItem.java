/*
 * A radio button that hides its default check mark and draws its own icon, taken from XML
 * attributes. The constructor reads the icon and an optional fixed width and height. On every
 * draw, onDraw copies the button's pressed or checked state to the icon and sizes it. It centres
 * the icon horizontally and places it at the top, the vertical centre or the bottom, depending on
 * the view's vertical gravity. The icon is drawn after the normal button drawing, so it sits on
 * top of the text.
 */
package com.pelnotra.icodestar.zandouji.behavior.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

import com.pelnotra.icodestar.zandouji.R;

public class IconTabItem extends RadioButton {

    private Drawable drawable;
    private int drawableWidth;
    private int drawableHeight;

    public IconTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 把Xml属性传入数组
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CompoundButton, 0, 0);
        // A size of 0 means the drawable's intrinsic size is used.
        drawable = a.getDrawable(R.styleable.CompoundButton_iconDrawable);
        // Stored in pixels. A result of 0 is checked in onDraw on every frame rather than being
        // resolved here.
        drawableHeight = a.getDimensionPixelSize(R.styleable.CompoundButton_iconHeight, 0);
        drawableWidth = a.getDimensionPixelSize(R.styleable.CompoundButton_iconWidth, 0);
        // 清除默认的按钮图标
        setButtonDrawable(R.drawable.empty_drawable);
        // The values have already been copied out of the TypedArray, so it can be returned to the
        // pool before the constructor ends.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            // 同步绘制状态
            drawable.setState(getDrawableState());
            // 设置选中drawable图片大小根据getGravity;
            switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL:
                    int l =0;
                    // Centres the icon vertically. For example, with a view height of 100 and an
                    // icon height of 40, t = (100 - 40) / 2 = 30, and below, b = 30 + 40 = 70.
                    int t = (getHeight() - (drawableHeight == 0 ? drawable
                            .getIntrinsicHeight() : drawableHeight))/2;
                    int r =  0 + (drawableWidth == 0 ? drawable
                            .getIntrinsicWidth() : drawableWidth);
                    int b = t + (drawableHeight == 0 ? drawable
                            .getIntrinsicHeight() : drawableHeight);

                    // Because l was 0, r - l is the icon width here. With a view width of 120 and
                    // an icon width of 40, l becomes (120 - 40) / 2 = 40 and then r = 40 + 40 =
                    // 80.
                    l = (getWidth() - (r-l))/2;
                    r = l + r;

                    drawable.setBounds(l, t, r, b);
                    break;
                case Gravity.BOTTOM:
                    l = 0;
                    // Places the icon's bottom edge on the view's bottom edge. With a height of
                    // 100 and an icon height of 40, t = 60 and b = 100.
                    t = getHeight()
                            - (drawableHeight == 0 ? drawable
                            .getIntrinsicHeight() : drawableHeight);
                    r = 0
                            + (drawableWidth == 0 ? drawable
                            .getIntrinsicWidth() : drawableWidth);
                    b = t
                            + (drawableHeight == 0 ? drawable
                            .getIntrinsicHeight() : drawableHeight);
                    l = (getWidth() - (r-l))/2;
                    r = l + r;
                    drawable.setBounds(l, t, r, b);
                    break;
                // Handles TOP and any other vertical gravity, including none, by pinning the icon
                // to the top edge while still centring it horizontally.
                default:
                    // 顶部对齐，水平居中
                    l = 0;
                    t = 0;
                    r = 0
                            + (drawableWidth == 0 ? drawable
                            .getIntrinsicWidth() : drawableWidth);
                    b = t
                            + (drawableHeight == 0 ? drawable
                            .getIntrinsicHeight() : drawableHeight);
                    l = (getWidth() - (r-l))/2;
                    r = l + r;
                    drawable.setBounds(l, t, r, b);
                    break;
            }
            // Bounds are recomputed on every draw, so a change in view size or gravity takes
            // effect on the next frame.
            drawable.draw(canvas);
        }
    }
}
