/*
 * Plain holder for one integer error code, read and set through a getter and setter. The code
 * stays 0 until it is set.
 */
package com.pelnotra.icodestar.zandouji.utils.common;

/**
 * 请求失败时传给 DataCallback.onFailure 的错误，code 见 ErrorState。
 */
public class ErrorVO {

    private int code;

    public ErrorVO() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
