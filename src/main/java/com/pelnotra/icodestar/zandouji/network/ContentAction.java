/*
 * Builds requests for content lists and download counts and posts them through DataAdapter. Each
 * method creates a ServerRequest for an action and fills its DataRequest with paging parameters,
 * an info block and a UserRequest. It then hands the request to DataAdapter.post with
 * ContentBeanDataTranslate. The list methods take the URL and action from the caller.
 * downloadStatistics instead posts to the static URL set by the constructor and reads the result
 * code from a StateResponse.
 */
package com.pelnotra.icodestar.zandouji.network;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.DataAdapter;
import com.pelnotra.icodestar.zandouji.utils.common.DataCallback;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.DataRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.InfoRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.UserRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanDataTranslate;
import com.lorvito.fanaolibs.utils.StringUtils;

import java.util.List;

/**
 *  description: 文章内容协议逻辑处理类
 */
public class ContentAction {
	private static final String TAG = "ContentAction";
	/**
	 * Static, so every instance shares it; each constructor call sets it, and only
	 * downloadStatistics reads it.
	 */
	private static       String URL;
	private              Context mContext;
	
	public ContentAction(Context context) {
		this.mContext = context;
		this.URL = "http://service.example/zdjn/zdjapi/index.php";
	}

	/**
	 * getValue is what goes out as the type id in InfoRequest. The codes run 0 to 6, with ADV at
	 * 99, so a new constant needs its own unused code.
	 */
	public enum Type {
		ALL(0), // 全部
		JOKE(1),// 段子
		VIDEO(2), // 视频
		APP(3), // 游戏
		WORD(4), // 文章
		VOICE(5), // 声音
		JYJY(6), // 经验教育
		ADV(99); // 穿插广告

		private int mValue;

		private Type(int value) {
			this.mValue = value;
		}

		public int getValue() {
			return this.mValue;
		}
	}

	/**
	 * 描述：获取文章内容
	 * @param url
	 * @param action
	 * @param type
	 * @param objId
	 * @param page
	 * @param contType
	 * @return
	 */
	public final List<ContentBean> getData(String url,String action,Type type, int objId, int page,int contType,Class cacheClass,DataCallback cb) {

		// The action string names the server method. page and contType go into the request params,
		// and objId and the type code go into the info block.
		ServerRequest serverRequest = new ServerRequest(action);
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		dataRequest.getRequestParams().setPage(page);//请求页数
		dataRequest.getRequestParams().setContType(contType);
		InfoRequest   infoRequest   = new InfoRequest();
		infoRequest.setInfoId(objId);
		infoRequest.setTypeId(type.getValue());

		dataRequest.setInfo(infoRequest);

		// The current user id and session id from BaseConstant identify the caller, and the same
		// user id is also passed to post below.
		UserRequest userRequest = new UserRequest();userRequest.setUserId(BaseConstant.USER_ID);userRequest.setSessionId(BaseConstant.SESSION_ID);
		dataRequest.setUser(userRequest);

		DataAdapter operation = new DataAdapter();
		List<ContentBean> beans = operation.post(mContext, url, serverRequest,ResultArrayResponse.class,cacheClass, BaseConstant.USER_ID,new ContentBeanDataTranslate(),cb);

		return beans;
	}

	/**
	 * 他人信息
	 * @param userId 用户Id
	 * @param url
	 * @param action
	 * @param type
	 * @param objId
	 * @param page
	 * @param contType
	 * @param cacheClass
	 * @param cb
     * @return
     */
	public final List<ContentBean> getPsnData(int userId, String url,String action,Type type, int objId, int page,int contType,Class cacheClass,DataCallback cb) {

		ServerRequest serverRequest = new ServerRequest(action);
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		dataRequest.getRequestParams().setPage(page);//请求页数
		dataRequest.getRequestParams().setContType(contType);
		InfoRequest   infoRequest   = new InfoRequest();
		infoRequest.setInfoId(objId);
		infoRequest.setTypeId(type.getValue());

		dataRequest.setInfo(infoRequest);

		// Unlike getData, this names the viewed user as userId and the current user as myUserId,
		// sends no session id, and passes the viewed user's id to post.
		UserRequest userRequest = new UserRequest();userRequest.setUserId(userId);userRequest.setMyUserId(BaseConstant.USER_ID);
		dataRequest.setUser(userRequest);

		DataAdapter operation = new DataAdapter();
		List<ContentBean> beans = operation.post(mContext, url, serverRequest,ResultArrayResponse.class,cacheClass, userId,new ContentBeanDataTranslate(),cb);

		return beans;
	}

	// 描述：按话题发布时间获取内容列表
	public final List<ContentBean> getTopicData(String page, String url, String action, String topicPublishTime, String pageSource, String pagePrev, Class cacheClass, DataCallback cb){
		ServerRequest serverRequest = new ServerRequest(action);
		DataRequest dataRequest = serverRequest.getDataRequest();

		// Writes into the info block the DataRequest already holds, rather than into a new
		// InfoRequest.
		dataRequest.getInfo().setTopicPublishTime(topicPublishTime);
		// Each paging string is applied only when it is non-empty; otherwise that field keeps its
		// default. A non-numeric value makes Integer.valueOf throw NumberFormatException: "2" sets
		// page 2, but "p2" throws.
		if (!StringUtils.isEmpty(pageSource)) {
			dataRequest.getRequestParams().setPageSource(Integer.valueOf(pageSource));
		}
		if(!StringUtils.isEmpty(pagePrev)){
			dataRequest.getRequestParams().setPagePrev(Integer.valueOf(pagePrev));
		}
		if(!StringUtils.isEmpty(page)){
			dataRequest.getRequestParams().setPage(Integer.valueOf(page));
		}

		UserRequest userRequest = new UserRequest();
		userRequest.setUserId(BaseConstant.USER_ID);
		dataRequest.setUser(userRequest);

		DataAdapter operation = new DataAdapter();
		List<ContentBean> beans = operation.post(mContext, url, serverRequest,ResultArrayResponse.class,cacheClass, BaseConstant.USER_ID,new ContentBeanDataTranslate(),cb);
		return beans;
	}
	/**
	 * 描述：上报下载量
	 * @param contentId
	 * @return
	 */
	public int downloadStatistics(int contentId) {

		// 请求
		ServerRequest serverRequest = new ServerRequest("downloadCount");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		InfoRequest   infoRequest   = new InfoRequest();
		infoRequest.setInfoId(contentId);
		dataRequest.setInfo(infoRequest);
		// The filled DataRequest is set back on the request before posting.
		serverRequest.setrData(dataRequest);
		// 使用网络请求
		DataAdapter operation = new DataAdapter();
		StateResponse state   = new StateResponse();
		operation.post(URL,serverRequest,ResponseResultResponse.class,state,new ContentBeanDataTranslate());

		// The code is read from the StateResponse that was handed to post, after the call returns.
		return state.getResultCode();
	}
}
