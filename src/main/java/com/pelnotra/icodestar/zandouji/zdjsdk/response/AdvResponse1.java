package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * DataArrayResponse 中的 advResponse1 部分。目前没有代码读取其中的字段。
 */
public class AdvResponse1 {
}
