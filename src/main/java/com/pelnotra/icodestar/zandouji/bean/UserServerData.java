package com.pelnotra.icodestar.zandouji.bean;

/**
 * 服务器返回的用户资料（data.User），字段与 UserBean 相同，由 UserDataDao 补上环信帐号和未读消息数。
 */
public class UserServerData extends UserBean {
}
