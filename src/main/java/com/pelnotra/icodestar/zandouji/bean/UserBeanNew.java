/*
 * Adds nothing to UserBean beyond a public no-argument constructor.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 用户主页接口返回的用户资料（data.User），字段与 UserBean 相同。
 */
public class UserBeanNew extends UserBean {

    public UserBeanNew() {
    }
}
