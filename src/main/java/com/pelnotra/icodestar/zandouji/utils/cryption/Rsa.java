package com.pelnotra.icodestar.zandouji.utils.cryption;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (ECB, PKCS1 padding) with the server's public key: encrypt protects the DES key of a
 * request, decrypt opens the DES key of a reply, which the server encrypted with its private key.
 */
public class Rsa {
    private static final String TAG = "Rsa";

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** 服务器的公钥（X.509，Base64） */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDbYf2jCKC4yRcfPLZVxtmLDPE2qbixQ1bOFTVKzozYNe0vuwETjczKCXC3qkgUdvAG0/ALjhZuiZfdr9x2I6ZgbFf/8yCK40uPu7JoWm5xgixMt/mIVNNrxUimSQBRErFXw4qVq4lD/mgLHcRvUFh/7C4M1j6u7xc3U2dx/GZcZQIDAQAB";

    /**
     * 用公钥加密
     *
     * @param plain 明文（请求的DES密钥）
     * @return Base64编码的密文，失败时为null
     */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            byte[] data = cipher.doFinal(plain.getBytes(UTF_8));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt: " + e);
            return null;
        }
    }

    /**
     * 用公钥解密服务器用私钥加密的数据
     *
     * @param data Base64编码的密文
     * @return 明文，失败时为null
     */
    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
            byte[] plain = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(plain, UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt: " + e);
            return null;
        }
    }

    private static PublicKey getPublicKey() throws Exception {
        byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.NO_WRAP);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }
}
