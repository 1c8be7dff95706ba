package com.pelnotra.icodestar.zandouji.widget.photoview;

/**
 * A callback to be invoked when a ScaleGestureDetector observes a scaling
 * gesture.
 */
public interface OnScaleDragGestureListener {

	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);

	/**
	 * Signals the end of a scale gesture, so no more onScale calls follow for it.
	 */
	void onScaleEnd();
}
