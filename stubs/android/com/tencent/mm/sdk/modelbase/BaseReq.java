/*
 * Stand-in for the WeChat open SDK, which no registry serves. A request from the WeChat client to
 * the app; the stand-in callback screen makes one when it is opened without a response.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * 微信发给应用的请求
 */
public class BaseReq {
}
