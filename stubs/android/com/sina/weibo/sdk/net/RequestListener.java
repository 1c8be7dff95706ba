/*
 * Stand-in for the Sina Weibo SDK, which no registry serves. The answer to a Weibo open API call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * 微博接口回调
 */
public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
