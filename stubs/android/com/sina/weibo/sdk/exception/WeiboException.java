/*
 * Stand-in for the Sina Weibo SDK, which no registry serves. The failure of a Weibo open API call.
 */
package com.sina.weibo.sdk.exception;

/**
 * 微博接口异常
 */
public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
