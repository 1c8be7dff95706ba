/*
 * Wraps the single count of items a user has posted. infoCount is 0 until set, which looks the
 * same as a real count of zero.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 用户投稿数（getInfoCount 接口返回的 data.User）。
 */
public class UserContributeNum {

    private int infoCount;

    public UserContributeNum() {
    }

    public int getInfoCount() {
        return infoCount;
    }

    public void setInfoCount(int infoCount) {
        this.infoCount = infoCount;
    }
}
