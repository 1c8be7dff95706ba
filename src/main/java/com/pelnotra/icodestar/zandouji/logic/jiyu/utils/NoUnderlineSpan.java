/*
 * A character style that only turns off underlining in the paint for the text it covers; as
 * UpdateAppearance it changes drawing but not layout.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * 去掉链接下划线的 Span，放在 ClickableSpan 之后设置
 */
public class NoUnderlineSpan extends CharacterStyle implements UpdateAppearance {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
