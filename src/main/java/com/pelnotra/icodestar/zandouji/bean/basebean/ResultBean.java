/*
 * Holds the status part of a server reply, and isSuccess compares resultCode with
 * ServerResponseState.OK.
 */
package com.pelnotra.icodestar.zandouji.bean.basebean;

import com.pelnotra.icodestar.zandouji.zdjsdk.response.ServerResponseState;

/**
 * 服务器返回的状态（应答中的 Result 部分）。
 * resultCode 为 0 表示成功，其他值见 ServerResponseState；应答中没有 resultCode 时为 -1。
 */
public class ResultBean {

    /**
     * The -1 default stays when the parsed reply has no resultCode, so isSuccess is then false
     * unless OK is -1.
     */
    private int resultCode = -1;
    private String resultDescr;

    public ResultBean() {
    }

    public boolean isSuccess() {
        return resultCode == ServerResponseState.OK;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDescr() {
        return resultDescr;
    }

    public void setResultDescr(String resultDescr) {
        this.resultDescr = resultDescr;
    }
}
