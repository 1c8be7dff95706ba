/*
 * Shows a paged grid of expression images that appends the tapped expression's key to a target
 * EditText, with a row of dots marking the current page. The constructors only inflate the layout.
 * Pages load only when setEditText runs: it fetches the grouped resource ids from ExpressionUtils,
 * builds one dot per group and installs a ViewPagerAdapter. The adapter builds one GridView per
 * page and caches each page by position. A tap turns the page index and cell index into a flat
 * index (page * 10 + cell) and looks up the expression key with it.
 */
package com.pelnotra.icodestar.zandouji.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.widget.expressionTextView.ExpressionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//评论键盘或表情
public class KeyBoardOrExpression extends RelativeLayout {

    private Context mContext;
    private LinearLayout rl_viewPager;
    private ViewPager vp_expression;
    private LinearLayout ll_point;
    private ViewPagerAdapter adapter;
    /**
     * Holds one dot per page, in page order, so that onPageSelected can use the pager position as
     * the list index; setEditText rebuilds the list each time it runs.
     */
    private List<ImageView> expressionImageList;
    /**
     * This EditText is handed to the pager adapter as the target for inserted keys; if it is null,
     * taps are only logged.
     */
    private EditText mEditText;

    private static final String TAG = "KeyBoardOrExpression";

    private boolean showExpression;//默认不显示表情

    public KeyBoardOrExpression(Context context) {
        this(context, null);
    }

    public KeyBoardOrExpression(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyBoardOrExpression(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // Inflates with a null root and then adds the result as the only child of this
        // RelativeLayout.
        View view = inflate(mContext, R.layout.view_keyboard_or_expression_view, null);
        rl_viewPager = (LinearLayout) view.findViewById(R.id.rl_viewPager);
        vp_expression = (ViewPager) view.findViewById(R.id.vp_expression);
        ll_point = (LinearLayout) view.findViewById(R.id.ll_point);
        addView(view);
    }

    /**
     * Each call rebuilds the dots and creates a new adapter, so every page is built again with the
     * new target.
     */
    public void setEditText(EditText editText){
        mEditText = editText;
        initExpressionData();
    }

    private void initExpressionData() {
        // The 10 passed here must match the 10 in the click handler's index math, or taps will
        // look up the wrong key.
        List<List<Integer>> expressionResIdList = ExpressionUtils.getInstance().getAllExpressionRes(10);
        expressionImageList = new ArrayList<>();
        // Clears the old dots so that repeated setEditText calls do not add a second set.
        ll_point.removeAllViews();
        for (int i = 0; i < expressionResIdList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.drawable.expression_viewpager_indicator_sel);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // Width, height and margins are raw pixel values, and they replace the WRAP_CONTENT
            // given above.
            layoutParams.width = 8;
            layoutParams.height = 8;
            ll_point.addView(imageView, layoutParams);
            // Only the first dot keeps the selected drawable, which matches the pager starting on
            // page 0; with 3 pages, dot 0 is selected and dots 1 and 2 are normal.
            if (i > 0)
                imageView.setBackgroundResource(R.drawable.expression_viewpager_indicator_nor);
            expressionImageList.add(imageView);
        }
        adapter = new ViewPagerAdapter(mContext, expressionResIdList);
        adapter.setEditText(mEditText);
        vp_expression.setAdapter(adapter);
        // Removing the listener before adding it keeps it registered once, even when setEditText
        // is called several times.
        vp_expression.removeOnPageChangeListener(pageChangeListener);
        vp_expression.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * viewPage滑动监听
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < expressionImageList.size(); i++) {
                if (i == position) {
                    expressionImageList.get(i).setBackgroundResource(R.drawable.expression_viewpager_indicator_sel);
                } else {
                    expressionImageList.get(i).setBackgroundResource(R.drawable.expression_viewpager_indicator_nor);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Caches a cell's ImageView in the convertView tag, so a recycled cell skips findViewById.
     */
    public static class GridViewHolder {
        ImageView iv_expression;
    }

    // GridView的适配器
    public static class GridViewAdapter extends BaseAdapter {

        private Context context;
        private List<Integer> animationResList;

        public GridViewAdapter(Context context, List<Integer> animationResList) {
            this.context = context;
            this.animationResList = new ArrayList<>();
            // Copies the caller's ids into a new list, so later changes to that list do not change
            // this grid.
            this.animationResList.addAll(animationResList);
        }

        @Override
        public int getCount() {
            return animationResList.size();
        }

        @Override
        public Integer getItem(int position) {
            return animationResList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.view_replyboard_item_expression, null);
                holder.iv_expression = (ImageView) convertView.findViewById(R.id.ReplyBoard_Item_Expression);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The resource id becomes the cell's background, not its image source.
            int resID = getItem(position);
            holder.iv_expression.setBackgroundResource(resID);
            return convertView;

        }
    }

    public static class ViewPagerAdapter extends PagerAdapter {

        /**
         * Maps page position to its inflated page. Because destroyItem leaves pages where they
         * are, a page that has been built once is returned from here on later calls.
         */
        private Map<Integer, View> pageViews = new HashMap<>();
        private List<List<Integer>> expressionResIdList;
        private Context context;
        private EditText editText;

        public ViewPagerAdapter(Context context, List<List<Integer>> expressionResIdList) {
            this.context = context;
            this.expressionResIdList = expressionResIdList;
        }

        public void setEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public int getCount() {
            return expressionResIdList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so an identity check
            // matches a view to its page.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View pageView;

            // A cached page is returned without being added to the container again, because it was
            // added when it was first built.
            if (pageViews.containsKey(position)) {
                pageView = pageViews.get(position);
            } else {
                pageView = LayoutInflater.from(context).inflate(R.layout.view_replyboard_gridview, null);
                final GridView gridView = (GridView) pageView.findViewById(R.id.ReplyBoard_GirdView);
                // Stores the page index on the grid. The listener reads it back from the parent
                // because the click's own position parameter hides the outer one.
                gridView.setTag(R.id.Tag_Position, position);
                GridViewAdapter gridViewAdapter = new GridViewAdapter(context, expressionResIdList.get(position));
                gridView.setAdapter(gridViewAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int groupPosition = (int) parent.getTag(R.id.Tag_Position);
                        // The page index and cell index combine into a flat index; for example,
                        // page 2, cell 3 gives 2 * 10 + 3 = 23.
                        String key = ExpressionUtils.getInstance().getExpressionKeyByPosition(groupPosition * 10 + position);
                        // A null or empty key is ignored, so nothing is appended.
                        if (!TextUtils.isEmpty(key)) {
                            if (editText != null) {
                                editText.append(key);
                            }else {
                                Log.i(TAG, "##### onItemClick: ====传递过来的编辑框为空！！！！！！！");
                            }
                        }
                    }
                });
                pageViews.put(position, pageView);
                container.addView(pageView, 0);
            }
            return pageView;
        }
    }
}
