/*
 * Draws a loading picture centred above a rounded horizontal progress bar whose fill follows the
 * Drawable level, on the 0–10000 scale. draw() always calls drawLoadingBitmap first, because that
 * call computes barTop, which drawBarBorder and drawBar then read. The bar color and background
 * color are darker when BaseConstant.IS_NIGHT is set at construction time. The static NO_NETWORK
 * flag hides every instance at once. A level change from onLevelChange triggers a redraw.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.facebook.drawee.drawable.DrawableUtils;

public class CustomProgressBarDrawable extends Drawable { 
    private static final String TAG = "CustomProgressBar";

    /**
     * Fill paint for the bar, shared with drawPercentText, which changes its color and text size;
     * setAlpha and setColorFilter only reach this paint, not the border or bitmap paints.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mBackgroundColor = 0xff4d4d4d;
    private int mProgressColor = 0xffCCCCCC;
    private int mOutsideBorderColor = 0xff222222;
    private int mInsideBorderColor = 0xff333333;
    private int mTextColor = 0xff5b5b5b;

    @Deprecated
    private int mPadding = 10;
    /**
     * Thickness of the bar in pixels (its vertical height), not its length.
     */
    private int mBarWidth = 20;
    /**
     * Drawable level from onLevelChange, 0 to 10000; drawBar scales the fill length by level /
     * 10000.
     */
    private int mLevel = 0;

    private boolean mHideWhenZero = false;
    /**
     * No setter; while true, levels above 9950 take the overflow branch in draw.
     */
    private boolean mHideWhenMax = true;

    /**
     * 正在加载图标
     */
    private Bitmap mLoadingBitmap = null;

    /**
     * 图标距离进度条距离
     */
    private int mPaddingTopToLoadingBitmap = 40;

    /**
     * Horizontal insets of the bar inside the bounds; with bounds 1080 wide the bar is 1080 - 200
     * - 200 = 680 long.
     */
    private int mPaddingLeft = 200;
    private int mPaddingRight = 200;



    /**
     * Reused by every draw call so no RectF is allocated per frame.
     */
    private RectF rect = new RectF();
    private Context context;
    
    /**
     * Static, so it is shared by all instances: while true, draw returns before painting anything.
     */
    public  static boolean NO_NETWORK = false;
    /**
     * Set after the first frame drawn above 9950, and cleared once the level is 9950 or lower
     * again.
     */
    private boolean isOverFlow = false;
    /**
     * The night colors are chosen once here, so a later change of BaseConstant.IS_NIGHT does not
     * affect an existing drawable.
     */
    public CustomProgressBarDrawable(Context c){
    	context = c;
    	if(BaseConstant.IS_NIGHT ){
    		mBackgroundColor = 0xff404040;
            mProgressColor = 0xff797979;
    	}
    } 

    public void setColor(int color) {
        if (mProgressColor != color) {
            mProgressColor = color;
            invalidateSelf();
        }
    }

    public int getColor() {
        return mProgressColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        if (mBackgroundColor != backgroundColor) {
            mBackgroundColor = backgroundColor;
            invalidateSelf();
        }
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Reports mPadding on all four sides and returns true only when it is non-zero.
        padding.set(mPadding, mPadding, mPadding, mPadding);
        return mPadding != 0;
    }

    public void setBarWidth(int barWidth) {
        if (mBarWidth != barWidth) {
            mBarWidth = barWidth;
            invalidateSelf();
        }
    }

    public int getBarWidth() {
        return mBarWidth;
    }

    public void setHideWhenZero(boolean hideWhenZero) {
        mHideWhenZero = hideWhenZero;
    }

    public boolean getHideWhenZero() {
        return mHideWhenZero;
    }

    public int getPaddingTopToLoadingBitmap() {
        return mPaddingTopToLoadingBitmap;
    }

    public void setPaddingTopToLoadingBitmap(int paddingTopToLoadingBitmap) {
        this.mPaddingTopToLoadingBitmap = paddingTopToLoadingBitmap;
    }

    @Override
    protected boolean onLevelChange(int level) {
        mLevel = level;
        invalidateSelf();
        // Returning true tells the Drawable framework that the level change altered the
        // appearance.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Derived from the fill paint's current color, which is the last color drawBar or
        // drawPercentText set on it.
        return DrawableUtils.getOpacityFromColor(mPaint.getColor());
    }

    @Override
    public void draw(Canvas canvas) {
    	if(NO_NETWORK)
    		return;
        if (mHideWhenZero && mLevel <= 0) {
            return;
        }
        // For example, level 9980 first draws a full bar, sets isOverFlow and then falls through
        // to the normal drawing below; later frames above 9950 return at once and draw nothing
        // until the level drops to 9950 or below.
        if(mLevel <= 9950){
        	isOverFlow = false;
        }
        //避免延迟卡在9999
        if (mHideWhenMax && mLevel > 9950) {
        	if(isOverFlow){
        		return;
        	}
        	drawLoadingBitmap(canvas);
        	drawBar(canvas, 10000, mBackgroundColor);
        	drawBar(canvas, 10000, mProgressColor);
        	isOverFlow = true;
        }
        // Must stay before the bar calls, because it sets barTop for this frame.
        drawLoadingBitmap(canvas);
        //draw the bar
        drawBarBorder(canvas);
        drawBar(canvas, 10000, mBackgroundColor);
        drawBar(canvas, mLevel, mProgressColor);
    }

    /**
     * Strokes three nested rounded outlines, 3 px wide, around the bar: outset 6 px in the outside
     * border color, 4 px in the progress color and 1 px in the inside border color. For example,
     * with mBarWidth 20 the outer outline is 32 px tall with radius 16.
     */
    private void drawBarBorder(Canvas canvas){



        int width = getBounds().width();

        int padding = 0;



        //maxWidth
        mBorderPaint.setStrokeWidth(3);
        mBorderPaint.setStyle(Paint.Style.STROKE);


        padding = 6;
        // Each outline is wider than the bar by twice its outset; with bounds 1080 wide and outset
        // 6, this is 680 + 12 = 692.
        int maxWidth =  (width-mPaddingLeft-mPaddingRight+2*padding);
        int left =  getBounds().left + mPaddingLeft - padding;
        int top = getBounds().top + barTop - padding;
        int height = mBarWidth + 2* padding;


        // A radius of half the height gives fully round ends.
        int barRadius = height / 2;
        mBorderPaint.setColor(mOutsideBorderColor);
        rect.left = left;
        rect.top = top;
        rect.right = left + maxWidth;
        rect.bottom = top + height;
        canvas.drawRoundRect(rect, barRadius, barRadius, mBorderPaint);


        padding = 4;
         maxWidth =  (width-mPaddingLeft-mPaddingRight+2*padding);
         left =  getBounds().left + mPaddingLeft - padding;
         top = getBounds().top + barTop - padding;
         height = mBarWidth + 2* padding;


        barRadius = height / 2;
        mBorderPaint.setColor(mProgressColor);
        rect.left = left;
        rect.top = top;
        rect.right = left + maxWidth;
        rect.bottom = top + height;
        canvas.drawRoundRect(rect, barRadius, barRadius, mBorderPaint);



        padding = 1;
        maxWidth =  (width-mPaddingLeft-mPaddingRight+2*padding);
         left =  getBounds().left + mPaddingLeft - padding;
         top = getBounds().top + barTop - padding;
         height = mBarWidth + 2* padding;


        barRadius = height / 2;
        mBorderPaint.setColor(mInsideBorderColor);
        rect.left = left;
        rect.top = top;
        rect.right = left + maxWidth;
        rect.bottom = top + height;
        canvas.drawRoundRect(rect, barRadius, barRadius, mBorderPaint);


    }


    /**
     * 根据level绘制相应长度
     * @param canvas
     * @param level
     * @param color
     */
    private void drawBar(Canvas canvas, int level, int color) {
        // Fills from the left inset by level / 10000 of the available length: length 680 at level
        // 5000 gives 340. Level 10000 fills the whole track, which draw uses for the background.
        Rect bounds = getBounds();
        int maxWidth = bounds.width() - mPaddingLeft-mPaddingRight;
        // The multiplication is done before the division so that integer math keeps precision; 680
        // * 10000 is far below the int limit.
        int width = maxWidth * level / 10000;
        int left = bounds.left + mPaddingLeft;
        int top = bounds.top + barTop;
        int height = mBarWidth;

        int barRadius = height / 2;

        mPaint.setColor(color);

        rect.left = left;
        rect.top = top;
        rect.right = left + width;
        rect.bottom = top + height;
        canvas.drawRoundRect(rect, barRadius, barRadius, mPaint);
    }

    /**
     * Writes the level as a truncated percentage, so 4567 shows "45%", 40 px left of the bar's
     * right end. The baseline is shifted by the font metrics so that the text is centred on the
     * bar's middle line.
     */
    private void drawPercentText(Canvas canvas, int left, int width, int maxWidth, int top, int level) {
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(20);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();

        int percent = (int) (((float)level / 10000) * 100);
        canvas.drawText(percent + "%", left + maxWidth - 40, top + mBarWidth / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent, mPaint);
    }

    private int loadingBitmapTop = 0;
    /**
     * Recomputed by each drawLoadingBitmap call; it is 0 until the first call.
     */
    private int barTop = 0;
    

    private void drawLoadingBitmap(Canvas canvas) {

        // Decoded from resources on every call and recycled at the end of the call, so no bitmap
        // is kept between frames.
        mLoadingBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.text_loading);
        int mLoadingBitmapHeight = mLoadingBitmap.getHeight();
        int mLoadingBitmapWidth = mLoadingBitmap.getWidth();

        Rect bounds = getBounds();
        int height = bounds.height();
        // The bitmap, the gap and the bar are stacked and centred vertically. For example, height
        // 800, gap 40, bitmap 60 and bar 20 give a stack of 120, with bitmap top 340 and barTop
        // 440.
        loadingBitmapTop = (height - (mPaddingTopToLoadingBitmap + mLoadingBitmapHeight + mBarWidth))/2;
        barTop = loadingBitmapTop + mLoadingBitmapHeight + mPaddingTopToLoadingBitmap;

        // Centred on half the bounds width; bounds.left is not added, unlike in the bar methods.
        canvas.drawBitmap(mLoadingBitmap,
        		bounds.width()/2 -mLoadingBitmapWidth/2,
        		loadingBitmapTop,
        		mBitmapPaint);

        mLoadingBitmap.recycle();
    }
}
