/*
 * Shows one searched video's title, site name, cover and episode grid, and returns the URL and
 * index of the tapped episode. initUI reads the SearchBean passed as "videoInfo", fills the
 * header, loads the cover with Universal Image Loader, and posts an itemInfo request with the
 * bean's sid and siteId. onSuccess parses the reply into VideoBean items for PartsAdapter, whose
 * cells show each item's order. Tapping a cell sets RESULT_OK with "url" and "position" and
 * finishes; SearchVideoActivity reads these for request code 10.
 */
package com.pelnotra.icodestar.zandouji.logic.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.bean.basebean.SearchBean;
import com.pelnotra.icodestar.zandouji.bean.basebean.ZanDouJiDataBean;
import com.pelnotra.icodestar.zandouji.logic.publish.adapter.VideoBean;
import com.pelnotra.icodestar.zandouji.network.connect.ZanDouJiRequestParams;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.lorvito.fanaolibs.utils.AppUtils;
import com.lorvito.fanaolibs.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_info)
public class VideoInfoActivity extends BaseActivity {

    @ViewInject(R.id.Publish_Back_But)
    private Button backBtn = null;
    @ViewInject(R.id.Publish_But)
    private Button btn = null;

    @ViewInject(R.id.VideoInfo_Image)
    private ImageView img = null;
    @ViewInject(R.id.VideoInfo_Title)
    private TextView title = null;
    @ViewInject(R.id.VideoInfo_Source)
    private TextView source = null;
    @ViewInject(R.id.VideoInfo_Parts)
    private GridView partsGrid = null;
    private PartsAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarColor(R.color.color1);

        initUI();
    }

    private void initUI() {
        backBtn.setText(getResources().getString(R.string.video_desc));
        // The right-hand button is hidden because this screen only picks an episode.
        btn.setVisibility(View.GONE);

        adapter = new PartsAdapter();
        partsGrid.setAdapter(adapter);
        partsGrid.setOnItemClickListener(onItemClickListener);

        // 接收SearchBean数据
        SearchBean searchBean = getIntent().getParcelableExtra("videoInfo");
        // Without a SearchBean the header stays empty and no request is sent.
        if (searchBean != null) {
            // 加载视频名字、来源
            if (searchBean != null) {
                title.setText(searchBean.getTitle());
                source.setText(searchBean.getSiteName());

                // 加载视频封面
                ImageLoader mImageLoader = ImageLoader.getInstance();
                // Uses the same placeholder while loading, for an empty URI and on failure, and
                // caches in memory and on disk. RGB_565 uses two bytes per pixel instead of four.
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.text_loading)
                        .showImageForEmptyUri(R.mipmap.text_loading)
                        .showImageOnFail(R.mipmap.text_loading).cacheInMemory(true)
                        .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY).build();
                String imgUrl = searchBean.getImgUrl();
                // An empty URL skips loading, so the ImageView keeps whatever image the layout
                // gave it.
                if (!StringUtils.isEmpty(imgUrl)) {
                    mImageLoader.displayImage(imgUrl, img, imgOptions);
                }
                requestData(searchBean.getSid(), searchBean.getSiteId());
            }
        }
    }

    @Event(value = {R.id.Publish_Back_But}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.Publish_Back_But:
                finish();
                break;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The grid position is also the zero-based episode index that the caller turns into
            // the "第n集" suffix.
            VideoBean videoBean = (VideoBean) adapter.getItem(position);
            Intent it = new Intent();
            it.putExtra("url", videoBean.getSearch().getUrl());
            it.putExtra("position", position);

            setResult(RESULT_OK, it);
            finish();
        }
    };

    /**
     * sid and siteId go in through addSearchParams, unlike interfaceName. The progress dialog is
     * opened after the post and closed in onSuccess.
     */
    private void requestData(Object sid, Object id) {
        ZanDouJiRequestParams params = new ZanDouJiRequestParams(this,
                "http://api.service.example/api/index.php");
        params.addRequestParams("interfaceName", "itemInfo");
        params.addSearchParams("sid", sid);
        params.addSearchParams("siteId", id);
        params.commit();
        mHttpConnect.post(params, this);

        proDialog.show(getResources().getString(R.string.searching));
    }

    @Override
    public void onSuccess(ZanDouJiDataBean result) {
        // Dismissed before the result is checked, so both branches close it.
        proDialog.dismiss();

        if (result.getResult().isSuccess()) {
            ArrayList<VideoBean> list = (ArrayList<VideoBean>) JSON
                    .parseArray(result.getData(), VideoBean.class);
            adapter.setData(list);
        } else {
            // A failed reply shows the server's description in a long toast, and the grid stays as
            // it was.
            ZandoJiToast.shows(this, result.getResult().getResultDescr(), Toast.LENGTH_LONG);
        }
    }

    private class PartsAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount returns 0 before data arrives; setData swaps in the caller's
         * list reference.
         */
        private ArrayList<VideoBean> list = null;

        public PartsAdapter() {
            list = new ArrayList<VideoBean>();
        }

        public void setData(ArrayList<VideoBean> list) {
            this.list = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new centred TextView on every call, ignoring convertView. The 10dp padding is
         * converted to pixels and applied above and below the text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoBean videoBean = list.get(position);

            final int topPod = AppUtils.dpTopx(VideoInfoActivity.this, 10.0f);
            TextView txt = new TextView(VideoInfoActivity.this);
            txt.setTextColor(getResources().getColor(R.color.color18));
            txt.setText(videoBean.getSearch().getOrder());
            txt.setGravity(Gravity.CENTER);
            txt.setBackgroundColor(getResources().getColor(R.color.color56));
            txt.setPadding(0, topPod, 0, topPod);

            convertView = txt;

            // The tag holds the VideoBean, while the click handler looks items up by position
            // through getItem.
            convertView.setTag(videoBean);
            return convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
