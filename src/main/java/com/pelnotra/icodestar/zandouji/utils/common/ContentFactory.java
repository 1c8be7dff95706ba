/*
 * Acts as a process-wide singleton that hands out list data providers, each fixed to one server
 * method name, one filter flag and one cache entity class. getDataProvider and
 * getTopicDataProvider turn a model constant into a new inner provider, or null for an unknown
 * model. Each provider's list() forwards to the shared ContentAction with the common API URL.
 * save() writes to FCache under BaseConstant.USER_ID for the topic, excellent, publish and JYJY
 * lists and does nothing for the personal and collected lists. The Psn providers read a static
 * user id that only getInstance(context, userID) sets.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.DiscoveryCacheEntity;
import com.pelnotra.icodestar.zandouji.bean.DiscoveryJYJYCacheEntity;
import com.pelnotra.icodestar.zandouji.bean.ExcellentCacheEntity;
import com.pelnotra.icodestar.zandouji.bean.JYJYCacheEntity;
import com.pelnotra.icodestar.zandouji.bean.PublishCacheEntiry;
import com.pelnotra.icodestar.zandouji.bean.TopicInfoCacheEntity;
import com.pelnotra.icodestar.zandouji.db.FCache;
import com.pelnotra.icodestar.zandouji.network.ContentAction;
import com.pelnotra.icodestar.zandouji.zdjsdk.IContentDataProvider;
import com.pelnotra.icodestar.zandouji.zdjsdk.ITopicDataProvider;

import java.util.List;

public class ContentFactory {
	/**
	 * Created lazily on the first getInstance call; the context given then is the one
	 * ContentAction keeps, and contexts passed on later calls are ignored.
	 */
	private static ContentFactory instance = null;
	private String mUrl = null;
	private ContentAction action = null;
	/**
	 * Static, so the latest getInstance(context, userID) call applies to every provider, including
	 * ones already created; only the Psn providers read it.
	 */
	private static int mUserId;

	/**
	 * Model codes for getDataProvider; TOPIC_LIST is handled only by getTopicDataProvider.
	 */
	public static final int PUBLISH_MY = 0x0;
	public static final int JYJY_COLLECT = 0x1;
	public static final int JYJY_MY = 0x2;
	public static final int JYJY = 0x3;
	public static final int PUBLISH_COLLECT = 0x4;
	public static final int PUBLISH = 0x5;
	public static final int PUBLISH_EXCELLENT = 0x6;
	public static final int TOPIC_LIST = 0x7;
	public static final int PUBLISH_PSN = 0x8;
	public static final int JYJY_PSN = 0x9;

	private ContentFactory(Context context) {
		mUrl = "http://app.example/zdjn/zdjapi/index.php";
		action = new ContentAction(context);
	}

	public static ContentFactory getInstance(Context context) {
		if (instance == null) {
			instance = new ContentFactory(context);
		}
		return instance;
	}

	/**
	 * Overwrites mUserId on every call, even when the instance already exists.
	 */
	public static ContentFactory getInstance(Context context, int userID) {
		mUserId = userID;
		if (instance == null) {
			instance = new ContentFactory(context);
		}
		return instance;
	}

	/**
	 * Returns a new provider on each call; unknown codes, including TOPIC_LIST, give null, so
	 * callers must check the result.
	 */
	public IContentDataProvider getDataProvider(int model) {
		IContentDataProvider dataProvider = null;
		switch (model) {
		case PUBLISH:
			dataProvider = new PublishDataProvider();
			break;
		case PUBLISH_EXCELLENT:
			dataProvider = new ExcellentDataProvider();
			break;
		case PUBLISH_MY:
			dataProvider = new MyPublishDataProvider();
			break;
		case PUBLISH_COLLECT:
			dataProvider = new CollectPublishDataProvider();
			break;
		case JYJY:
			dataProvider = new JYJYDataProvider();
			break;
		case JYJY_MY:
			dataProvider = new MyJYJYDataProvider();
			break;
		case JYJY_COLLECT:
			dataProvider = new CollectJYJYDataProvider();
			break;
		case PUBLISH_PSN:
			dataProvider = new PsnPublishDataProvider();
			break;
		case JYJY_PSN:
			dataProvider = new PsnJYJYDataProvider();
			break;
		default:
			break;
		}
		return dataProvider;
	}

	/**
	 * Only TOPIC_LIST yields a provider; any other code returns null.
	 */
	public ITopicDataProvider getTopicDataProvider(int model) {
		ITopicDataProvider dataProvider = null;
		switch (model) {
		case TOPIC_LIST:
			dataProvider = new TopicDataProvider();
			break;
		default:
			break;
		}
		return dataProvider;
	}

	/**
	 * Passes the caller's paging strings unchanged to ContentAction.getTopicData with the method
	 * "topicInfoList".
	 */
	public class TopicDataProvider implements ITopicDataProvider {

		@Override
		public List<ContentBean> list(String page,
				String topicPublishTime, String pageSource, String pagePrev,
				DataCallback callback) {
			return action.getTopicData(page, mUrl, "topicInfoList",
					topicPublishTime, pageSource, pagePrev,
					TopicInfoCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
			// Topic lists are cached under TopicInfoCacheEntity, the same class
			// list() reads.
			FCache.getInstance().put(contentBeans,
					TopicInfoCacheEntity.class, BaseConstant.USER_ID, context);
		}

	}

	/**
	 * Requests "getChoiceList" with flag 0 and uses ExcellentCacheEntity both when listing and
	 * when saving.
	 */
	public class ExcellentDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {
			return action.getData(mUrl, "getChoiceList", type, userId,
					lastPublishId, 0, ExcellentCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
			FCache.getInstance().put(contentBeans,
					ExcellentCacheEntity.class, BaseConstant.USER_ID, context);
		}

	}

	/**
	 * Requests "myContList" with flag 2; save is empty, so these lists are never written to FCache
	 * from here.
	 */
	private class CollectPublishDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {
			return action.getData(mUrl, "myContList", type, userId,
					lastPublishId, 2, DiscoveryCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}

	}

	/**
	 * save is empty; only the flag (1 instead of 2) separates this request from the collected
	 * list.
	 */
	private class MyPublishDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {

			// Sends the same method and cache class as CollectPublishDataProvider, with the
			// own-posts flag.
			return action.getData(mUrl, "myContList", type, userId,
					lastPublishId, 1, DiscoveryCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}

	}

	/**
	 * Matches MyPublishDataProvider but goes through getPsnData, which also receives the static
	 * mUserId next to the caller's userId.
	 */
	private class PsnPublishDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {

			return action.getPsnData(mUserId, mUrl, "myContList", type, userId,
					lastPublishId, 1, DiscoveryCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}

	}

	/**
	 * list names DiscoveryCacheEntity, while save writes PublishCacheEntiry, so listing and saving
	 * use different cache classes.
	 */
	private class PublishDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {

			return action.getData(mUrl, "getContributeList", type, userId,
					lastPublishId, 0, DiscoveryCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
			FCache.getInstance().put(contentBeans, PublishCacheEntiry.class,
					BaseConstant.USER_ID, context);
		}

	}

	/**
	 * Ignores the caller's type and always sends ContentAction.Type.ALL to "myJyjyList" with flag
	 * 2; nothing is saved.
	 */
	private class CollectJYJYDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {
			return action.getData(mUrl, "myJyjyList", ContentAction.Type.ALL, userId,
					lastPublishId, 2, DiscoveryJYJYCacheEntity.class, callback);

		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}
	}

	/**
	 * Also forces Type.ALL for "myJyjyList", but with flag 1; nothing is saved.
	 */
	private class MyJYJYDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {
			return action.getData(mUrl, "myJyjyList", ContentAction.Type.ALL, userId,
					lastPublishId, 1, DiscoveryJYJYCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}
	}

	/**
	 * Matches MyJYJYDataProvider but goes through getPsnData with the static mUserId as an extra
	 * argument.
	 */
	private class PsnJYJYDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {
			return action.getPsnData(mUserId, mUrl, "myJyjyList", ContentAction.Type.ALL,
					userId, lastPublishId, 1, DiscoveryJYJYCacheEntity.class,
					callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
		}
	}

	/**
	 * Always sends ContentAction.Type.JYJY whatever type the caller passes; list names
	 * DiscoveryJYJYCacheEntity, while save writes JYJYCacheEntity.
	 */
	private class JYJYDataProvider implements IContentDataProvider {

		@Override
		public List<ContentBean> list(ContentAction.Type type, int userId, int lastPublishId,
				DataCallback callback) {

			return action.getData(mUrl, "getJyjyList", ContentAction.Type.JYJY, userId,
					lastPublishId, 0, DiscoveryJYJYCacheEntity.class, callback);
		}

		@Override
		public void save(Context context, List<ContentBean> contentBeans) {
			FCache.getInstance().put(contentBeans, JYJYCacheEntity.class,
					BaseConstant.USER_ID, context);
		}
	}
}
