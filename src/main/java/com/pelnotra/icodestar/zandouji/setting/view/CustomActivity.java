/*
 * Shows a feedback conversation from the Umeng feedback SDK as a list with a header row, a text
 * box with a send button, and pull-to-refresh. onCreate first inflates the layout and runs
 * initViews, then builds the agent, conversation and adapter, and finally asks the conversation to
 * sync through a callback. The adapter keeps no copy of the replies and reads
 * conversation.getReplyList() on every call. Colours come from the shared App.colorsMap, and in
 * night skin initViews recolours the screen's chrome.
 */
package com.pelnotra.icodestar.zandouji.setting.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.view.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class CustomActivity extends BaseActivity {
    private final String tag = "CustomActivity";
    /**
     * 用户反馈agent
     */
    private FeedbackAgent feedbackAgent;
    /**
     * 对话
     */
    Conversation conversation;
    /**
     * 消息列表
     */
    private List<Reply> replies;
    /**
     * 反馈回复列表
     */
    private ListView replyListView;

    /**
     * 标题栏
     */
    private View titleBar;
    /**
     * 下拉刷新界面
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * 提交意见
     */
    private TextView sendButton;
    /**
     * 反馈内容
     */
    EditText contentEdit;
    ReplyAdapter replyAdapter;
    /**
     * This is set in onCreate, and the adapter uses it to inflate each row.
     */
    Context context;
    /**
     * 首部视图
     */
    private View headerView;

    /**
     * 客服的回复
     */
    private TextView replyItemView;
    /**
     * 提交按钮
     */
    private TextView sendButtonText;

    /**
     * 分割线
     */
    private View divider;
    /**
     * 主界面
     */
    private RelativeLayout rootLayout;


    /**
     * 回退
     */
    private ImageView backButton;
    /**
     * 标题
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom);
        context = this;
        // initViews must run first, because it assigns replyListView, which setAdapter below
        // needs.
        initViews();
        feedbackAgent = new FeedbackAgent(this);
        // conversation must be set before the adapter is attached, because getCount dereferences
        // it as soon as the list queries the adapter.
        conversation= feedbackAgent.getDefaultConversation();
        replyAdapter = new ReplyAdapter();
        replyListView.setAdapter(replyAdapter);
        syncConversation();

    }

    private void initViews() {
        replyListView = (ListView) findViewById(R.id.fb_reply_list);
        titleBar = findViewById(R.id.titleBar);


        sendButton = (TextView) findViewById(R.id.fb_send_btn);
        contentEdit = (EditText) findViewById(R.id.fb_send_content);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        //为了适应夜间模式，需要进行的替换界面色调
        rootLayout=(RelativeLayout) findViewById(R.id.custom_rl);
        // This uses the same view id as sendButton, so it colours the send button itself.
        sendButtonText=(TextView)findViewById(R.id.fb_send_btn);
        divider=findViewById(R.id.fb_line);
        backButton=(ImageView)findViewById(R.id.iv_title_back);
        titleView=(TextView)findViewById(R.id.tv_title_name);

        // The header is inflated without a parent and is attached to the list as a header further
        // down.
        headerView = getLayoutInflater().inflate(R.layout.fb_custom_head, null);
        replyItemView=(TextView)headerView.findViewById(R.id.fb_reply_item);
        titleView.setText("意见反馈");
        // Only skin value 1 recolours the screen; any other value keeps the layout's own colours.
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        if(App.skin==1)
        {
            backButton.setImageDrawable(getResources().getDrawable(R.drawable.nav_btn_back_nor_night));
            headerView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
            titleBar.setBackgroundColor((Color.parseColor(App.colorsMap.get("color1"))));
            replyItemView.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            sendButtonText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            contentEdit.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
            divider.setBackgroundColor(Color.parseColor(App.colorsMap.get("color8")));
            contentEdit.setHintTextColor(Color.parseColor(App.colorsMap.get("color31")));
            contentEdit.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            rootLayout.setBackgroundColor(Color.parseColor(App.colorsMap.get("color43")));

        }
        //点击后退按钮
        backButton.setOnClickListener(new BackClickListener(this));

        // The header is added before onCreate sets the adapter, because older ListView versions
        // accept headers only before setAdapter.
        replyListView.addHeaderView(headerView);
        sendButton.setOnClickListener(new SendClickListener(this));
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
    }

    /**
     * Nothing is returned; the outcome goes to a SyncCallback built around this activity. Other
     * classes in this package can call this method.
     */
    final void syncConversation() {
        conversation.sync(new SyncCallback(this));
    }

    /**
     * Each method reads the conversation's reply list afresh, so the list shows whatever the
     * conversation holds each time it re-queries the adapter.
     */
    class ReplyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids follow list order rather than particular
            // replies.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyViewHolder holder = null;
            // A row is inflated only when the list offers no recycled view, and the holder kept in
            // the tag spares repeated findViewById calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.fb_custom_item, null);
                holder = new ReplyViewHolder();
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.fb_reply_item);
                holder.avatar = (ImageView) convertView
                        .findViewById(R.id.fb_reply_iv);
                convertView.setTag(holder);
            } else {
                holder = (ReplyViewHolder) convertView.getTag();
            }

            Reply reply = conversation.getReplyList().get(position);
            String content = null;
            // The test is "dev_reply".endsWith(type), so the type "dev_reply" selects the app-side
            // label and first avatar. Other types get the user label and second avatar.
            if ("dev_reply".endsWith(reply.type)) {
                content = "赞逗鸡: " + reply.content;
                holder.avatar.setImageResource(R.drawable.default_avatar01);
                // Both branches set the same colours on every bind, so a recycled row drops
                // whatever it showed before, and only the label and avatar differ between the two
                // sides.
                convertView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
                holder.contentText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            } else {
                content = "用户" + ": " + reply.content;
                holder.avatar.setImageResource(R.drawable.default_avatar02);
                convertView.setBackgroundColor(Color.parseColor(App.colorsMap.get("color27")));
                holder.contentText.setTextColor(Color.parseColor(App.colorsMap.get("color32")));
            }

            holder.contentText.setText(content);
            return convertView;
        }

        class ReplyViewHolder {
            TextView contentText;
            ImageView avatar;
        }
    }
    /**
     * The handler is created when the activity object is constructed, before onCreate runs, and
     * holds a reference to this activity.
     */
    Handler handler = new ReplyHandler(this);
}
