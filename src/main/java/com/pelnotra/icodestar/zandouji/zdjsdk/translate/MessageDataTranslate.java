/*
 * Converts a server list of message entries into MessageBean objects, one per entry and in the
 * same order. The constructor reads the current user's nickname once from the local user store,
 * and translate later uses it to label quoted content that belongs to that user. Each message may
 * quote the item it concerns, and that quote may in turn hold the user's own content, giving a
 * chain two levels deep. When a Context was given, a display title is picked from the message type
 * through string resources.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.MessageBean;
import com.pelnotra.icodestar.zandouji.bean.MsgQuoteBean;
import com.pelnotra.icodestar.zandouji.bean.User;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.InfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.MessageResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息相关的数据从服务器返回的格式转换成客户端保存的格式
 *
 */
public class MessageDataTranslate implements IDataTranslator<List<MessageBean>>
{
	
	private Context mContext;
	/**
	 * Nickname of the user identified by BaseConstant.USER_ID, read when the object is built; it
	 * stays null if no user record is found.
	 */
	private String mUserName;
	
	public MessageDataTranslate(Context ctx)
	{
		mContext = ctx;
		User user = new User(ctx);
		UserBean bean = user.getUserInfo(BaseConstant.USER_ID);
		if (bean != null)
		{
			mUserName = bean.getNickName();
		}
	}

	@Override
	public List<MessageBean> translate(Object vo)
	{
		List<MessageBean> data = null;
		if (vo instanceof ResultArrayResponse)
		{
			ResultArrayResponse rar = (ResultArrayResponse)vo;
			
			List<DataArrayResponse> list = rar.getData();
			
			// A reply without a data list yields null, while an empty list yields an empty result.
			if (list == null)
			{
				return null;
			}
			data = new ArrayList<MessageBean>();
			int size = list.size();
			{
				for (int i = 0; i < size; i++)
				{
					DataArrayResponse dar = list.get(i);
					
					//设置消息信息
					MessageResponse mr = dar.getMessage();
					// Fields come from the message itself; the sender becomes a UserBean built
					// from the message's source-user fields.
					MessageBean msg = new MessageBean();
					msg.setId(mr.getMessageId());
					msg.setReviewId(mr.getReviewId());
					msg.setTime(mr.getCreatetime());
					msg.setType(mr.getMesType());
					msg.setWord(mr.getContent());
					
					UserBean userBean = new UserBean();
					userBean.setUserId(mr.getSourceUserId());
					userBean.setAvatar(mr.getSourceAvatar());
					userBean.setNickName(mr.getSourceNickName());
					msg.setUser(userBean);
					
					// A voice attachment is built only for a positive audio length; zero or a
					// negative value leaves the voice unset.
					if (mr.getAudioLength() > 0){
						VoiceBean voiceBean = new VoiceBean();
						voiceBean.setUrl(mr.getUrl());
						voiceBean.setDuration(mr.getAudioLength());
						msg.setVoice(voiceBean);
					}
					//设置引用信息
					InfoResponse ir = dar.getInfo();
					// The info part is the quoted item; without it the message has no quote, and
					// the nested own-content quote below is skipped as well.
					if (ir != null)
					{
						MsgQuoteBean mq = new MsgQuoteBean();
						
						UserBean author = new UserBean();
						author.setUserId(ir.getUserId());
						author.setNickName(ir.getNickName());
						mq.setUser(author);
						
						mq.setTypeId(ir.getTypeId());
                        mq.setInfoId(ir.getInfoId());
						mq.setWord(ir.getContent());
						
						if (ir.getAudioLength() > 0)
						{
							VoiceBean vb = new VoiceBean();
							vb.setDuration(ir.getAudioLength());
							vb.setUrl(ir.getUrl());
							mq.setVoice(vb);
						}
						
						// The user's own content, when present, becomes a quote nested inside the
						// item quote, with its voice built under the same positive-length rule.
						if (mr.getMyContent() != null)
						{
							MsgQuoteBean mmq = new MsgQuoteBean();
							mmq.setWord(mr.getMyContent());
							if (mr.getMyAudioLength() > 0){
								VoiceBean mvb = new VoiceBean();
								mvb.setUrl(mr.getMyUrl());
								mvb.setDuration(mr.getMyAudioLength());
								mmq.setVoice(mvb);
							}
							
							// 评论类消息：被引用的自己的内容归属当前用户
							if (msg.getType() == 1 || 
								msg.getType() == 2)
							{
								UserBean my = new UserBean();
								my.setUserId(BaseConstant.USER_ID);
								my.setNickName(mUserName);
								mmq.setUser(my);
							}
							
							mq.setQuote(mmq);
						}
						
						
						msg.setQuote(mq);
					}
					
					// Titles need string resources, so without a Context no title is set. Types 3,
					// 4 and 5 get titles; for type 3 the wording depends on whether the quoted
					// item's type is WORD or JYJY. Type 3 without a quote, like every other type,
					// ends with a null title.
					if (mContext != null)
					{
						String title = null;
						switch (msg.getType())
						{
						case 3:
							if (msg.getQuote() != null)
							{
								if (msg.getQuote().getTypeId() == ZanDouJiSDK.InfoType.WORD || msg.getQuote().getTypeId() == ZanDouJiSDK.InfoType.JYJY)
								{
									title = mContext.getString(R.string.message_title_praise_jiyu, msg.getUser().getNickName());
								}
								else
								{
									title = mContext.getString(R.string.message_title_praise_tougao, msg.getUser().getNickName());
								}
							}
							break;
						case 4:
							title = mContext.getString(R.string.message_title_excellent);
							break;
						case 5:
							title = mContext.getString(R.string.message_title_del);
							break;
						default:
							break;
						}
						msg.setTitle(title);
					}
					
					data.add(msg);
				}
			}
		}
		return data;
	}

	@Override
	public List<MessageBean> translteFromCache(List<CacheBase> caches) {
		return null;
	}

}
