package com.pelnotra.icodestar.zandouji.zdjsdk.request;

/**
 * 请求数据中的 AppMarket 部分。目前没有请求填写它，DataRequest 中为 null 时不发送。
 */
public class AppMarketRequest {
}
