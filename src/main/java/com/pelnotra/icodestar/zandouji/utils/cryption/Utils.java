package com.pelnotra.icodestar.zandouji.utils.cryption;

import android.util.Log;

import com.google.gson.Gson;
import com.pelnotra.icodestar.zandouji.zdjsdk.response.EncryptResponse;

/**
 * Opens the server's reply envelope {"rKey","rData"}: rKey is the DES key encrypted with the
 * server's private key, rData the JSON encrypted with that DES key.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 取得服务器返回的数据
     *
     * @param body 服务器返回的内容
     * @return 解密后的JSON；不是加密信封时原样返回；信封无法解开时为null
     */
    public static String getDataFromServer(String body) {
        if (body == null) {
            return null;
        }
        String text = body.trim();
        if (!text.startsWith("{") || !text.contains("rKey") || !text.contains("rData")) {
            return body;
        }
        EncryptResponse envelope;
        try {
            envelope = new Gson().fromJson(text, EncryptResponse.class);
        } catch (RuntimeException e) {
            return body;
        }
        if (envelope == null || envelope.getrKey() == null || envelope.getrData() == null) {
            return body;
        }
        try {
            String key = Rsa.decrypt(envelope.getrKey());
            if (key == null) {
                return null;
            }
            return Des.decrypt(key, envelope.getrData());
        } catch (Exception e) {
            Log.e(TAG, "getDataFromServer: " + e);
            return null;
        }
    }
}
