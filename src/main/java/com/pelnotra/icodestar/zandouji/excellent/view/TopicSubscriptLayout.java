/*
 * Moves a numbered page marker across ten slots along the screen width. Each slot is one item
 * width: a tenth of the display width minus 9. Every move plays a 100 ms TranslateAnimation from
 * offsetStart to offsetEnd, shows pageNumber, and carries offsetEnd over as the next start.
 * slideToPage steps one slot forward or back and wraps between pages 10 and 1. reset jumps to the
 * first slot, moveToLastPage to the last, and fadeOut steps back one slot while hiding.
 */
package com.pelnotra.icodestar.zandouji.excellent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;

public class TopicSubscriptLayout extends RelativeLayout {
    
    private TextView pageIndicator;
    private View subscriptView;
    private int offsetStart = 0;
    private TranslateAnimation slideAnimation;
    private int offsetEnd = 0; 
    private int pageNumber = 1;
    private Context context;
    
    public TopicSubscriptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    public TopicSubscriptLayout(Context context) {
        this(context, null);
    }
    
    private void initView(){
        // Inflating with this as root attaches the layout to this view and returns this view, so
        // subscriptView is the layout itself.
        subscriptView = LayoutInflater.from(context).inflate(R.layout.topic_subscript_layout, this);
        pageIndicator = (TextView) subscriptView.findViewById(R.id.page_ind);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.getItemWidth(), subscriptView.getHeight());
        subscriptView.setLayoutParams(params);
        offsetStart = subscriptView.getLeft();
    }
    
    public void setPageText(final String pageText){
        pageIndicator.setText(pageText);
    }
    
    @SuppressWarnings("deprecation")  
    public int getScreenWidth(){  
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);  
        // For a 1080 pixel wide display this gives 1040.
        int width = wm.getDefaultDisplay().getWidth()-40;
        return width;  
    }
    
    @SuppressWarnings("deprecation")  
    public  int getItemWidth(){  
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);  
        // Integer division: 1080 / 10 - 9 gives 99 pixels per slot.
        int widthItem = wm.getDefaultDisplay().getWidth()/10-9;
        return widthItem;  
    }
    
    public void slideToPage(boolean direction){
        // A backward step while hidden, as after fadeOut, only shows the marker again. fadeOut
        // already moved it back one slot and made offsetStart equal offsetEnd, so the animation
        // leaves it where it is.
        if (!direction && this.getVisibility() == View.INVISIBLE){
            this.clearAnimation();
            this.setVisibility(View.VISIBLE);
            animateToOffset();
        } else {
            this.setVisibility(View.VISIBLE);
            if(direction){
                offsetEnd = offsetStart + getItemWidth();
                pageNumber++;
            } else {
                offsetEnd = offsetStart - getItemWidth();
                pageNumber--;
            }
            // Stepping past page 10 snaps to offset 0 and page 1 with no visible slide; stepping
            // before page 1 jumps to page 10.
            if (pageNumber >= 11){
                offsetEnd = 0;
                offsetStart = 0;
                pageNumber = 1;
            } else if(pageNumber <= 0){
                // With a 1080 pixel display the last page starts at 1040 - 198 - 40 = 802 and ends
                // at 802 + 99 = 901.
                offsetStart = getScreenWidth() - (getItemWidth()*2)-40;
                pageNumber = 10;
                offsetEnd = offsetStart + getItemWidth();
            }
            animateToOffset();
        }
        
    }

    public void reset(){
        offsetEnd = 0;
        offsetStart = 0;
        pageNumber = 1;
        animateToOffset();
    }
    
    public void moveToLastPage(){
        offsetStart = getScreenWidth() - (getItemWidth()*2)-40;
        pageNumber = 10;
        offsetEnd = offsetStart + getItemWidth();
        animateToOffset();
    }
    
    /**
     * Steps back one page and one slot, then clears the animation and hides the view.
     */
    public void fadeOut(){
        pageNumber --;
        offsetEnd = offsetStart - getItemWidth();
        animateToOffset();
        this.clearAnimation();
        this.setVisibility(View.INVISIBLE);
    }
    
    private void animateToOffset(){
        // fillAfter keeps the marker drawn at offsetEnd after the 100 ms run. The view's layout
        // position does not change, which is why the offsets are tracked in fields.
        slideAnimation = new TranslateAnimation(offsetStart, offsetEnd, 0, 0);
        slideAnimation.setDuration(100);
        slideAnimation.setFillAfter(true);
        this.startAnimation(slideAnimation);
        this.setPageText(String.valueOf(pageNumber));
        // Each later move starts where this one ended: on page 4 with 99 pixel slots the marker
        // sits at 297, and a forward slide animates it from 297 to 396.
        offsetStart = offsetEnd;
    }
}
