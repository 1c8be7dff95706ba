package com.pelnotra.icodestar.zandouji.utils;

import com.lorvito.fanaolibs.utils.RegexUtil;

/**
 * 账号、邮箱、密码的格式校验
 */
public class FormatDao {

    /** 密码：6-12位字母或数字 */
    private static final String REGEX_PASSWORD = "^[A-Za-z0-9]{6,12}$";

    /** 邮箱：用户名@域名.后缀 */
    private static final String REGEX_EMAIL = "^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$";

    /**
     * 密码为6-12位字母或数字时返回 true，null 返回 false
     */
    public static boolean formatPwd(String password) {
        return RegexUtil.Validate(REGEX_PASSWORD, password);
    }

    /**
     * 邮箱格式正确时返回 true，null 返回 false
     */
    public static boolean isEmail(String email) {
        return RegexUtil.Validate(REGEX_EMAIL, email);
    }
}
