/*
 * Wraps the follow, fan, collection, count and advert calls, each as one DataAdapter.post to the
 * shared static URL set by the constructor. Every method builds a ServerRequest for a named action
 * and adds request params and, for most calls, a UserRequest. List calls return what a translator
 * produces. Status calls pass a StateResponse and copy its code and description into a StatusVO.
 * The count calls translate the raw result with PublishNumBeanDataTranslate and return null when
 * post returns null.
 */
package com.pelnotra.icodestar.zandouji.network;

import android.content.Context;
import android.util.Log;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.bean.AdvertisingBean;
import com.pelnotra.icodestar.zandouji.bean.AttentionBean;
import com.pelnotra.icodestar.zandouji.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.bean.PublishNumBean;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.DataAdapter;
import com.pelnotra.icodestar.zandouji.utils.common.StatusVO;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.BaseRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.DataRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.InfoRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.UserRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.AttentionListInfoResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.PublishNumResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.AdvDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.AttentionInfoDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.ContentBeanDataTranslate;
import com.pelnotra.icodestar.zandouji.zdjsdk.translate.PublishNumBeanDataTranslate;

import java.util.ArrayList;
import java.util.List;

/**
 *  description: 我的粉丝与关注列表
 */
public class MyFollowAndFans {
	private static final String TAG = "MyFollowAndFans";
	/**
	 * Static and shared by all instances; each constructor call sets it, and every method here
	 * posts to it.
	 */
	private static String URL;
	private Context      mContext;

	public MyFollowAndFans(Context context) {
		this.mContext = context;
		this.URL = "http://service.example/zdjn/zdjapi/index.php";
	}

	/**
	 * 描述：获取粉丝或关注的列表
	 * @param userId
	 * @param type
	 * @param infoId
	 * @param otherId
	 * @return
	 */
	public ArrayList<AttentionBean> getAttentionList(int userId, int type, int infoId,int otherId) {
		String url = URL;
		ServerRequest serverRequest  = new ServerRequest("attentionList");                 // 请求的方法地址
		DataRequest   dataRequest    = serverRequest.getDataRequest();
		BaseRequest   baseRequest    = dataRequest.getRequestParams();
		// type is sent as actType in the request params.
		baseRequest.setActType(type);

		UserRequest userRequest = new UserRequest();
		userRequest.setUserId(userId);
		// infoId is sent as myUserId and otherId as attentionId, alongside userId; no session id
		// is included.
		userRequest.setMyUserId(infoId);
		userRequest.setAttentionId(otherId);
		dataRequest.setUser(userRequest);

		DataAdapter op = new DataAdapter();
		// The StateResponse is created inline and not kept, so callers see only the list from
		// AttentionInfoDataTranslate, not the result code.
		ArrayList<AttentionBean> list = op.post(url,serverRequest,AttentionListInfoResponse.class,new StateResponse(),new AttentionInfoDataTranslate());
		return list;
	}

	/**
	 * 设置关注 type 关注操作类型 otherId 被关注用户id
	 */
	public StatusVO setAttention(int type, int otherId) {
		String url = URL;
		ServerRequest serverRequest = new ServerRequest("setAttention");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		dataRequest.getRequestParams().setActType(type);
		UserRequest userRequest     = new UserRequest();
		userRequest.setSessionId(BaseConstant.SESSION_ID);userRequest.setUserId(BaseConstant.USER_ID);
		// One target user is named through the int otherUserId, while the current user and session
		// come from BaseConstant.
		userRequest.setOtherUserId(otherId);
		dataRequest.setUser(userRequest);

		DataAdapter op          = new DataAdapter();
		StateResponse state     = new StateResponse();
		// No translator is passed; only the code and description in state are used afterwards.
		op.post(url,serverRequest,ResponseResultResponse.class,state,null);

		StatusVO statusVO = null;
		if (state != null) {
			statusVO = new StatusVO();
			statusVO.setCode(state.getResultCode());
			statusVO.setDesc(state.getResultDescr());
		}
		return statusVO;
	}

	/**
	 * 点击编辑按钮批量取消关注
	 *
	 * @param type
	 * @return
	 */
	public StatusVO setAttentionList(int type, String otherId) {
		String url = URL;
		ServerRequest serverRequest = new ServerRequest("setAttention");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		dataRequest.getRequestParams().setActType(type);

		UserRequest   userRequest   = new UserRequest();
		userRequest.setSessionId(BaseConstant.SESSION_ID);
		userRequest.setUserId(BaseConstant.USER_ID);
		// Same setAttention action as setAttention, but the targets go as one string through
		// setOtherId instead of the int otherUserId.
		userRequest.setOtherId(otherId);
		Log.i(TAG,"#### === "+userRequest.toString());
		dataRequest.setUser(userRequest);
		Log.i(TAG,"#### === "+dataRequest.toString());
		DataAdapter op = new DataAdapter();
		StateResponse state = new StateResponse();
		op.post(url,serverRequest,ResponseResultResponse.class,state,null);
		StatusVO statusVO = null;
		if (state != null) {
			statusVO = new StatusVO();
			statusVO.setCode(state.getResultCode());
			statusVO.setDesc(state.getResultDescr());
		}
		return statusVO;
	}

	/**
	 * 描述：自己的数据
	 * @return
	 */
	public PublishNumBean getData() {
		String url                  = URL;
		ServerRequest serverRequest = new ServerRequest("getInfoCount");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		UserRequest   userRequest   = new UserRequest();
		// The no-argument form asks for the current user's counts and sends the session id;
		// getData(int) sends only the given user id.
		userRequest.setUserId(BaseConstant.USER_ID);userRequest.setSessionId(BaseConstant.SESSION_ID);
		dataRequest.setUser(userRequest);
		DataAdapter op      = new DataAdapter();
		// This post overload returns the raw result, which is translated only when non-null; a
		// null result yields a null bean.
		Object obj          = op.post(url,serverRequest,PublishNumResponse.class);
		PublishNumBean bean = null;
		if(obj != null) {
			PublishNumBeanDataTranslate tra = new PublishNumBeanDataTranslate(mContext);
			bean =  tra.translate(obj);
		}
		return bean;
	}

	/**
	 * 描述：别人的数据
	 * @param userId
	 * @return
	 */
	public PublishNumBean getData(int userId) {
		String url                  = URL;
		ServerRequest serverRequest = new ServerRequest("getInfoCount");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		UserRequest   userRequest   = new UserRequest();
		userRequest.setUserId(userId);
		dataRequest.setUser(userRequest);
		DataAdapter op      = new DataAdapter();
		Object obj          = op.post(url,serverRequest,PublishNumResponse.class);
		PublishNumBean bean = null;
		if(obj != null) {
			PublishNumBeanDataTranslate tra = new PublishNumBeanDataTranslate(mContext);
			bean =  tra.translate(obj);
		}
		return bean;
	}

	/**
	 * 获取游戏列表（普通游戏、学习经验、文章）
	 *
	 * @param updateWay
	 * @param contType
	 */
	public ArrayList<ContentBean> getGameList(int updateWay, int contType, int infoId, int typeId, int myUserId,int userId,String sessionId) {
		String url                  = URL;
		ServerRequest       serverRequest   = new ServerRequest("myContList");
		DataRequest         dataRequest     = serverRequest.getDataRequest();
		BaseRequest         baseRequest     = dataRequest.getRequestParams();
		// updateWay and contType go into the params, and setRequestParams then sets the same
		// params object back.
		baseRequest.setUpdateWay(updateWay);
		baseRequest.setContType(contType);
		dataRequest.setRequestParams(baseRequest);
		UserRequest         userRequest     = new UserRequest();
		// Unlike the other calls here, the user ids and session come from the caller rather than
		// from BaseConstant.
		userRequest.setUserId(userId);userRequest.setSessionId(sessionId);userRequest.setMyUserId(myUserId);
		dataRequest.setUser(userRequest);
		InfoRequest         infoRequest     = new InfoRequest();
		infoRequest.setInfoId(infoId);infoRequest.setTypeId(typeId);
		dataRequest.setInfo(infoRequest);
		DataAdapter         op              = new DataAdapter();
		StateResponse       state           = new StateResponse();
		// The list from ContentBeanDataTranslate is logged as is and then returned.
		ArrayList<ContentBean> list         = op.post(url,serverRequest, ResponseResultResponse.class,state,  new ContentBeanDataTranslate());
		Log.i(TAG, "### 我的游戏列表的游戏 = " + list);
		return list;
	}

	/**
	 * 收藏内容
	 *
	 * @param postId
	 * @param collect
	 * @return
	 */
	public StatusVO setCollect(int postId, int collect) {

		String url = URL;
		ServerRequest serverRequest = new ServerRequest("setCollection");
		DataRequest   dataRequest   = serverRequest.getDataRequest();
		// postId and the collect flag are written into the info block the DataRequest already
		// holds.
		serverRequest.getDataRequest().getInfo().setInfoId(postId);
		serverRequest.getDataRequest().getInfo().setIsCollect(collect);
		UserRequest   userRequest   = new UserRequest();
		userRequest.setSessionId(BaseConstant.SESSION_ID);
		userRequest.setUserId(BaseConstant.USER_ID);
		dataRequest.setUser(userRequest);

		DataAdapter     op      = new DataAdapter();
		StateResponse state = new StateResponse();
		op.post(url,serverRequest, ResponseResultResponse.class,state,null);

		StatusVO statusVO = null;
		if (state != null) {
			statusVO = new StatusVO();
			statusVO.setCode(state.getResultCode());
			statusVO.setDesc(state.getResultDescr());
		}
		return statusVO;
	}

	/** 获取广告推广列表（全穿广告、暂停广告、横幅广告） */
	public List<AdvertisingBean> AdvSearch(int markId) {
		ServerRequest serverRequest = new ServerRequest("getReserved");
		DataRequest dataRequest     = serverRequest.getDataRequest();
		BaseRequest baseRequest     = dataRequest.getRequestParams();
		// markId selects the advert kind through reservedType. No user block is attached, so the
		// request carries no user id or session.
		baseRequest.setReservedType(markId);
		DataAdapter op              = new DataAdapter();
		StateResponse state         = new StateResponse();
		List<AdvertisingBean> list  = op.post(URL,serverRequest,ResultArrayResponse.class,state,new AdvDataTranslate());
		return list;
	}
}
