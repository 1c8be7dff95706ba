/*
 * A single string field plus a no-argument constructor, which lets a reflective parser such as
 * Gson build it.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 短信验证SDK出错时返回的 JSON（由 Gson 解析），detail 为错误描述。
 */
public class SMSBean {

    private String detail;

    public SMSBean() {
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
