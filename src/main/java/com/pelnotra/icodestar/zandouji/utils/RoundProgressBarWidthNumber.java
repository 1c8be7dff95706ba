/*
 * Circular variant that reuses the parent's attributes and paint but draws a full circle as the
 * track, an arc for progress and the percentage centered inside. The constructor reads the radius
 * attribute and sets a round-capped, anti-aliased stroke paint. onMeasure then recomputes radius
 * and maxStrokeWidth, and onDraw depends on both.
 */
package com.pelnotra.icodestar.zandouji.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.pelnotra.icodestar.zandouji.R;

public class RoundProgressBarWidthNumber extends HorizontalProgressBarWithNumber {

	/**
	 * 圆形的半径
	 */
	private int radius = dp2px(30);

	private int maxStrokeWidth;

	public RoundProgressBarWidthNumber(Context context) {
		this(context, null);
	}

	public RoundProgressBarWidthNumber(Context context, AttributeSet attrs) {
		// The parent reads the shared attributes first. The reached height is then replaced by 2.5
		// times the unreached height, which overrides any attribute value for it.
		super(context, attrs);
		// 获取自定义属性和默认值
		reachedBarHeight = (int) (unreachedBarHeight * 2.5f);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBarWidthNumber);

		radius = (int) ta.getDimension(R.styleable.RoundProgressBarWidthNumber_radius, radius);

		ta.recycle();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		maxStrokeWidth = Math.max(reachedBarHeight, unreachedBarHeight);
		int expect = radius * 2 + maxStrokeWidth + getPaddingLeft() + getPaddingRight();
		int width = resolveSize(expect, widthMeasureSpec);
		int height = resolveSize(expect, heightMeasureSpec);
		// The view is made square on its smaller side, and the radius shrinks so the circle fits
		// inside the padding plus half a stroke on each side. Example: a 200 px square with
		// padding 10 on each side and a stroke of 10 gives radius (200 - 20 - 10) / 2 = 85.
		int realWidth = Math.min(width, height);
		
		radius = (realWidth - getPaddingLeft() - getPaddingRight() - maxStrokeWidth) / 2;

		setMeasuredDimension(realWidth, realWidth);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		String text = getProgress() + "%";
		float textWidth = paint.measureText(text);
		float textHeight = (paint.descent() + paint.ascent()) / 2;

		canvas.save();
		// 移动坐标系到圆的外接矩形左上角
		canvas.translate(getPaddingLeft() + maxStrokeWidth / 2, getPaddingTop() + maxStrokeWidth / 2);
		// 圆形
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(unreachedBarColor);
		paint.setStrokeWidth(unreachedBarHeight);
		canvas.drawCircle(radius, radius, radius, paint);
		// 圆弧
		paint.setColor(reachedBarColor);
		paint.setStrokeWidth(reachedBarHeight);
		// The sweep starts at 0 degrees, at three o'clock, and grows clockwise; progress 25 of 100
		// sweeps 90 degrees.
		float sweepAngle = getProgress() * 1.0f / getMax() * 360;
		canvas.drawArc(new RectF(0, 0, radius * 2, radius * 2), 0, sweepAngle, false, paint);
		
		//text
		paint.setStyle(Paint.Style.FILL);
		// The style switches to FILL so the text is drawn solid rather than outlined, and it is
		// centered on the circle's middle.
		canvas.drawText(text, radius - textWidth / 2, radius - textHeight, paint);

		canvas.restore();
	}

}
