/*
 * Models a server reply with a status object in Result and, under data, a user wrapper. That
 * wrapper's User field holds the PublishNumBean counts, so callers read the counts through
 * getData().getUser().
 */
package com.pelnotra.icodestar.zandouji.behavior.bean;

import com.pelnotra.icodestar.zandouji.adapter.server.response.StateResponse;

/**
 * 发布数量响应实体类
 *
 */
public class PublishNumResponse {
    private StateResponse Result;
    private PublishNumUserResponse data;

    public StateResponse getResult() {
        return Result;
    }

    public void setResult(StateResponse result) {
        Result = result;
    }

    public PublishNumUserResponse getData() {
        return data;
    }

    public void setData(PublishNumUserResponse data) {
        this.data = data;
    }
}
