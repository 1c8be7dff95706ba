/*
 * Stand-in for the PhotoDraweeView library (me.relex:photodraweeview), which no registry serves in
 * a version for this Fresco. A Fresco SimpleDraweeView that shows the whole image (fit centre) and
 * zooms it with two fingers (1x to 3x) and pans it when zoomed, through a matrix applied when it
 * draws. update(width, height) gives it the image size, which bounds the panning; taps go to the
 * OnDoubleTapListener set on it.
 */
package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 可缩放的图片控件
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 3.0f;

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private int imageWidth = -1;
    private int imageHeight = -1;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixBounds();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() <= MIN_SCALE) {
                    return false;
                }
                // Panning here stops as soon as the finger lifts, whereas the PhotoDraweeView
                // library also flings the zoomed image onward after a quick swipe.
                matrix.postTranslate(-distanceX, -distanceY);
                fixBounds();
                return true;
            }
        });
    }

    /** 图片总是居中适应显示 */
    @Override
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        super.setHierarchy(hierarchy);
    }

    /**
     * 图片加载完成后传入图片大小，缩放复原
     */
    public void update(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        matrix.reset();
        invalidate();
    }

    /** 单击、双击的监听 */
    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        // If no listener is set, a double tap does nothing in this stub, whereas the library zooms
        // the image in steps on a double tap by default.
        gestureDetector.setOnDoubleTapListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        super.onTouchEvent(event);
        ViewParent parent = getParent();
        if (parent != null) {
            // While zoomed or pinching, the list or pager around keeps its hands off
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || event.getPointerCount() > 1);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    private float getScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * 让放大后的图片不离开控件：比控件大的方向贴边，比控件小的方向居中
     */
    private void fixBounds() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        imageRect(viewWidth, viewHeight);
        matrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    /** 未缩放时图片在控件中的位置（居中适应），图片大小未知时为整个控件 */
    private void imageRect(float viewWidth, float viewHeight) {
        if (imageWidth <= 0 || imageHeight <= 0) {
            rect.set(0, 0, viewWidth, viewHeight);
            return;
        }
        float fit = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
        float w = imageWidth * fit;
        float h = imageHeight * fit;
        rect.set((viewWidth - w) / 2, (viewHeight - h) / 2, (viewWidth + w) / 2, (viewHeight + h) / 2);
    }
}
