/*
 * Fetches a user's content list by building a myContList ServerRequest and handing it to
 * ContentCacheReader with a ContentQuery translator. The constructor copies the server URL from
 * resources into a static field shared by all instances. At least one GameDao must therefore be
 * constructed before getGameList is called. The request carries the session ids held in App
 * together with the caller's content type, info id, type id and myUserId.
 */
package com.pelnotra.icodestar.zandouji.user.dao;

import android.content.Context;

import com.pelnotra.icodestar.zandouji.App;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.adapter.ContentCacheReader;
import com.pelnotra.icodestar.zandouji.adapter.server.request.DataRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.InfoRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.ServerRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.request.UserRequest;
import com.pelnotra.icodestar.zandouji.adapter.server.response.ResultArrayResponse;
import com.pelnotra.icodestar.zandouji.adapter.server.response.StateResponse;
import com.pelnotra.icodestar.zandouji.content.ContentFilter;
import com.pelnotra.icodestar.zandouji.content.bean.ContentBean;
import com.pelnotra.icodestar.zandouji.content.dao.ContentQuery;

import java.util.ArrayList;

public class GameDao {

    private static final String TAG = "GameDao";
    private Context mContext;
    private ContentFilter action = null;

    public GameDao(Context context) {
        this.mContext = context;
        URL = context.getString(R.string.server_url);
        action = new ContentFilter(mContext);
    }

    /**
     * Every construction overwrites this static value, and all instances read the same one.
     */
    private static String URL = null;

    public ArrayList<ContentBean> getGameList(int actType, int contType, int infoId, int typeId, int myUserId) {
        String serverUrl = URL;
        ServerRequest request = new ServerRequest("myContList");
        DataRequest data = request.getDataRequest();
        data.getRequestParams().setContType(contType);
        UserRequest user = new UserRequest();
        // userId and sessionId always come from App, never from a parameter.
        user.setUserId(App.USER_ID);
        user.setSessionId(App.SESSION_ID);
        user.setMyUserId(myUserId);
        data.setUser(user);
        InfoRequest info = new InfoRequest();
        info.setInfoId(infoId);
        info.setTypeId(typeId);
        data.setInfo(info);
        ContentCacheReader<ResultArrayResponse> fetch = new ContentCacheReader<ResultArrayResponse>();
        // The result is cast without a check, so it must be the list that ContentQuery produces.
        // Whatever fetch returns, including null, is passed back unchanged.
        ArrayList<ContentBean> from_server  = (ArrayList<ContentBean>) fetch.fetch(serverUrl, request, ResultArrayResponse.class, new StateResponse(), new ContentQuery());
        return from_server;
    }
}
