/*
 * Plain holder for an integer code and a description string, both filled through setters. code is
 * 0 and desc is null until they are set.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

/**
 * 接口调用的结果：服务器返回码和描述。
 */
public class StatusVO {

    private int code;
    private String desc;

    public StatusVO() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
