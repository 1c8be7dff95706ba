package com.pelnotra.icodestar.zandouji.utils.cryption;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) with a text key of 8 characters, whose bytes are the DES key. The
 * cipher text travels as Base64 without line breaks.
 */
public class Des {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * 加密
     *
     * @param key   8位的密钥
     * @param plain 明文
     * @return Base64编码的密文
     */
    public static String encrypt(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, makeKey(key));
        byte[] data = cipher.doFinal(plain.getBytes(UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * 解密
     *
     * @param key  8位的密钥
     * @param data Base64编码的密文
     * @return 明文
     */
    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, makeKey(key));
        byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(plain, UTF_8);
    }

    private static SecretKey makeKey(String key) throws Exception {
        DESKeySpec spec = new DESKeySpec(key.getBytes(UTF_8));
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
