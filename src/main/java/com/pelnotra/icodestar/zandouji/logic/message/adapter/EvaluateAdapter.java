/*
 * Lists comment notices held as MessageBean objects in an internal list: setList replaces its
 * contents, addList extends it, and both redraw. getView binds an EvaluateViewHolder for each row
 * and gives it four shared listeners. Each listener reads the row position from the clicked view's
 * Tag_Position tag and acts on that bean: it opens the commenter's profile, opens the quoted post,
 * opens a reply board while caching the comment's ids for getReviewId and getInfoId, or offers a
 * delete dialog. A delete runs in an AsyncTask against the local notice store and removes the bean
 * on success.
 */
package com.pelnotra.icodestar.zandouji.logic.message.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.bean.MessageBean;
import com.pelnotra.icodestar.zandouji.logic.homepage.activity.HomeDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.activity.JiYuDetailsActivity;
import com.pelnotra.icodestar.zandouji.logic.jiyu.utils.ImageOptionUtils;
import com.pelnotra.icodestar.zandouji.logic.message.activity.EvaluateActivity;
import com.pelnotra.icodestar.zandouji.logic.message.notice.Notice;
import com.pelnotra.icodestar.zandouji.logic.my.activity.UserHomeActivity;
import com.pelnotra.icodestar.zandouji.widget.customUI.ReplyBoardView;
import com.lorvito.fanaolibs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论adapter
 */
public class EvaluateAdapter extends BaseAdapter {
	private static final String TAG = "EvaluateAdapter";
    private List<MessageBean> messageBeanList;
    private Context context;
    private ReplyBoardView replyBoardView;
    /**
     * Given to each holder on every bind, so a later change reaches rows as they rebind.
     */
    private String mTag;
    private Activity activity;
    private int type;

    public void setEventBusTag(String tag) {
        this.mTag = tag;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * Ids from the most recent reply button press; they stay zero until a press and each press
     * overwrites them.
     */
    private int cacheReviewId =0;
	private int cacheInfoId = 0;
	
	public int getReviewId(){
		return this.cacheReviewId;
	}
	
	public int getInfoId(){
		return this.cacheInfoId;
	}

    /**
     * The context is cast to Activity here, so it must be one. The expression size is set up once
     * before any row draws.
     */
    public EvaluateAdapter(Context context, ReplyBoardView replyBoardView) {
        this.context = context;
        this.replyBoardView = replyBoardView;
        activity = (Activity) context;
        messageBeanList = new ArrayList<>();
        ImageOptionUtils.initExpressionSize(context); // 初始化chatcontent处的表情大小
    }

    /**
     * Clears without notifying; setList notifies once after refilling, and a caller using clear
     * alone has to notify the list itself.
     */
    public void clear() {
        messageBeanList.clear();
    }

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list are
     * not seen; a null argument throws in addAll.
     */
    public void setList(List<MessageBean> messageBeanList) {
        clear();
        this.messageBeanList.addAll(messageBeanList);
        notifyDataSetChanged();
    }

    public void addList(List<MessageBean> messageBeenList) {
        this.messageBeanList.addAll(messageBeenList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageBeanList.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return messageBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateViewHolder holder;
        if (convertView == null) {
        	
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluate, null, false);

            holder = new EvaluateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (EvaluateViewHolder) convertView.getTag();
        }
        
        MessageBean bean = getItem(position);
        
        // The holder gets bean, position and type first, then span, listeners and display. This
        // happens on every bind, whether the view is new or recycled.
        holder.setBean(bean, position,type);
        holder.setEventBusTag(mTag);  // 设置EventBus的标签
        holder.setSpan(); // 设置评论内容span
        holder.setListener(infoClick, replyButClick, onUserPortraitClick,itemLongClick);  // 设置监听事件
        
        holder.displayUI(context); // 更新ui

        return convertView;
    }

    private View.OnClickListener onUserPortraitClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast unboxes an Integer tag, so a missing tag throws. getItem uses List.get,
            // which throws for an out-of-range position, so the null check only catches null
            // entries.
            int position = (int) v.getTag(R.id.Tag_Position);
            MessageBean messageBean = getItem(position);
            if (null != messageBean) {
                Intent intent = new Intent(context, UserHomeActivity.class);
                intent.putExtra("userId", messageBean.getUser().getUserId());
                intent.putExtra("mNickName", messageBean.getUser().getNickName());
                intent.putExtra("userAvatar", messageBean.getUser().getAvatar());
                context.startActivity(intent);
            }
        }
    };

    private View.OnClickListener replyButClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.Tag_Position);
            MessageBean messageBean = getItem(position);
            if (null != messageBean && null != messageBean.getUser() && null != messageBean.getQuote()) {
                int typeId = messageBean.getQuote().getTypeId();
                int replyId = messageBean.getReviewId();
                
                int infoId = messageBean.getQuote().getInfoId();
    			// The ids are cached before the board opens, so the getters return this comment's
    			// review and info ids while the reply is written; showAt takes the commenter's
    			// nickname and the review id.
    			cacheReviewId = replyId;
    			cacheInfoId  = infoId;
                
				if (typeId == 4 || typeId == 5) {
					replyBoardView.showVoiceBut(true);
				} else {
					replyBoardView.showVoiceBut(true);
				}
                
                replyBoardView.showAt(messageBean.getUser().getNickName(),replyId);
                replyBoardView.showReplyBoard();
                replyBoardView.showAutoOpenSoftKeyBoard();
            }
        }
    };

    private View.OnClickListener infoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag(R.id.Tag_Position);
            MessageBean messageBean = getItem(position);
            if (null != messageBean && null != messageBean.getQuote()) {
                int typeId = messageBean.getQuote().getTypeId();
                int infoId = messageBean.getQuote().getInfoId();
                
                
                // Quote types 4 and 5 open JiYuDetailsActivity and every other type opens
                // HomeDetailsActivity, both with the quoted infoId. For example, typeId 2 with
                // infoId 37 opens HomeDetailsActivity with infoId 37.
                if (typeId == 4 || typeId == 5) {
                    Intent intent = new Intent(context, JiYuDetailsActivity.class);
                    intent.putExtra("infoId", messageBean.getQuote().getInfoId());
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, HomeDetailsActivity.class);
                    intent.putExtra("infoId", infoId);
                    context.startActivity(intent);
                }
                
            }
        }
    };
    
    
    
    /**
     * The long-clicked position and bean are stored in fields, and the bean is also passed to the
     * task, so it acts on the row whose dialog was used.
     */
    private View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            position = (int) v.getTag(R.id.Tag_Position);
            messageBean = getItem(position);
            final MessageBean clicked = messageBean;
            // A new dialog is built on each long press. It reuses the copy dialog layout, relabels
            // its single option as delete and sizes it to 300 by 50 dp.
            final Dialog dialog = new Dialog(context,R.style.HXDialog);
            View inflate = LayoutInflater.from(context).inflate(R.layout.view_dialog_message_copy, null);
            if (inflate != null) {
                RelativeLayout ll_copy_text = (RelativeLayout)inflate.findViewById(R.id.ll_copy_text);
                TextView ll_copy_tv = (TextView)inflate.findViewById(R.id.ll_copy_tv);
                ll_copy_tv.setText("删除");
                ll_copy_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DelNoticeTask(clicked).execute();
                        dialog.dismiss();
                    }
                });
                RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(AppUtils.dpTopx(context, 300),AppUtils.dpTopx(context, 50));
                ll_copy_tv.setLayoutParams(lp);
                dialog.setContentView(inflate);
                dialog.show();
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };
    private MessageBean messageBean;
    private int position;
    
    /**
     * Deletes on a worker thread and applies the result on the UI thread; execute is called with
     * no params and none are read.
     */
    private class DelNoticeTask extends AsyncTask<Integer, Integer, Boolean> {
        private final MessageBean target;

        DelNoticeTask(MessageBean target) {
            this.target = target;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            Notice noticeDao = new Notice(context); // 通知DAO
            // Deletes by the bean's id; only a true result changes the list in onPostExecute.
            Boolean result = noticeDao.delete(target.getId());
            Log.i(TAG, "$DelNoticeTask result = " + result);
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Removal is by the bean itself, so a changed list does not remove a wrong row.
                messageBeanList.remove(target);
                notifyDataSetChanged();
                // When the last item is removed, an EvaluateActivity host switches to its
                // empty-state view; other hosts get no notice.
                if (messageBeanList.isEmpty()) {
                    if (activity instanceof EvaluateActivity) {
                        ((EvaluateActivity) activity).showNotMessage();
                    }
                }
            }
        }
    }
    
}
