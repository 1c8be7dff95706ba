/*
 * Holds the Weibo app key as a public static field, empty by default.
 */
package com.miridor.libs.share.weibo;

/**
 * 新浪微博API
 */
public class SinaWeiboAPI {
	public static String APP_KEY = "";
}
