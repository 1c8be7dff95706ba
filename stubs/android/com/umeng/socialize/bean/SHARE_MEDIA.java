/*
 * Stand-in for the Umeng social share and sign-in SDK, which no registry serves. The platforms the
 * app shares to and signs in with.
 */
package com.umeng.socialize.bean;

/**
 * 分享与登录平台
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA,
    QQ
}
