/*
 * Stand-in for the WeChat open SDK, which no registry serves. The answer to a request the app sent
 * to WeChat: an error code (0 is success) and its text.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 微信返回给应用的结果
 */
public class BaseResp {

    /** 0 表示成功 */
    public int errCode;
    public String errStr;
}
