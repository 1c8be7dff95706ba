/*
 * Turns a parsed server reply into a UserBean. Both public methods go through getData, which
 * returns the data part only when the reply and its status exist and the result code equals
 * ServerResponseState.OK. In every other case the public methods return null.
 */
package com.pelnotra.icodestar.zandouji.dao;

import com.pelnotra.icodestar.zandouji.bean.UserBean;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.DataResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ResponseResultResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.StateResponse;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

/**
 * 把服务器返回的用户数据转成本地使用的 UserBean
 */
public class UserDataDao {

    /**
     * 用户资料（data.User）、环信帐号（data.Easemob）和未读消息数（data.Message）。
     * 返回码不为 0 或没有 data.User 时返回 null。
     */
    public static UserBean getUserFromServerData(ResponseResultResponse rrr) {
        DataResponse data = getData(rrr);
        if (data == null || data.getUser() == null) {
            return null;
        }
        UserBean bean = data.getUser();
        // Easemob and Message come beside User in data and are set on the bean as found, including
        // null.
        bean.setEasemob(data.getEasemob());
        bean.setMessage(data.getMessage());
        return bean;
    }

    /**
     * 各类消息的未读数（data.Message）。返回码不为 0 或没有 data 时返回 null。
     */
    public static UserBean getUnreadMesCountFromServerData(ResponseResultResponse rrr) {
        DataResponse data = getData(rrr);
        if (data == null) {
            return null;
        }
        // A new bean carries only the message counts, and every other field keeps its default
        // value.
        UserBean bean = new UserBean();
        bean.setMessage(data.getMessage());
        return bean;
    }

    private static DataResponse getData(ResponseResultResponse rrr) {
        if (rrr == null) {
            return null;
        }
        StateResponse state = rrr.getResult();
        // A missing status is treated the same way as a failure code.
        if (state == null || state.getResultCode() != ServerResponseState.OK) {
            return null;
        }
        return rrr.getData();
    }
}
