/*
 * Stand-in for the Sina Weibo SDK, which no registry serves. The answer of the Weibo client to a
 * share: an error code (0 is success) and its text.
 */
package com.sina.weibo.sdk.api.share;

/**
 * 微博分享结果
 */
public class BaseResponse {

    /** 0 表示成功 */
    public int errCode;
    public String errMsg;
}
