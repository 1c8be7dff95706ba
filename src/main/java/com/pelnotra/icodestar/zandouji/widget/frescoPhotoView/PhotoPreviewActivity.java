/*
 * Shows a swipeable, zoomable gallery of the URLs passed in the "imageList" intent extra. Each URL
 * becomes a PhotoInfo, with a width and height parsed from a "?WxH" style suffix, and the list is
 * handed to DraweePagerAdapter on a MultiTouchViewPager. A "current/total" counter is kept in the
 * pages view by the page change callbacks. The Download button saves the current image under
 * external storage through DownloadManager. setListener uses mVpPager right after super.onCreate,
 * so xUtils must have injected the annotated views by then.
 */
package com.pelnotra.icodestar.zandouji.widget.frescoPhotoView;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.network.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 图片预览
 */
@ContentView(R.layout.activity_photo_preview)
public class PhotoPreviewActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private final static String TAG = "PhotoPreviewActivity";


    /**
     * 显示图片个数
     */
    @ViewInject(R.id.Photo_PagersNumber) private TextView pages = null;

    /**
     * 显示图片视图
     */
    @ViewInject(R.id.Photo_ImagePage) private MultiTouchViewPager mVpPager = null;

    /**
     * progressBar
     */

    @ViewInject(R.id.pb_loadGifImage) private ProgressBar progressBar = null;

    /**
     * Holds one entry per URL, in intent order, with a photo id equal to its index.
     */
    private List<PhotoInfo> mPhotoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setListener();

        // The extra must be present; a missing list throws at size() below.
        ArrayList<CharSequence> imageList = getIntent().getCharSequenceArrayListExtra("imageList");

        mPhotoList = new ArrayList<>();

        PhotoInfo photoInfo;

        for (int i = 0 ; i < imageList.size() ; i++) {
            String url = imageList.get(i).toString();

            int width = 0;
            int height = 0;

            try {
                // For example, "…/a.jpg?640X480" gives width 640 and height 480. If the width
                // parses but the height does not, the width is kept and the height stays 0.
                int pos = url.lastIndexOf("?");

                int pos2 = url.lastIndexOf("X");

                if (pos != -1 && pos2 != -1 && pos < pos2) {
                    width = Integer.parseInt(url.substring(pos + 1, pos2));
                    height = Integer.parseInt(url.substring(pos2 + 1));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            photoInfo = new PhotoInfo();
            photoInfo.setPhotoId(i);
            photoInfo.setWidth(width);
            photoInfo.setHeight(height);
            photoInfo.setPhotoPath(url);

            mPhotoList.add(photoInfo);
        }

        // The counter is shown only when there is more than one image.
        if (mPhotoList.size() > 1) {
            pages.setVisibility(View.VISIBLE);
            pages.setText("1/" + mPhotoList.size());
        } else {
            pages.setVisibility(View.INVISIBLE);
        }

        DraweePagerAdapter draweePagerAdapter = new DraweePagerAdapter(this);
        draweePagerAdapter.setImageList(mPhotoList);
        draweePagerAdapter.setProgressBar(progressBar);
        mVpPager.setAdapter(draweePagerAdapter);
        draweePagerAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking; this call is paired with the onPause call below.
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    /**
     * 设置监听
     */
    private void setListener() {
        mVpPager.addOnPageChangeListener(this);
    }

    /**
     * 设置单击事件
     *
     * @param view
     */
    @Event(type = View.OnClickListener.class, value = {R.id.Photo_Back , R.id.Photo_Download})
    private void onClick(View view) throws DbException, FileNotFoundException {
        switch (view.getId()) {
            case R.id.Photo_Back:
                finish();
                break;
            case R.id.Photo_Download:
                if(mPhotoList == null || mPhotoList.isEmpty()){
                    break ;
                }
                // The label is the file name up to its first dot, or up to its query when it has no
                // dot.
                String url = mPhotoList.get(mVpPager.getCurrentItem()).getPhotoPath();
                // For example, "…/cat.jpg?640X480" gives the name "cat.jpg?640X480" and the label
                // "cat".
                String name = url.substring(url.lastIndexOf(File.separator) + 1);
                int labelEnd = name.indexOf(".");
                if (labelEnd == -1) {
                    labelEnd = name.indexOf("?");
                }
                String label = labelEnd == -1 ? name : name.substring(0, labelEnd);

                String savePath = Environment.getExternalStorageDirectory().toString();
                // Only a name with a query is downloaded, to zandouji_code_images/cat.jpg in the
                // example; any other name shows the load error toast.
                if(name.contains("?")){
                    name = name.substring(0,name.indexOf("?"));
                    savePath = savePath + File.separator + "zandouji_code_images" + File.separator + name;

                    File file =  new File(savePath);

                    // An existing file is reported with a toast and is not downloaded again.
                    if(file.exists()){
                        ZandoJiToast.shows(PhotoPreviewActivity.this,getResources().getString(R.string.file_loaded),Toast.LENGTH_SHORT);
                        return ;
                    }
                    DownloadManager.getInstance().startDownload(url , label, savePath , true , false,null);
                }else{
                    ZandoJiToast.shows(this,getResources().getString(R.string.image_load_error),Toast.LENGTH_SHORT);
                }

                break;
            default:
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The counter is refreshed while scrolling, but only for positions above 0; onPageSelected
        // covers page 0. An empty list also falls into the else branch.
        if(mPhotoList != null && mPhotoList.size() == 1){
            pages.setVisibility(View.INVISIBLE);
        } else {
            pages.setVisibility(View.VISIBLE);
            if (position > 0)
                pages.setText((position + 1) + "/" + mPhotoList.size());
        }

    }

    @Override
    public void onPageSelected(int position) {
        // This covers only the return to the first page, which onPageScrolled skips.
        if (position == 0 && mPhotoList != null && mPhotoList.size() > 1) {
            pages.setText("1/" + mPhotoList.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }



}
