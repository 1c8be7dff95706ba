/*
 * Builds one ContentBean from a single-item server response. translate checks that the input is a
 * ResultResponse with an OK result code, copies the shared info fields and the author, then
 * switches on the info type id to fill at most one type-specific part: joke, video, app with its
 * markets, text or JYJY with voice and quoted replies, or advertisement. The info, market, review
 * and advertisement pieces all come from the same data object. Failure returns null, while a
 * successful response without data returns an empty bean.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.translate;

import com.pelnotra.icodestar.zandouji.bean.AdvertisingBean;
import com.pelnotra.icodestar.zandouji.bean.AppBean;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.JYJYBean;
import com.pelnotra.icodestar.zandouji.bean.JokeBean;
import com.pelnotra.icodestar.zandouji.bean.MarketBean;
import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.bean.VideoBean;
import com.pelnotra.icodestar.zandouji.bean.VoiceBean;
import com.pelnotra.icodestar.zandouji.db.CacheBase;
import com.pelnotra.icodestar.zandouji.zdjsdk.IDataTranslator;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AdvResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AppMarketResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.InfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ReviewResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;
import com.pelnotra.icodestar.zandouji.zdjsdk.ZanDouJiSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * 
 * <b>内容数据转换器</b>
 * </p>
 * <p>
 * 完成内容数据从单条内容响应信息结构到内容的转换
 * </p>
 * 
 */
public class ContentBeanDataTranslate implements IDataTranslator<ContentBean> {
	private static String TAG = ContentBeanDataTranslate.class.getSimpleName();

	@Override
	public ContentBean translate(Object originData) {
		if (!(originData instanceof ResultResponse)) {
			return null;
		}

		ResultResponse rr = (ResultResponse) originData;
		StateResponse sr = rr.getResult();
		if (sr.getResultCode() != ServerResponseState.OK) {
			// ResultCode为非0失败，返回null
			return null;
		}

		// The bean is created before the data check, so a successful response with no data still
		// yields a non-null empty bean, distinct from the null returned on failure.
		ContentBean bean = new ContentBean();
		DataArrayResponse dar = rr.getData();
		if (dar == null) {
			return bean;
		}

		InfoResponse info = dar.getInfo();
		bean.setId(info.getInfoId());
		bean.setTime(info.getCreatetime());
		bean.setPraise(info.getPraise());
		bean.setTread(info.getTread());
		// The status field is stored as the sort value, and the type id is stored here as well as
		// driving the switch below.
		bean.setSort(info.getStatus());
		bean.setType(info.getTypeId());
		bean.setComments(info.getComments());
		bean.setOperate(info.getOperate());
		bean.setIsCollect(info.getIsCollect());
		bean.setTopicName(info.getTopicName());
		bean.setTopicPublishTime(info.getTopicPublishTime());
		bean.setIsHot(info.getIsHot());

		UserBean userBean = new UserBean();
		userBean.setNickName(info.getNickName());
		userBean.setUserId(info.getUserId());
		userBean.setAvatar(info.getAvatar());
		bean.setAuthor(userBean);

		// Only the branch matching this id fills a part; an id that no case matches leaves the
		// bean with just the common fields and the author.
		int type = info.getTypeId();
		switch (type) {
		case ZanDouJiSDK.InfoType.JOKE: {
			// 笑话
			JokeBean jokeBean = new JokeBean();
			jokeBean.setImgs(info.getImgPath());
			jokeBean.setWord(info.getContent());
			bean.setJoke(jokeBean);
		}
			break;

		case ZanDouJiSDK.InfoType.VIDEO: {
			// 视频
			VideoBean videoBean = new VideoBean();
			videoBean.setWord(info.getContent());
			videoBean.setUrl(info.getUrl());
			videoBean.setImg(info.getIcon());
			videoBean.setWebData(info.getV_html());
			bean.setVideo(videoBean);
		}
			break;

		case ZanDouJiSDK.InfoType.APP: {
			// 应用
			AppBean appBean = new AppBean();
			appBean.setImgs(info.getImgPath());
			appBean.setIcon(info.getIcon());
			appBean.setWord(info.getContent());
			appBean.setName(info.getAppName());
			appBean.setUrl(info.getUrl());
			appBean.setPkg(info.getPackageName());
			// Markets come from the data object, not the info. With no market list the app bean
			// gets no market list at all, whereas an empty one gives an empty list.
			List<AppMarketResponse> markets = dar.getAppMarket();
			if (markets != null) {
				List<MarketBean> mBeans = new ArrayList<MarketBean>();
				int mSize = markets.size();
				for (int j = 0; j < mSize; j++) {
					AppMarketResponse am = markets.get(j);
					MarketBean mb = new MarketBean();
					mb.setIcon(am.getIcon());
					mb.setId(am.getMarketId());
					mb.setName(am.getTitle());
					mb.setPkg(am.getPackageName());
					mb.setUrl(am.getUrl());
					mBeans.add(mb);
				}

				appBean.setMarket(mBeans);
			}

			bean.setApp(appBean);
		}
			break;
		// WORD and JYJY share this branch, so both are stored as a JYJY bean.
		case ZanDouJiSDK.InfoType.WORD:
		case ZanDouJiSDK.InfoType.JYJY: {
			// 讲点 静点 :)

			JYJYBean jyjyBean = new JYJYBean();
			// Attaching before filling works because the content bean holds the same object that
			// is filled next.
			bean.setJyjy(jyjyBean);
			jyjyBean.setWord(info.getContent());

			if (info.getAudioLength() > 0) {
				VoiceBean voiceBean = new VoiceBean();
				voiceBean.setDuration(info.getAudioLength());
				voiceBean.setUrl(info.getUrl());
				jyjyBean.setVoice(voiceBean);
			}

			// The quote list is set even when there are no reviews, so readers get an empty list
			// rather than null; e.g. a null review list leaves zero quotes.
			List<JYJYBean> quotes = new ArrayList<JYJYBean>();
			jyjyBean.setJyjy(quotes);

			List<ReviewResponse> reviews = dar.getReview();
			if (reviews != null) {
				int len = reviews.size();
				for (int j = 0; j < len; j++) {
					ReviewResponse review = reviews.get(j);
					// Each review becomes a nested JYJYBean with its own author, reply target and
					// optional voice, again only for a positive audio length.
					JYJYBean jbean = new JYJYBean();
					jbean.setWord(review.getContent());
					jbean.setReceiveUserId(review.getReceiveUserId());
					jbean.setReceiveNickName(review.getReceiveNickName());
					if (review.getAudioLength() > 0) {
						VoiceBean voiceBean = new VoiceBean();
						voiceBean.setDuration(review.getAudioLength());
						voiceBean.setUrl(review.getUrl());
						jbean.setVoice(voiceBean);
					}

					UserBean jyjyUser = new UserBean();
					jyjyUser.setAvatar(review.getAvatar());
					jyjyUser.setUserId(review.getUserId());
					jyjyUser.setNickName(review.getNickName());
					jbean.setAuthor(jyjyUser);
					quotes.add(jbean);
				}
			}
		}
			break;
		// Type 6 goes down the same advertisement path as ADV.
		case 6:
		case ZanDouJiSDK.InfoType.ADV: {
			// 广告
			AdvertisingBean advertisingBean = new AdvertisingBean();
			// The attri value is copied here; the reserved type is not set on this bean.
			AdvResponse advResponse  = dar.getAdv();
			advertisingBean.setAdvId(advResponse.getAdvId());
			advertisingBean.setTitle(advResponse.getTitle());
			advertisingBean.setUrl(advResponse.getUrl());
			advertisingBean.setImgs(advResponse.getImgPath());
			advertisingBean.setAttri(advResponse.getAttri());
			advertisingBean.setAdvType(advResponse.getAdvType());
			bean.setAd(advertisingBean);
		}
			break;

		default:
			break;
		}

		return bean;
	}

	/**
	 * Returns null for any cache list.
	 */
	@Override
	public ContentBean translteFromCache(List<CacheBase> cache) {
		return null;
	}
}
