/*
 * Shows a feedback chat between the user and the developers, backed by the Umeng feedback agent's
 * default conversation. onCreate looks up the conversation, wires the list and its header, then
 * syncs with the server. Pull-to-refresh and the send button call the same sync. Sending adds the
 * text as a user reply and then posts an empty message, so the handler refreshes the adapter. The
 * adapter reads the conversation's reply list on every call, so a change to that list shows only
 * after notifyDataSetChanged runs.
 */
package com.pelnotra.icodestar.zandouji.logic.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 描述：用户意见反馈
 */
@ContentView(R.layout.activity_freed_back)
public class UserFeedBackActivity extends BaseActivity {
    /**
     * Values returned by getItemViewType; they must stay within 0 to VIEW_TYPE_COUNT-1 so the
     * ListView can keep a separate recycle pool for each kind of row.
     */
    private static final int VIEW_TYPE_DEV  = 0;
    private static final int VIEW_TYPE_USER = 1;
    private static final int VIEW_TYPE_COUNT= 2;

    /**
     * Set in initUI and read by sync and the adapter, both of which dereference it without a null
     * check.
     */
    private Conversation mConversation;
    @ViewInject(R.id.tv_titleStyleDescription) private TextView         tv_freesBackDescription;
    @ViewInject(R.id.srl_reply_refresh)        private SwipeRefreshLayout srl_reply_refresh;//下拉刷新
    @ViewInject(R.id.lv_fb_reply)              private ListView         lv_fb_reply;
    @ViewInject(R.id.fb_reply_header_iv)       private ImageView        fb_reply_header_iv;

    @ViewInject(R.id.et_send_content) private TextView et_send_content;
    @ViewInject(R.id.tv_send_btn)     private TextView tv_send_btn;
    @ViewInject(R.id.TitleStyle_Back_But)
    private Button my_freedBack_back;

    private View head;
    private ReplyAdapter adapter;
    private Context      context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        context = this;

        // initUI sets mConversation, which sync dereferences, so it has to run before sync.
        initUI();
        sync();//开始加载网络数据
        refreshListener();//下拉刷新事件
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

    private void refreshListener() {
        srl_reply_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();//刷新数据
            }
        });
    }

    private void initUI() {
        FeedbackAgent agent = new FeedbackAgent(this);
        mConversation = agent.getDefaultConversation();

        adapter = new ReplyAdapter();

        my_freedBack_back.setText(getResources().getString(R.string.user_feedback_title));
        tv_freesBackDescription.setVisibility(View.GONE);
        head = getLayoutInflater().inflate(R.layout.view_freedback_listview_head,null);
        // The header is added before setAdapter, since older ListView versions accept header views
        // only before an adapter is set.
        lv_fb_reply.addHeaderView(head);
        lv_fb_reply.setAdapter(adapter);
    }

    @Event(value = {R.id.tv_send_btn,R.id.TitleStyle_Back_But},type = View.OnClickListener.class)
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_btn:
                send();//提交
                break;
            case R.id.TitleStyle_Back_But:
                finish();
            default:
                break;
        }
    }

    /**
     * 点击send按钮
     */
    private void send() {
        // The text is read before the field is cleared. Blank input still clears the field and
        // hides the keyboard, but adds no reply.
        String content = et_send_content.getText().toString();
        //清空原有内容
        et_send_content.getEditableText().clear();
        if(!TextUtils.isEmpty(content)) {
            mConversation.addUserReply(content);
            // The handler message refreshes the list so the new user reply shows at once. sync
            // then talks to the server and may bring in developer replies.
            handler.sendMessage(new Message());
            sync();
        }
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_send_content.getWindowToken(), 0);
    }

    /**
     * 与服务器同步反馈会话，收到新回复时刷新列表
     */
    private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> list) {
                // The refresh spinner is stopped only in this callback, whether or not new replies
                // arrived.
                srl_reply_refresh.setRefreshing(false);
                // A null or empty list means no new developer replies, so the list is not
                // refreshed.
                if (null != list && list.size() >= 1) {
                    // 有新的消息,通知界面更新
                    handler.sendMessage(new Message());
                }
            }

            @Override
            public void onSendUserReply(List<Reply> list) {

            }
        });
    }

    /**
     * Caches a row's three child views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
        TextView  tv_reply_date;
        ImageView reply_iv;
        TextView  reply_item;
    }

    /**
     * 描述：获取listview的数据和ui
     */
    class ReplyAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            return UserFeedBackActivity.VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // A reply whose type equals exactly dev_reply is a developer row. Any other type,
            // including null, is a user row.
            Reply reply = mConversation.getReplyList().get(position);
            return "dev_reply".equals(reply.type) ? UserFeedBackActivity.VIEW_TYPE_DEV
                    : UserFeedBackActivity.VIEW_TYPE_USER;
        }

        @Override
        public int getCount() {
            return mConversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return mConversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Reply reply = mConversation.getReplyList().get(position);

            ViewHolder holder;

            // A row is inflated only when there is nothing to recycle. Because getItemViewType
            // splits rows by reply type, a recycled view already has the layout chosen for that
            // type.
            if (null == convertView) {
                if ("dev_reply".equals(reply.type)) {
                    convertView = LayoutInflater.from(UserFeedBackActivity.this.context).inflate(
                            R.layout.view_fb_user_item, null);
                } else {
                    convertView = LayoutInflater.from(UserFeedBackActivity.this.context).inflate(
                            R.layout.view_fb_dev_item, null);
                }
                holder = new ViewHolder();
                holder.tv_reply_date = (TextView) convertView.findViewById(R.id.tv_reply_date);
                holder.reply_item = (TextView) convertView.findViewById(R.id.fb_reply_item);
                holder.reply_iv = (ImageView) convertView.findViewById(R.id.fb_reply_iv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String content;
            // Picks the label prefix and avatar. A reply typed dev_reply gets feedback_dev and
            // default_avatar01; the other branch gets feedback_user and default_avatar02.
            if ("dev_reply".endsWith(reply.type)) {
                content = UserFeedBackActivity.this.getResources().getString(R.string.feedback_dev) + reply.content;
                holder.reply_iv.setImageResource(R.mipmap.default_avatar01);
            } else {
                content = UserFeedBackActivity.this.getResources().getString(R.string.feedback_user) + reply.content;
                holder.reply_iv.setImageResource(R.mipmap.default_avatar02);
            }

            holder.reply_item.setText(content);

            // The date is hidden first because a recycled row may still show the date of an
            // earlier reply.
            holder.tv_reply_date.setVisibility(View.GONE);
            // A reply's date shows only when the next reply came more than 100000 ms later. For
            // example, created_at 1000000 with the next at 1150000 is a gap of 150000, so the date
            // appears; a gap of 60000 keeps it hidden. The last reply has no next one and never
            // shows a date.
            if (position + 1 < mConversation.getReplyList().size()) {
                Reply nextReply = mConversation.getReplyList().get(position + 1);

                if (nextReply.created_at - reply.created_at > 100000) {
                    Date replyTime = new Date(reply.created_at);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    holder.tv_reply_date.setText(sdf.format(replyTime));
                    holder.tv_reply_date.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * 用于更新ui
     */
    private Handler handler = new Handler() {
        // The handler is built with the activity on the main thread, so this runs on the UI
        // thread. Any message, whatever it holds, only makes the list re-read the reply list.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            adapter.notifyDataSetChanged();
        }
    };
}
