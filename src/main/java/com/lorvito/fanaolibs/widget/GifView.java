/*
 * Plays a raw resource with Movie and falls back to drawing it as a Drawable when it does not
 * decode as a movie. onDraw computes the frame time from uptime since the start, wrapped by the
 * duration, and invalidates itself while playing, so it keeps redrawing. Pausing freezes
 * mCurrentTime; resuming shifts mMovieStart so playback continues from that frame.
 */
package com.lorvito.fanaolibs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 播放 GIF 资源的 View；资源不是 GIF 时画出它的静态图
 */
public class GifView extends View {

	private Movie mMovie;
	private Drawable mStill;
	private long mMovieStart;
	private int mCurrentTime;
	private boolean mPaused = false;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置要播放的资源，从头开始
	 */
	public void setMovieResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		try {
			mMovie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		// Only one of mMovie and mStill is non-null after this; the other is cleared.
		mStill = mMovie == null ? getResources().getDrawable(resId) : null;
		// A start time of 0 means the clock is started by the next onDraw.
		mMovieStart = 0;
		mCurrentTime = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 暂停时停在当前帧，继续时从该帧接着播
	 */
	public void setPaused(boolean paused) {
		if (mPaused && !paused) {
			// Paused at 700 ms and resumed at an uptime of 50000, the start becomes 49300, so the
			// next frame is drawn at 700.
			mMovieStart = SystemClock.uptimeMillis() - mCurrentTime;
		}
		mPaused = paused;
		invalidate();
	}

	public boolean isPaused() {
		return mPaused;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		if (mMovie != null) {
			w = mMovie.width();
			h = mMovie.height();
		} else if (mStill != null) {
			w = mStill.getIntrinsicWidth();
			h = mStill.getIntrinsicHeight();
		}
		// The natural size is raised to the suggested minimum and then fitted to the parent's
		// measure specs.
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie != null) {
			if (!mPaused) {
				long now = SystemClock.uptimeMillis();
				if (mMovieStart == 0) {
					mMovieStart = now;
				}
				// A movie reporting zero duration loops over 1000 ms instead of dividing by zero.
				int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
				mCurrentTime = (int) ((now - mMovieStart) % duration);
			}
			mMovie.setTime(mCurrentTime);
			mMovie.draw(canvas, 0, 0);
			if (!mPaused) {
				// Invalidating from onDraw schedules the next frame, which drives playback until
				// the view is paused.
				invalidate();
			}
		} else if (mStill != null) {
			// The still image is stretched to the full view size.
			mStill.setBounds(0, 0, getWidth(), getHeight());
			mStill.draw(canvas);
		}
	}
}
