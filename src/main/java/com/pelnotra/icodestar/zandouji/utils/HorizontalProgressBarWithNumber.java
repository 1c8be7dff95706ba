/*
 * Horizontal progress bar that draws its own line, with the percentage text riding at the current
 * progress point. The constructor reads styled attributes over the field defaults, then seeds the
 * shared paint's text size and color. onMeasure stores contentWidth, and onDraw depends on it, so
 * drawing relies on a measure pass having run first. onDraw lays out the reached line, the text
 * and the unreached line from left to right on the vertical center. It reuses one Paint and resets
 * its color and stroke width for each part. Subclasses reuse the fields, the paint and the dp/sp
 * helpers.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.pelnotra.icodestar.zandouji.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {

	// 画笔
	protected Paint paint = new Paint();
	/**
	 * 字体的颜色
	 */
	protected int textColor = DEFAULT_TEXT_COLOR;
	/**
	 * 字体的大小
	 */
	protected int textSize = sp2px(DEFAULT_TEXT_SIZE);

	/**
	 * 字体与ProgressBar的边距
	 */
	protected int textOffset = dp2px(DEFAULT_TEXT_OFFSET);

	/**
	 * progressBar的高度
	 */
	protected int reachedBarHeight = dp2px(DEFAULT_REACHED_HEIGHT);

	/**
	 * progressBar的颜色
	 */
	protected int reachedBarColor = textColor;
	protected int unreachedBarColor = DEFAULT_UNREACHED_COLOR;
	protected int unreachedBarHeight = dp2px(DEFAULT_UNREACHED_HEIGHT);

	/**
	 * 字体的显示
	 */
	protected boolean textVisible = true;

	private static final int DEFAULT_TEXT_COLOR = 0XFFFC00D1;
	private static final int DEFAULT_TEXT_SIZE = 10;
	private static final int DEFAULT_UNREACHED_COLOR = 0xFFD3D6DA;
	private static final int DEFAULT_TEXT_OFFSET = 10;
	private static final int DEFAULT_REACHED_HEIGHT = 2;
	private static final int DEFAULT_UNREACHED_HEIGHT = 2;
	protected static final int DEFAULT_STYLE = 0;
	// 内容区域的宽度
	protected int contentWidth;

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		// 获取自定义属性和默认值
		initAttributes(attrs);

		paint.setTextSize(textSize);
		paint.setColor(textColor);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), // 宽度使用原始测量值
				measureHeight(heightMeasureSpec));
		contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
	}

	private int measureHeight(int heightMeasureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		// Without an exact height, the view asks for its padding plus the larger of the thicker
		// bar and the text line height. Under AT_MOST that result is capped at the offered size.
		if (mode != MeasureSpec.EXACTLY) // wrap_content
		{
			float textHeight = (paint.descent() - paint.ascent());
			float max = Math.max(reachedBarHeight, unreachedBarHeight);
			result = (int) (getPaddingTop() + getPaddingBottom() + Math.max(max, Math.abs(textHeight)));
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, size);
			}
		} else {
			result = size;
		}
		return result;
	}

	/**
	 * 获得自定义的样式属性
	 * 
	 * @param attrs
	 */
	private void initAttributes(AttributeSet attrs) {
		TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		textColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, DEFAULT_TEXT_COLOR);

		// Each fallback is the field value already converted from dp/sp, so an absent attribute
		// keeps the default size.
		textSize = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, textSize);

		reachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, textColor);
		unreachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color,
				DEFAULT_UNREACHED_COLOR);
		reachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height,
				reachedBarHeight);
		unreachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height,
				unreachedBarHeight);
		textOffset = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, textOffset);

		// Any value other than DEFAULT_STYLE (0) hides the percentage text, and nothing in this
		// class sets the flag back to true.
		int textVisible = ta.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, DEFAULT_STYLE);
		if (textVisible != DEFAULT_STYLE) {
			this.textVisible = false;
		}
		ta.recycle();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// The origin moves to the left padding and the vertical middle, so every line is drawn at
		// y = 0.
		canvas.translate(getPaddingLeft(), getHeight() / 2);
		boolean noNeedBg = false;
		// Example: progress 30 of max 100 over a contentWidth of 200 gives radio 0.3 and puts the
		// text at x = 60, with the cast truncating to whole pixels.
		float radio = getProgress() * 1.0f / getMax();
		float progressPosX = (int) (contentWidth * radio);
		String text = getProgress() + "%";
		float textWidth = paint.measureText(text);
		// Half of descent plus ascent is negative, so drawing at -textHeight centers the text
		// vertically on the line.
		float textHeight = (paint.descent() + paint.ascent()) / 2;

		// When the text would run past the end, it is pinned to the right edge and the unreached
		// line is skipped. Example: with contentWidth 200, text width 30 and x 180, the sum 210
		// exceeds 200, so the text moves to x = 170.
		if (progressPosX + textWidth > contentWidth) {
			progressPosX = contentWidth - textWidth;
			noNeedBg = true;
		}

		// draw reached bar
		float endX = progressPosX - textOffset / 2;
		// The reached line stops half of textOffset before the text. At low progress endX can be
		// zero or negative, and then no line is drawn.
		if (endX > 0) {
			paint.setColor(reachedBarColor);
			paint.setStrokeWidth(reachedBarHeight);
			canvas.drawLine(0, 0, endX, 0, paint);
		}

		// draw text
		if (textVisible) {
			paint.setColor(textColor);
			canvas.drawText(text, progressPosX, -textHeight, paint);
		}

		// draw unreached bar
		if (!noNeedBg) {
			// Starts half of textOffset after the end of the text and runs to contentWidth.
			float start = progressPosX + textWidth + textOffset / 2;
			paint.setColor(unreachedBarColor);
			paint.setStrokeWidth(unreachedBarHeight);
			canvas.drawLine(start, 0, contentWidth, 0, paint);
		}
		canvas.restore();
	}

	protected int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected int sp2px(int sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

}
