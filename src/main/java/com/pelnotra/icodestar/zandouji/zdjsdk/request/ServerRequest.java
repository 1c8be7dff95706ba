/*
 * Builds the encrypted form of a DataRequest. The object is turned into JSON and passed with an
 * eight-character random string to Des.encrypt, and the random string itself is passed to
 * Rsa.encrypt to form the key. The random string is drawn once per instance, so rData and rKey
 * from the same object match.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

import com.pelnotra.icodestar.zandouji.utils.common.DealwithJSON;
import com.pelnotra.icodestar.zandouji.utils.cryption.Des;
import com.pelnotra.icodestar.zandouji.utils.cryption.Rsa;

import java.security.SecureRandom;

public class ServerRequest {
    private static final String TAG = "ServerRequest";

    private static String base = "abcdefghijklmnopqrstuvwxyz0123456789";
    
    private DataRequest mDr;

    // 8位的随机字符串
    private String random = getRandomString(8);
    // 对随机数进行RSA加密，作为key
    private String rKey;
    // 对data进行DES加密
    private String rData;

    
    public ServerRequest(String interfaceName) {
        mDr = new DataRequest(interfaceName);
    }

    /**
     * Re-serializes mDr on every call, so changes made through getDataRequest show up; if
     * encryption throws, the previous rData, or null, is returned.
     */
    public String getrData() {
        DealwithJSON dj = new DealwithJSON();
        String str = dj.toJSON(mDr);
        try {
            rData = Des.encrypt (random, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rData;
    }

    public String getData() {
        DealwithJSON dj = new DealwithJSON();
        String str = dj.toJSON(mDr);
        return str;
    }
    public String getrKey() {
        rKey = Rsa.encrypt(random);
        return rKey;
    }

    /**
     * A value set here is replaced the next time getrKey runs.
     */
    public void setrKey(String rKey) {
        this.rKey = rKey;
    }

    /**
     * Replaces the DataRequest itself, not an encrypted string.
     */
    public void setrData(DataRequest dr) {
        this.mDr = dr;
    }
    
    public DataRequest getDataRequest() {
        return mDr;
    }
    
    /**
     * 获取随机字符串
     * 
     * @param length
     *            字符串的长度
     * @return String 指定长度的字符串
     */
    private String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each of the eight characters is one of 36 lowercase letters and digits, giving 36 to
            // the power 8 possible strings.
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }
}
