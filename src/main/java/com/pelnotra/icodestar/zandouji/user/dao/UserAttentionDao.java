/*
 * Sends attention requests to the server through ContentCacheReader. getAttentionList asks for a
 * user's attention list and translates it with AttentionInfoDataTranslate. setAttention sends a
 * change for another user and reports only the status the server returns. The constructor copies
 * the server URL from resources into a static field shared by all instances, so one must be
 * constructed before either method is called.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.adapter.server.request.DataRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.UserRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.adapter.server.response.StateResponse;
import com.pelnotra.icodestar.zandouji.common.result.OperationResult;
import com.pelnotra.icodestar.zandouji.user.bean.AttentionBean;

import java.util.ArrayList;

public class UserAttentionDao {
	private static final String TAG = "UserAttentionDao";

	private Context mContext;

	public UserAttentionDao(Context context) {
		this.mContext = context;
		URL = context.getString(R.string.server_url);
	}

	/**
	 * Every construction overwrites this static value, and all instances read the same one.
	 */
	private static String URL = null;

	/**
	 * Every id comes from the parameters, and no session id is set here. setAttention, by
	 * contrast, takes both the user id and the session id from App.
	 */
	public ArrayList<AttentionBean> getAttentionList(int userId, int actType, int myUserId,
			int attentionId) {
		String serverUrl = URL;
		ServerRequest request = new ServerRequest("attentionList");
		DataRequest data = request.getDataRequest();
		data.getRequestParams().setActType(actType);
		UserRequest user = new UserRequest();
		user.setUserId(userId);
		user.setMyUserId(myUserId);
		user.setAttentionId(attentionId);
		data.setUser(user);
		ContentCacheReader<AttentionListInfoResponse> fetch = new ContentCacheReader<AttentionListInfoResponse>();
		// The translator returns null unless the result code is 0, so callers must handle a null
		// list.
		ArrayList<AttentionBean> from_server = (ArrayList<AttentionBean>) fetch.fetch(serverUrl, request,
				AttentionListInfoResponse.class, new StateResponse(), new AttentionInfoDataTranslate());

		return from_server;
	}

	public OperationResult setAttention(int actType, int otherUserId) {
		OperationResult result = null;
		String serverUrl = URL;
		ServerRequest request = new ServerRequest("setAttention");
		DataRequest data = request.getDataRequest();
		data.getRequestParams().setActType(actType);
		UserRequest user = new UserRequest();
		user.setSessionId(App.SESSION_ID);
		user.setUserId(App.USER_ID);
		user.setOtherUserId(otherUserId);
		data.setUser(user);
		ContentCacheReader<ResponseResultResponse> fetch = new ContentCacheReader<ResponseResultResponse>();
		// 请求结果状态写入response
		StateResponse response = new StateResponse();
		// No translator is passed and the return value is ignored; only the status written into
		// response is used.
		fetch.fetch(serverUrl, request,
				ResponseResultResponse.class, response, null);
		// response is created just above and never reassigned, so this branch always runs and the
		// method always returns a non-null OperationResult.
		if (response != null) {
			result = new OperationResult();
			result.setResultCode(response.getResultCode());
			result.setResultDescr(response.getResultDescr());
		}

		return result;
	}

}
