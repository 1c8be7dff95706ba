package com.pelnotra.icodestar.zandouji.utils.common;

/**
 * 错误状态
 */
public class ErrorState {

	// 网络不可用
	public static final int NETWORK_UNAVAILABLE = -1;
	// 网络请求被关闭
	public static final int NETWORK_FORBIDDEN = -2;

}
