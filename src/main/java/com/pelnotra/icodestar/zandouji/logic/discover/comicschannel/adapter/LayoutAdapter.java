/*
 * Backs the comic reader's RecyclerView with one zoomable page per ImageBean. onBindViewHolder
 * shows a loading animation, loads the image path through Fresco, and hides the animation once the
 * final image arrives. It then resizes the zoomable view to the image's own width and height. An
 * empty view is shown when there is no network at bind time. Single and double taps both report
 * the page position to the optional click listener. Pages are added through the two addAll
 * overloads and removed by index.
 */
package com.pelnotra.icodestar.zandouji.logic.discover.comicschannel.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.ImageBean;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorvito.fanaolibs.utils.NewrokUtils;
import com.lorvito.fanaolibs.widget.GifView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Describe: 漫画的布局器的适配器
 */
public class LayoutAdapter extends RecyclerView.Adapter<LayoutAdapter.SimpleViewHolder> {

    private static final int DEFAULT_ITEM_COUNT = 10;

    private final Context mContext;
    private final RecyclerView mRecyclerView;
    private final List<ImageBean> mItems;
    private Map<String, String> mUrlList;

    private String imageUrl;

    private int mCurrentItemId = 0;

    private OnItemClickLitener mOnItemClickLitener;

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public LayoutAdapter(Context context, RecyclerView recyclerView) {
        mContext = context;
        mItems = new ArrayList<ImageBean>();
        mRecyclerView = recyclerView;
    }

    /**
     * itemCount only presizes the list's capacity; the adapter still starts with zero pages.
     */
    public LayoutAdapter(Context context, RecyclerView recyclerView, int itemCount) {
        mContext = context;
        mItems = new ArrayList<ImageBean>(itemCount);
        mRecyclerView = recyclerView;
    }

    public void setHashList(Map<String, String> urlList) {
        this.mUrlList = urlList;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }


    /**
     * Appends and refreshes the whole list, which suits the first load or paging forward.
     */
    public void addAll(List<ImageBean> imgPathList) {
        mItems.addAll(imgPathList);
        notifyDataSetChanged();
    }

    /**
     * Inserts at positon, which must lie between 0 and the current size. For example, three pages
     * inserted at 0 in front of five give eight pages, and rows 0 to 2 are announced as inserted,
     * so the visible pages keep their place instead of jumping.
     */
    public void addAll(int positon, List<ImageBean> imgPathList) {
        mItems.addAll(positon, imgPathList);
        notifyItemRangeInserted(positon, imgPathList.size());
    }

    public List<ImageBean> getImageItemList() {
        return mItems;
    }

    public void addItem(int position) {
        mCurrentItemId++;
        notifyItemInserted(position);
    }

    /**
     * Removes by index, and notifyItemRemoved shifts the later rows down by one.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_photo_read, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder, final int position) {
        final PhotoDraweeView Iv_Item_Photo = holder.Iv_Item_Photo;
        final LinearLayout Comic_Read_EmptyView = holder.Comic_Read_EmptyView;
        final GifView Gf_Comic_Loading = holder.Gf_Comic_Loading;
        String imageUrl = mItems.get(position).getImgPath();
        // The loading animation is shown again on every bind, because a recycled holder may still
        // carry a finished page.
        Gf_Comic_Loading.setVisibility(View.VISIBLE);
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(imageUrl));
        // Passing the previous controller lets Fresco reuse it for the new URI instead of building
        // a fresh one for every bind.
        controller.setOldController(Iv_Item_Photo.getController());
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // With no image info there are no dimensions to apply, so the loading animation
                // stays visible.
                if (imageInfo == null) {
                    return;
                }
                // Animated images such as GIFs only play once they are started here.
                if (animatable != null) {
                    animatable.start();
                }
                // Sizing the view to the decoded image's width and height makes the zoom and fit
                // work against the real page proportions.
                Iv_Item_Photo.update(imageInfo.getWidth(), imageInfo.getHeight());
                Gf_Comic_Loading.setVisibility(View.GONE);
            }

        });
        Iv_Item_Photo.setController(controller.build());
        // Connectivity is checked only when the row is bound. A change in network state does not
        // update rows that are already on screen.
        if (NewrokUtils.isConnected(mContext)) {
            Comic_Read_EmptyView.setVisibility(View.GONE);
        } else {
            Comic_Read_EmptyView.setVisibility(View.VISIBLE);
        }

        final PhotoDraweeView itemView = holder.Iv_Item_Photo;
        // Both tap kinds call the same callback with the same arguments, so the listener cannot
        // tell a single tap from a double tap.
        itemView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(itemView, position);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(itemView, position);
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up the photo view, the loading animation and the empty view once per inflated row, so
     * rebinding needs no findViewById calls.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {

        public PhotoDraweeView Iv_Item_Photo;
        private GifView Gf_Comic_Loading;
        private final LinearLayout Comic_Read_EmptyView;

        public SimpleViewHolder(View view) {
            super(view);
            Iv_Item_Photo = (PhotoDraweeView) view.findViewById(R.id.Iv_Item_Photo);
            Gf_Comic_Loading = (GifView) view.findViewById(R.id.Gf_Comic_Loading);
            Comic_Read_EmptyView = (LinearLayout) view.findViewById(R.id.Comic_Read_EmptyView);
        }
    }

}
