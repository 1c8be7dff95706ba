/*
 * Stand-in for the Umeng social share and sign-in SDK, which no registry serves. The platform keys
 * are accepted and not needed: no platform is contacted here.
 */
package com.umeng.socialize;

/**
 * 各平台的应用key
 */
public class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
    }
}
