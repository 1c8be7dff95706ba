/*
 * Runs a video search screen that queries a server as the user types and lists the hits, then
 * loads the chosen video's episodes and hands off to the next screen. Each non-empty edit starts a
 * SearchTask, which fetches results off the UI thread and splits them into two lists: entries with
 * type 1 first, then all others. The adapter and the item-click handler both map a list position
 * across those two lists in that order. A tap copies the result's fields into activity fields and
 * starts VideoOrderLoadTask, which reads those fields to build the intent for
 * VideoNumSearchActivity and then finishes this activity.
 */
package com.pelnotra.icodestar.zandouji.publish.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.content.bean.SearchResultBean;
import com.pelnotra.icodestar.zandouji.content.bean.VideoOrderBean;
import com.pelnotra.icodestar.zandouji.publish.request.PublishRequest;
import com.pelnotra.icodestar.zandouji.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoSearchActivity extends Activity {

    private static final String TAG = "VideoSearchActivity";
    private final static int REQUEST_CODE = 88;
    @ViewInject(R.id.lv_listview)
    private ListView resultListView;//视频结果列表

    @ViewInject(R.id.rl_loading)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.rl_no_video)
    private RelativeLayout noVideoLayout;

    /**
     * Holds the latest raw search response, which is null when the request returned nothing;
     * SearchTask overwrites it on every run.
     */
    private List<SearchResultBean> searchResults;
    /**
     * Split of the latest results, with type 1 entries in videoResults and the rest in
     * otherResults. Both are cleared and refilled, never replaced, so the adapter keeps reading
     * the same list objects.
     */
    List<SearchResultBean> videoResults;
    List<SearchResultBean> otherResults;

    /**
     * Set by VideoOrderLoadTask from the episode request and sent on as a Serializable extra.
     */
    private List<VideoOrderBean> videoOrders;
    EditText keywordEditText;
    /**
     * Trimmed text of the search box, kept current by the text watcher and by SearchTask; sent on
     * as "keyWord".
     */
    String keyword;

    @ViewInject(R.id.search_voideo_titleBar)
    private LinearLayout titleBar;

    @ViewInject(R.id.search_voideo_RL)
    private RelativeLayout contentLayout;
   TextView titleButton;
    @ViewInject(R.id.tv_blank_page)
    private TextView blankPageText;

    /**
     * The fields from here to videoCount are copied from the tapped result and read later, on the
     * UI thread, when VideoOrderLoadTask builds the next screen's intent.
     */
    String videoImg;
    String videoName;
    String videoPlatform;
    int videoSourceId;
    String extraText;
    int videoCount;
    /**
     * Passed through unchanged from the incoming intent to VideoNumSearchActivity under the same
     * "text_video" key.
     */
    String textVideo;
    @ViewInject(R.id.iv_blank_page)
    private ImageView blankPageImage;

    @ViewInject(R.id.blank_page_Ll)
	private LinearLayout blankPageLayout;
    
    @ViewInject(R.id.et_edittext)
    private EditText searchEditText;
    private SearchResultAdapter resultAdapter;
    boolean isSearching = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_search);
        ViewUtils.inject(this);
        // Skin value 1 selects night drawables and colours; all colours come from App.colorsMap
        // keys, so each key must be present for Color.parseColor to succeed.
        if(App.skin==1){ //夜间模式
    		blankPageImage.setBackground(getResources().getDrawable(R.drawable.prompt_bg_1_night));
    		searchEditText.setBackground(getResources().getDrawable(R.drawable.publish_video_edittext_bg_night));
    		searchEditText.setTextColor(Color.parseColor(App.colorsMap.get("color2")));
    		searchEditText.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
    	}
    	blankPageLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
        this.textVideo = getIntent().getStringExtra("text_video");
        // keywordEditText is looked up by the same et_edittext id that searchEditText is injected
        // with.
        Log.i("text_video", "#onCreate text_video = " + textVideo);this.keywordEditText = (EditText) this.findViewById(R.id.et_edittext);
        this.keyword = this.keywordEditText.getText().toString().trim();
        ImageView backImageView = (ImageView) this.findViewById(R.id.actionbar_back_iv);
        backImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView delImageView = (ImageView) this.findViewById(R.id.iv_imageview_del);
        titleButton = (TextView) this.findViewById(R.id.tv_title_btn);
        titleButton.setVisibility(View.GONE);
        delImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Clearing the text fires afterTextChanged with an empty keyword, which also hides
                // the loading view before this handler hides the list.
                keywordEditText.setText("");
                noVideoLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
                blankPageText.setText(getResources().getString(R.string.no_app));
            }
        });
        // Reruns the episode load with whatever video fields the last item tap stored.
        titleButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View confirm) {
                // 对搜到的结果显示集数
                new VideoOrderLoadTask().execute(videoSourceId+"",videoCount+"");
            }
        });
        this.blankPageText.setText(getResources().getString(R.string.no_app));
        this.loadingLayout.setVisibility(View.GONE);
        this.resultListView.setVisibility(View.GONE);
        // The lists start empty because SearchTask only clears and fills them, and the adapter
        // reads their sizes directly.
        this.searchResults = new ArrayList();
        this.videoResults = new ArrayList();
        this.otherResults = new ArrayList();
        this.videoOrders = new ArrayList();

        // 输入文字自动搜索
        this.keywordEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                keyword = keywordEditText.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit that leaves a non-empty trimmed keyword starts its own SearchTask;
                // typing "abc" starts three. The list shows the results of whichever task posts
                // its result last.
                keyword = keywordEditText.getText().toString().trim();
                if (keyword.equals("")) { // 输入文字为空，不请求网络进行搜索
                    loadingLayout.setVisibility(View.GONE);
                    noVideoLayout.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                } else {
                    new SearchTask().execute(keyword);
                }
            }
        });
        // 视频列表点击监听
        this.resultListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                SearchResultBean result = null;
                // Positions run through videoResults first, then otherResults. With 3 video
                // results, position 2 gives videoResults[2] and position 4 gives otherResults[1].
                if (position < videoResults.size()) {
                    result = videoResults.get(position);
                } else {
                    result = otherResults.get(position - videoResults.size());
                }
                videoImg = result.getImg();
                videoName = result.getName();
                videoPlatform = result.getPlatform();
                videoSourceId = result.getId();
                videoCount = result.getCount();
                // 对搜到的结果显示集数
                new VideoOrderLoadTask().execute(videoSourceId+"",videoCount+"");
            }
        });
        this.titleBar.setBackgroundColor(Color.parseColor(App.colorsMap.get("color1")));
        contentLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color9")));
        keywordEditText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
        if(App.skin==1){
        }
    }

  
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event opens PublishVideoActivity and closes this screen;
        // repeated key events and other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) { // android回退键监听事件
            Intent intent = new Intent(this, PublishVideoActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
	protected void onResume() { 
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause, so the analytics session matches the time
		// the activity is in the foreground.
		MobclickAgent.onResume(this);
	}
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    // 选集异步请求任务
    class VideoOrderLoadTask extends AsyncTask {

        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread, so it must not touch views; the result goes to
            // onPostExecute on the UI thread.
            return loadVideoOrders((String) params[0], (String) params[1]);
        }

        @Override
        protected void onPostExecute(Object result) {
            showVideoOrders((List<VideoOrderBean>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(VideoSearchActivity.this);
            this.progressDialog.setMessage("节目内容读取中...");
            this.progressDialog.show();
        }

        protected List<VideoOrderBean> loadVideoOrders(String... videoResource) {
            String id = videoResource[0];
            String count = videoResource[1];
            PublishRequest request = new PublishRequest(getBaseContext());
            // Writes the activity's videoOrders from the background thread; showVideoOrders sets
            // it again on the UI thread with the same list.
            VideoSearchActivity.this.videoOrders = request.getVideoOrders(id,Integer.parseInt(count));
            return VideoSearchActivity.this.videoOrders;
        }

        /**
         * A null list leaves the user on this screen with a "no data" toast. A non-null list, even
         * an empty one, opens the episode screen.
         */
        protected void showVideoOrders(List<VideoOrderBean> result) {
            super.onPostExecute(result);
            this.progressDialog.dismiss();
            VideoSearchActivity.this.videoOrders = result;
            Log.i(TAG, "--------");
            if (VideoSearchActivity.this.videoOrders == null) {
                Log.i(TAG, "videoOrderList == null");
                ToastUtils.getInstance().showToast(getBaseContext(), null, "抱歉,暂无数据");
            } else {
                Intent intent = new Intent(VideoSearchActivity.this, VideoNumSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("videoImg",VideoSearchActivity.this.videoImg);
                bundle.putString("videoName",VideoSearchActivity.this.videoName);
                bundle.putString("videoPlatform",VideoSearchActivity.this.videoPlatform);
                bundle.putString("keyWord",keyword);
                // videoSourceId and text_video go directly on the intent, while the rest go into
                // the bundle; putExtras merges the bundle, so the receiver reads all of them as
                // extras.
                intent.putExtra("videoSourceId",VideoSearchActivity.this.videoSourceId);
                intent.putExtra("text_video", textVideo);
                // The cast requires the list returned by getVideoOrders to implement Serializable,
                // or it throws ClassCastException.
                bundle.putSerializable("videoOrderList", (Serializable) VideoSearchActivity.this.videoOrders);
                intent.putExtras(bundle);

                startActivity(intent);
                // Finishing removes this screen from the back stack once the episode screen
                // starts.
                finish();
            }
        }
    }

    // 关键字搜索请求异步任务
    class SearchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return searchVideos((String) params[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            showSearchResults((List<SearchResultBean>) result);
        }

        @Override
        protected void onPreExecute() {
            VideoSearchActivity.this.resultListView.setVisibility(View.GONE);
            VideoSearchActivity.this.noVideoLayout.setVisibility(View.GONE);
            VideoSearchActivity.this.loadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected List<SearchResultBean> searchVideos(String... s) {
            // Also overwrites keyword from the background thread with the text this task was
            // started with.
            keyword = s[0];
            PublishRequest request = new PublishRequest(getBaseContext());
            searchResults = request.searchVideos(keyword);
            return searchResults;
        }

        /**
         * A null result shows the "no video" layout. A non-null but empty list shows an empty list
         * view with no prompt. Example: result types [1, 2, 1] give videoResults [first, third]
         * and otherResults [second].
         */
        protected void showSearchResults(List<SearchResultBean> searchResults) {
            super.onPostExecute(searchResults);
            loadingLayout.setVisibility(View.GONE);
            VideoSearchActivity.this.searchResults = searchResults;
            if (VideoSearchActivity.this.searchResults != null) {
                noVideoLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);
                videoResults.clear();
                otherResults.clear();
                for (SearchResultBean searchResult : VideoSearchActivity.this.searchResults) {
                    if (searchResult.getType() == 1) {
                        videoResults.add(searchResult);
                    } else {
                        otherResults.add(searchResult);
                    }
                }
                // A new adapter is set on every search so the list rebuilds from the refilled
                // lists.
                resultAdapter = new SearchResultAdapter();
                resultListView.setAdapter(resultAdapter);
            } else {
                resultListView.setVisibility(View.GONE);
                noVideoLayout.setVisibility(View.VISIBLE);

                blankPageText.setText(getResources().getString(R.string.no_app));
            }
        }
    }

    /**
     * Reads the activity's two lists on every call, so its rows always follow the latest split.
     */
    private class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return VideoSearchActivity.this.videoResults.size() + VideoSearchActivity.this.otherResults.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < VideoSearchActivity.this.videoResults.size()) {
                return VideoSearchActivity.this.videoResults.get(position);
            } else {
                return VideoSearchActivity.this.otherResults.get(position - VideoSearchActivity.this.videoResults.size());
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so list logic relies on position, never on id.
            return 0;
        }

        // 视频列表样式布局
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The row's views are looked up and night colours applied only when a row is first
            // inflated; recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(VideoSearchActivity.this, R.layout.publish_video_listviewitem, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.video_listItemLL);
                holder.headerText = (TextView) convertView.findViewById(R.id.tv_publish_video_head);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.iv_publish_video_img);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_publish_video_title);
                holder.descText = (TextView) convertView.findViewById(R.id.tv_publish_video_desc);
                if(App.skin==1){
                	holder.itemLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
                	holder.headerText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
                	holder.titleText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
                	holder.descText.setTextColor(Color.parseColor(App.colorsMap.get("color5")));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchResultBean bean = null;
            if (position < VideoSearchActivity.this.videoResults.size()) {
                bean = VideoSearchActivity.this.videoResults.get(position);
            } else {
                bean = VideoSearchActivity.this.otherResults.get(position - VideoSearchActivity.this.videoResults.size());
            }
            holder.titleText.setText(bean.getName());
            holder.descText.setText("来自"+bean.getPlatform()+"网");
            String imgUrl = bean.getImg();
            // Picasso shows pic_movie_loading while the cover loads and also when it fails.
            Picasso.with(VideoSearchActivity.this).load(imgUrl).placeholder(R.drawable.pic_movie_loading).error(R.drawable.pic_movie_loading)
                    .into(holder.coverImage);

            // The header shows only on the first non-type-1 row, at position videoResults.size().
            // With 2 video results it appears at position 2; with none it appears at position 0.
            // With no other results, no row reaches that position, so no header shows.
            if (position == VideoSearchActivity.this.videoResults.size()) {
                holder.headerText.setVisibility(View.VISIBLE);
            } else {
                holder.headerText.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
	private class ViewHolder {
		private LinearLayout itemLayout;
		private TextView headerText;
		private ImageView coverImage;
		private TextView titleText;
		private TextView descText;
	}
}
