/*
 * Converts text to and from Base64 over its UTF-8 bytes using android.util.Base64. Encoding uses
 * NO_WRAP, so the result is a single line; decoding with DEFAULT also accepts line breaks. The two
 * methods treat null differently: getBase64 returns null, while getFromBase64 returns an empty
 * string, as it does for input that is not valid Base64.
 */
package com.pelnotra.icodestar.zandouji.logic.message.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 聊天消息体的 Base64 编解码（UTF-8）
 */
public class Base64Utils {

    private static final String CHARSET = "UTF-8";

    /**
     * 文字编码为 Base64（不换行），null 返回 null
     */
    public static String getBase64(String str) {
        if (str == null) {
            return null;
        }
        try {
            // For example "hi" becomes "aGk=", with no trailing newline.
            return Base64.encodeToString(str.getBytes(CHARSET), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64 解码为文字（可含换行），null 或不是 Base64 时返回空串
     */
    public static String getFromBase64(String str) {
        if (str == null) {
            return "";
        }
        try {
            // Base64.decode throws IllegalArgumentException on bad input such as wrong padding,
            // which the catch below turns into an empty string.
            return new String(Base64.decode(str, Base64.DEFAULT), CHARSET);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
