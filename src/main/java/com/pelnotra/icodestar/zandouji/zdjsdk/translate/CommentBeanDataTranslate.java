/*
 * Converts a review response into comment beans. translate accepts a ResponseResultResponse with
 * an OK result code, reads the review list from its data and builds one CommentBean per review,
 * attaching an optional voice clip, the commentator and the user being replied to. A wrong type, a
 * failed result, missing data or a missing review list give null, while an empty review list gives
 * an empty list.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.CommentBean;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ReviewResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * <b>评论数据转换器</b>
 * </p>
 * <p>
 * 完成点评数据从点评响应信息结构到点评列表的转换
 * </p>
 * 
 * 
 */
public class CommentBeanDataTranslate implements IDataTranslator<List<CommentBean>> {

	@Override
	public List<CommentBean> translate(Object originData) {
		if (!(originData instanceof ResponseResultResponse)) {
			return null;
		}

		ResponseResultResponse rrr = (ResponseResultResponse) originData;
		StateResponse sr = rrr.getResult();
		if (sr.getResultCode() != ServerResponseState.OK) {
			// ResultCode为非0失败，返回null
			return null;
		}

		DataResponse dr = rrr.getData();
		if (dr == null) {
			return null;
		}
		List<ReviewResponse> reviews = dr.getReview();
		if (reviews == null) {
			return null;
		}

		// The output keeps review order, with one bean per review.
		List<CommentBean> beans = new ArrayList<CommentBean>();
		int count = reviews.size();
		for (int i = 0; i < count; i++) {
			ReviewResponse review = reviews.get(i);
			CommentBean bean = new CommentBean();
			bean.setId(review.getReviewId());
			bean.setTime(review.getCreatetime());
			bean.setPraise(review.getPraise());
			bean.setOperate(review.getOperate());
			bean.setWord(review.getContent());
			
			// A voice clip is attached only for a positive audio length; a review with length 0
			// keeps its text and gets no voice bean.
			if (review.getAudioLength() > 0) {
				VoiceBean voiceBean = new VoiceBean();
				voiceBean.setDuration(review.getAudioLength());
				voiceBean.setUrl(review.getUrl());
				bean.setVoice(voiceBean);
			}

			// 评论者数据
			UserBean commentatorBean = new UserBean();
			commentatorBean.setUserId(review.getUserId());
			commentatorBean.setAvatar(review.getAvatar());
			commentatorBean.setNickName(review.getNickName());
			bean.setCommentator(commentatorBean);

			// 被回复者数据
			UserBean replierBean = new UserBean();
			// The replier bean is created for every review, even one that replies to nobody, so it
			// then carries whatever receive fields the review holds.
			replierBean.setUserId(review.getReceiveUserId());
			replierBean.setNickName(review.getReceiveNickName());
			bean.setReplier(replierBean);

			beans.add(bean);
		}

		return beans;
	}

	/**
	 * Returns null for any cache list.
	 */
	@Override
	public List<CommentBean> translteFromCache(List<CacheBase> cache) {
		return null;
	}

}
