/*
 * Deletes one message on the server for the logged-in user. The constructor fixes the endpoint
 * URL, and delete() builds a "delMessage" request. The request carries the session and user ids
 * held in BaseConstant and the given message id. It is posted through DataAdapter and the reply is
 * parsed as a ResultState. The call reports success only when the server's result code equals
 * ServerResponseState.OK.
 */
package com.pelnotra.icodestar.zandouji.logic.message.notice;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.base.BaseConstant;
import com.pelnotra.icodestar.zandouji.logic.login.adapter.DataAdapter;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.DataRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.MessageRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.request.UserRequest;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResultState;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

/**
 * 消息
 */
public class Notice {
	/**
	 * Endpoint every request from this instance is posted to; it is set once in the constructor.
	 */
	private String mUrl = null;
	
	/**
	 * Kept from the constructor, though delete() does not read it.
	 */
	private Context mContext = null;
	
	public Notice(Context context) {
		mUrl = "http://server.example/api/index.php";
		mContext = context;
	}
	
	/**
	 * Blocks until DataAdapter.post returns, so calling threads must allow network waits.
	 */
	public boolean delete(int id) {
		ServerRequest sr = new ServerRequest("delMessage");
		DataRequest dr = sr.getDataRequest();
		UserRequest ur = new UserRequest();
		// Session and user ids come from the global BaseConstant values, so a login must have
		// filled them before this call.
		ur.setSessionId(BaseConstant.SESSION_ID);
		ur.setUserId(BaseConstant.USER_ID);
		dr.setUser(ur);
		
		MessageRequest mr = new MessageRequest();
		mr.setMessageId(id);
		dr.setMessage(mr);
		
		DataAdapter op = new DataAdapter();
		Object obj = op.post(mUrl, sr, ResultState.class);
		
		// A null reply from post counts as failure, so the method returns false and throws
		// nothing.
		if (obj != null) {
			ResultState rs = (ResultState) obj;
			StateResponse state = rs.getResult();
			// Any result code other than OK, including other success-like codes, falls through to
			// false.
			if (state.getResultCode() == ServerResponseState.OK) {
				return true;
			}
		}
		
		return false;
	}
}
