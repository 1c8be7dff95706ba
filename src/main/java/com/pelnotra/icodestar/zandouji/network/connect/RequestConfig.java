package com.pelnotra.icodestar.zandouji.network.connect;

import android.util.Log;

import com.pelnotra.icodestar.zandouji.utils.cryption.Des;
import com.pelnotra.icodestar.zandouji.utils.cryption.Rsa;

import java.security.SecureRandom;

/**
 * Key and encryption helpers for ZanDouJiRequestParams.commit: one random text key per request
 * encrypts the JSON (DES) and travels itself RSA-encrypted.
 */
public class RequestConfig {
    private static final String TAG = "RequestConfig";

    private static final String BASE = "abcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * 生成随机密钥
     *
     * @param len 长度（DES需要8位）
     * @return 由小写字母和数字组成的随机字符串
     */
    public static String createKey(int len) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(BASE.charAt(random.nextInt(BASE.length())));
        }
        return sb.toString();
    }

    /**
     * DES加密请求数据，失败时返回null
     */
    public static String encryptData(String key, String json) {
        try {
            return Des.encrypt(key, json);
        } catch (Exception e) {
            Log.e(TAG, "encryptData: " + e);
            return null;
        }
    }

    /**
     * RSA加密密钥
     */
    public static String encryptKey(String key) {
        return Rsa.encrypt(key);
    }
}
