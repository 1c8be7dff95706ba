/*
 * Feeds a ViewPager with one new PhotoDraweeView per PhotoInfo. Each view loads its photo path
 * through a Fresco controller and resizes itself to the decoded image. The adapter owns its list:
 * setImageList replaces the entries, insertBefore prepends and addImageList appends, and the
 * caller then calls notifyDataSetChanged as for any PagerAdapter. Once a CurrentPageListener is
 * set, getItemPosition returns POSITION_NONE, so every page is rebuilt on a refresh. Before a page
 * is built, Fresco's main disk cache is checked for its URL, and only an image that is not cached
 * gets the placeholder hierarchy from ImageOptionUtils.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class DraweePagerAdapter extends PagerAdapter {

    private static final String TAG = "DraweePagerAdapter";


    private Context context;

    /**
     * Created in the constructor and never reassigned; entries are copied in with addAll, so later
     * changes to a caller's list do not reach the adapter.
     */
    private List<PhotoInfo> imageUrlList;

    /**
     * While this is null, getItemPosition falls back to the default PagerAdapter behaviour.
     */
    private CurrentPageListener currentPageListener;

    private ProgressBar progressBar;

    public DraweePagerAdapter(Context context) {
        this.context = context;
        this.imageUrlList = new ArrayList<PhotoInfo>();
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void setCurrentPageListener(CurrentPageListener currentPageListener) {
        this.currentPageListener = currentPageListener;
    }

    public void setImageList(List<PhotoInfo> paths) {
        this.imageUrlList.clear();
        this.imageUrlList.addAll(paths);
    }

    /**
     * 向头部插入数据
     * @param imageUrlList
     */
    public void insertBefore(List<PhotoInfo> imageUrlList) {
        // Shifts every existing position by the inserted count; for example, inserting 3 items
        // moves the old page 0 to position 3, while its view's tag still holds 0 until the views
        // are rebuilt.
        this.imageUrlList.addAll(0 , imageUrlList);
    }

    public void addImageList(List<PhotoInfo> imageUrlList) {
        this.imageUrlList.addAll(imageUrlList);
    }

    @Override
    public int getItemPosition(Object object) {

        if (currentPageListener == null) {
            // The default PagerAdapter answer is POSITION_UNCHANGED, so existing pages are kept.
            return super.getItemPosition(object);
        }

        if (imageUrlList == null || imageUrlList.size() == 0) {
            // With no data, every existing page is dropped.
            return POSITION_NONE;
        }

        View view = (View) object;
        // Every view is recreated on notifyDataSetChanged, since inserted or replaced data shifts
        // positions. The tag must be an Integer, as set in instantiateItem.
        if (currentPageListener.getCurrentPage() == (int) view.getTag()) {
            return POSITION_NONE;
        } else {
            return POSITION_NONE;
        }
    }

    @Override
    public int getCount() {
        return imageUrlList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i(TAG, "###destroyItem: position = " + position);
        // Views are not recycled; instantiateItem always builds a new one.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {

        final PhotoDraweeView photoDraweeView = new PhotoDraweeView(viewGroup.getContext());
        // The position tag is read back as an int in getItemPosition.
        photoDraweeView.setTag(position);

        String imageUrl = imageUrlList.get(position).getPhotoPath();

        // The cast requires the context passed to the constructor to be an Activity, otherwise it
        // throws ClassCastException.
        if(TextUtils.isEmpty(getImageCacheFile(imageUrl))){
            photoDraweeView.setHierarchy(ImageOptionUtils.initHierarchy((Activity) context));
        }


        // 需要注意的是，这里并没有使用imageView.setImageURI(Uri.parse(imageUrl));来显示图像

        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setUri(Uri.parse(imageUrl));
        // Hands over the view's current controller so that the builder can reuse it.
        controller.setOldController(photoDraweeView.getController());
        //控制图像加载回调
        controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                super.onFinalImageSet(id, imageInfo, animatable);

                // With no image info there is no size to apply, so the view is left as it is.
                if (imageInfo == null) {
                    return;
                }
               
                // Animated images start playing as soon as they are set.
                if (animatable != null) {
                    animatable.start();
                }

                // Gives the view the decoded pixel size so that its fit and zoom follow the real
                // aspect ratio.
                photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }
        });
        photoDraweeView.setController(controller.build());

        try {
            // A failure here is only printed; the view is still returned as the page key.
            viewGroup.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoDraweeView;
    }



    /**
     *  判断是否有缓存
     * @param imgUrl
     * @return
     */
    private String getImageCacheFile(String imgUrl){

        ImageRequest imageRequest = ImageRequest.fromUri(Uri.parse(imgUrl));
        CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(imageRequest,this);

        BinaryResource resource = ImagePipelineFactory.getInstance().getMainDiskStorageCache().getResource(cacheKey);
        Log.i(TAG , "###getImageCacheFile: imgUrl = " + imgUrl + ", resource = " + resource);

        if(resource != null){
            File file = ((FileBinaryResource)resource).getFile();

            Log.i(TAG , "###getImageCacheFile: file = " + file);

            if(file != null && !TextUtils.isEmpty(file.getAbsolutePath())){
                return file.getAbsolutePath();
            }
        }

        return null;

    }

}
