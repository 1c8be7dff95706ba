/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex. Each of the 16 digest
 * bytes becomes two lowercase characters looked up in HEX, giving 32 in all. Null input, or a
 * missing algorithm or charset, gives null.
 */
package com.pelnotra.icodestar.zandouji.logic.jiyu.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制；null 或计算失败时返回 null
     */
    public static String string2MD5(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask is needed because a byte sign-extends: 0xA5 is -91, and shifting it
                // gives -6; masking with 0x0f gives 10, so 'a', and the low nibble gives '5'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
