/*
 * Backs a details list whose row 0 shows the content item, row 1 shows either a comment-title bar
 * or an empty-comments placeholder, and rows from 2 on show the comments. setContent takes a
 * snapshot of the content's counters into updateBean. sendDataNotify later compares the live
 * ContentBean with that snapshot. Only when they differ does it send a broadcast whose action is
 * JiYuAdapter's simple class name, with a summary of at most the first five comments attached. The
 * content-load callback fires once, on the first bind of row 0.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateCommentBean;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.UpdateContentBean;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 技语详情界面,列表适配器
 *
 */
public class JiYuDetailsAdapter extends BaseAdapter {

    private static final String TAG = "JiYuDetailsAdapter";
    /**
     * The expression size is shared by every instance through statics. Zero means "not yet
     * computed", so the constructor fills it once, as 20dp converted to pixels.
     */
    public static int EXPRESSION_WIDTH = 0;       //表情宽度
    public static int EXPRESSION_HEIGHT = 0;      //表情高度

    private Context context = null;
    private ContentBean contentBean;                    //详情数据
    private List<CommentBean> commentBeanList;          //评论列表
    private ReplyBoardView replyBoardView;

    private View commentTitleView;                      //评论标题view
    /**
     * Reassigned on every bind of row 0. sendDataNotify only sends a non-empty comment summary
     * once this has been set.
     */
    private JiYuDataHolder contentHolder;               //原视数据

    /**
     * Baseline counters taken in setContent. sendDataNotifyInternal treats any difference from
     * them as a modification worth broadcasting.
     */
    private UpdateContentBean updateBean;               //数据修改

    private Callback onContentLoadFinishCallback;
    /**
     * getView for row 0 runs many times as the list scrolls and redraws, so this flag limits the
     * callback to one call per adapter instance.
     */
    private boolean isCallbackCalled = false;            //是否已调用详情内容加载完毕接口
    private boolean isShowEmptyView = false;
    private int parentPosition;                          //父索引


    public JiYuDetailsAdapter(Context context, ReplyBoardView replyBoardView) {
        this.context = context;
        this.commentBeanList = new ArrayList<>();
        this.replyBoardView = replyBoardView;
        // The width is the only check, so both sizes are filled together the first time any
        // adapter is built.
        if (EXPRESSION_WIDTH == 0) {
            EXPRESSION_WIDTH = AppUtils.dpTopx(context, 20.0F);
            EXPRESSION_HEIGHT = AppUtils.dpTopx(context, 20.0F);
        }
    }

    /**
     * 设置详情内容
     *
     * @param contentBean 详情内容
     */
    public void setContent(ContentBean contentBean) {
        this.contentBean = contentBean;
        // The snapshot is taken before any user action. Later changes such as addCommentCount
        // therefore show up as a difference when sendDataNotify runs.
        this.updateBean = getUpdateBean(contentBean);
        notifyDataSetChanged();
    }

    /**
     * 设置评论内容
     *
     * @param commentBeanList 评论内容
     */
    public void setComment(List<CommentBean> commentBeanList) {
        // Clearing and then going through addComment replaces the list and triggers one
        // notifyDataSetChanged instead of two.
        this.commentBeanList.clear();
        addComment(commentBeanList);
    }

    /**
     * 追加评论
     *
     * @param commentBeanList
     */
    public void addComment(List<CommentBean> commentBeanList) {
        this.commentBeanList.addAll(commentBeanList);
        notifyDataSetChanged();
    }

    /**
     * 增加评论数
     */
    public void addCommentCount() {
        // Only the bean is changed and the list is not notified. The raised count is what makes
        // sendDataNotifyInternal see a change. It throws NullPointerException if setContent was
        // never called.
        contentBean.setComments(contentBean.getComments() + 1);
    }

    /**
     * 显示空视图
     *
     * @param isShowEmptyView
     */
    public void showEmptyView(boolean isShowEmptyView) {
        // The flag is read only by getCount and the list is not notified, so it takes effect on
        // the next refresh.
        this.isShowEmptyView = isShowEmptyView;
    }

    /**
     * 设置内容加载完毕回调接口
     *
     * @param callback
     */
    public void setOnContentLoadFinishCallback(Callback callback) {
        this.onContentLoadFinishCallback = callback;
    }

    /**
     * 获取评论标题top
     *
     * @return 返回评论标题top 相对于屏幕
     */
    public int getCommentTitleTop() {
        // Stays 0 when the title row has never been inflated, for example while there are no
        // comments.
        int top = 0;
        if (commentTitleView != null) {
            Rect r = new Rect();
            commentTitleView.getGlobalVisibleRect(r);
            top = r.top;
        }
        return top;
    }

    /**
     * 获取列表size
     *
     * @return
     */
    @Override
    public int getCount() {
        if (contentBean == null) {
            return 0;
        }
        // Worked cases: with no content the result is 0. With content, no comments and the
        // placeholder off, it is 1 (content only). With the placeholder on, it is 2. With 3
        // comments, it is 5 (content, title and 3 comments).
        return commentBeanList == null || commentBeanList.size() == 0 ? (isShowEmptyView ? 2 : 1) : commentBeanList.size() + 2;
    }

    /**
     * 获取评论count
     *
     * @return 返回评论数量
     */
    public int getCommentCount() {
        return commentBeanList.size();
    }

    /**
     * 获取评论bean
     *
     * @param position 索引
     * @return
     */
    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return contentBean;
        } else if (position > 1) {
            // Comment rows are offset by the two fixed rows, so position 2 maps to index 0.
            return commentBeanList.get(position - 2);
        }
        // Position 1 is the title or placeholder row, which has no bean.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 获取类型,0代表内容类型,1代表评论标题类型,2代表评论内容类型
     *
     * @param position 索引
     * @return 返回类型
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;              //内容
        } else if (position == 1) {
            return 1;              //评论标题
        } else {
            return 2;              //评论item
        }
    }

    /**
     * 获取多视图size
     *
     * @return 返回多视图size
     */
    @Override
    public int getViewTypeCount() {
        // Must match the three values returned by getItemViewType, or recycled views could be
        // handed to the wrong row type.
        return 3;                  //返回多item类型数
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 0) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_jiyu_details_content, null);
                contentHolder = new JiYuDataHolder(context, this, view, true);
                view.setTag(contentHolder);
            } else {
                contentHolder = (JiYuDataHolder) view.getTag();
            }

            // The listener is re-set on every bind, so a recycled row always opens this adapter's
            // reply board.
            contentHolder.ItemType_Discuss_But.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /**
                     * 原视---讨论按钮---点击事件
                     */
                    replyBoardView.showAutoOpenSoftKeyBoard();
                }
            });

            contentHolder.setBean(contentBean, parentPosition);
            contentHolder.displayUI();
            // Runs after displayUI so the callback sees the content row already filled.
            if (this.onContentLoadFinishCallback != null && !isCallbackCalled) {
                this.onContentLoadFinishCallback.onContentLoadFinish();
                isCallbackCalled = true;
            }
        } else if (getItemViewType(position) == 1) {

            // This row ignores the recycled view and inflates a new one each time. That lets it
            // switch between title and placeholder as comments arrive. Only the title is kept in
            // commentTitleView for getCommentTitleTop.
            if (getCommentCount() > 0) {

                view = LayoutInflater.from(context).inflate(R.layout.view_jiyu_comment_title, null);
                this.commentTitleView = view;
            } else {
                // The placeholder is full width with a fixed height of 1000 pixels.
                AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1000);

                view = LayoutInflater.from(context).inflate(R.layout.view_jiyu_list_empty, null);
                TextView ListEmpty_Tips_Text = (TextView) view.findViewById(R.id.ListEmpty_Tips_Text);
                ListEmpty_Tips_Text.setText(context.getResources().getString(R.string.Warning_No_Comment));
                view.setLayoutParams(LayoutParams);
            }
        } else {
            CommentDataHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_jiyu_details_comment, null);
                holder = new CommentDataHolder(context, this, replyBoardView, view);
                view.setTag(holder);
            } else {
                holder = (CommentDataHolder) view.getTag();
            }
            CommentBean commentBean = (CommentBean) getItem(position);
            // The holder receives the content id, the total comment count and its own list
            // position along with the bean.
            holder.setBean(commentBean, contentBean.getId(), getCommentCount(), position);
            holder.displayUI();
            // Hides the divider under the last comment. For example, with 3 comments position 4
            // gives 4 - 2 == 3 - 1.
            if (position - 2 == getCommentCount() - 1) {
                holder.hideBottomLine();
            }
        }
        return view;
    }

    /**
     * 设置父索引
     *
     * @param parentPosition 父索引
     */
    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }


    /**
     * 回调通知
     */
    public void sendDataNotify() {
        // With no comments, it goes straight to sendDataNotifyInternal(null), so only counter
        // changes are broadcast.
        if (commentBeanList != null && commentBeanList.size() > 0) {
            List<UpdateCommentBean> updateCommentBeanList = new ArrayList<>();

            // 最多取前5条评论
            int size = Math.min(5, commentBeanList.size());

            for (int i = 0; i < size; i++) {
                CommentBean commentBean = commentBeanList.get(i);
                UpdateCommentBean updateCommentBean = new UpdateCommentBean();
                updateCommentBean.setAvatarUrl(commentBean.getCommentator().getAvatar());       //评论者avatar
                updateCommentBean.setUserId(commentBean.getCommentator().getUserId());          //评论者id
                updateCommentBean.setUserName(commentBean.getCommentator().getNickName());      //评论者nickName

                // The receiver fields are copied only for a reply to a user with a positive id.
                // Otherwise they stay at UpdateCommentBean's defaults.
                if (commentBean.getReplier() != null && commentBean.getReplier().getUserId() > 0) {
                    updateCommentBean.setReceiveUserId(commentBean.getReplier().getUserId());               //接收者id
                    updateCommentBean.setReceiveNickName(commentBean.getReplier().getNickName());           //接收者nickName
                }
                updateCommentBean.setMessage(commentBean.getWord());                           //评论内容

                // Voice duration and URL are filled only for voice comments. The text message is
                // copied in every case.
                if (commentBean.getVoice() != null) {                                           //语音评论
                    updateCommentBean.setDuration(commentBean.getVoice().getDuration());
                    updateCommentBean.setVoiceUrl(commentBean.getVoice().getUrl());
                }
                updateCommentBeanList.add(updateCommentBean);
            }

            // If row 0 was never bound, nothing is sent at all, even when the counters changed.
            if (contentHolder != null) {
                sendDataNotifyInternal(updateCommentBeanList);
            }
        } else {
            sendDataNotifyInternal(null);
        }
    }

    /**
     * 内容回调广播通知数据更新
     *
     * @param updateCommentBeanList 评论bean
     */
    private void sendDataNotifyInternal(List<UpdateCommentBean> updateCommentBeanList) {
        // With no snapshot (setContent never called), nothing is broadcast.
        if (updateBean != null) {
            //没有修改,不进行内容回调
            if (updateBean.getComments() == contentBean.getComments() && updateBean.getIsCollect() == contentBean.getIsCollect() && updateBean.getOperate() == contentBean.getOperate() && updateBean.getPraise() == contentBean.getPraise() && updateBean.getTread() == contentBean.getTread()) {

                // All five counters (comments, collect, operate, praise, tread) matched the
                // snapshot, so no broadcast is sent.
                Log.i(TAG, "###sendDataNotifyInternal: not modify, contentBean id = " + contentBean.getId());
            } else {
                //修改了,广播通知更新
                UpdateContentBean updateContentBean = getUpdateBean(contentBean);
                // When no comment list is passed, the broadcast carries counters only and the
                // logged count stays 0.
                int updateCommentBeanListCount = 0;
                if (updateCommentBeanList != null) {
                    updateCommentBeanListCount = updateCommentBeanList.size();
                    updateContentBean.setCommentBeanList(updateCommentBeanList);
                }

                Log.i(TAG, "###sendDataNotifyInternal: position = " + parentPosition + ", contentBean id = " + contentBean.getId() + ", comments = " + contentBean.getComments() + ", updateCommentBeanListCount = " + updateCommentBeanListCount);

                // This action string is the same one JiYuFragment's receiver filters on. The
                // receiver passes the extras to JiYuAdapter.updateUI.
                Intent intent = new Intent(JiYuAdapter.class.getSimpleName());
                intent.putExtra("contentBean", updateContentBean);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * 根据ContentBean,生成UpdateContentBean,使用广播更新生成
     *
     * @param contentBean
     * @return
     */
    private UpdateContentBean getUpdateBean(ContentBean contentBean) {
        // Copies the five counters compared in sendDataNotifyInternal plus the content id, so the
        // receiver can locate the matching item.
        UpdateContentBean updateBean = new UpdateContentBean();                      //数据修改bean生成
        updateBean.setComments(contentBean.getComments());                           //评论数修改
        updateBean.setIsCollect(contentBean.getIsCollect());                         //是否收藏修改
        updateBean.setOperate(contentBean.getOperate());                             //是否操作修改
        updateBean.setPraise(contentBean.getPraise());                               //是否点赞修改
        updateBean.setTread(contentBean.getTread());                                 //是否点踩修改
        updateBean.setContentId(contentBean.getId());
        return updateBean;
    }

    /**
     * 内容加载完成回调
     */
    public interface Callback {

        /**
         * 内容加载完毕
         */
        void onContentLoadFinish();
    }


}
