/*
 * Builds an encrypted request. The constructor picks an 8-character random key and creates a
 * DataRequest for the interface name. getrData serializes that DataRequest and encrypts it with
 * the key, and getrKey encrypts the key itself. Both outputs use the same key, so they must come
 * from one instance to match.
 */
package com.pelnotra.icodestar.zandouji.adapter.server.request;

import android.util.Log;

import com.pelnotra.icodestar.zandouji.crypto.DataCipher;
import com.pelnotra.icodestar.zandouji.crypto.KeyCipher;
import com.pelnotra.icodestar.zandouji.datadeal.DealwithJSON;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 将客户端请求JSON进行加密与RKEY密钥加密
 */
@SuppressWarnings("unused")
public class ServerRequest {
	private String TAG = "ServerRequest";
	private String rData;
	private String rKey;
	private String random;
	private DataRequest mDr;
	private final static String base = "abcdefghijklmnopqrstuvwxyz0123456789";

	public ServerRequest(String interfaceName) {
		random = getRandomString(8);
		mDr = new DataRequest(interfaceName);
	}

	public String getrData() {

		// Serializing on each call includes any edits made through getDataRequest before this
		// call.
		String str = new DealwithJSON().toJSON(mDr);
		try {
			rData = DataCipher.encrypt(random, str);
			System.out.println(this.getClass().getName()
					+ "#getrData 加密后rData = " + rData);
		} catch (Exception e) {
			// On failure rData keeps its earlier value, which is null if no earlier call
			// succeeded.
			e.printStackTrace();
		}
		Log.i(TAG, "rData = " + rData);
		return rData;
	}

	public String getrKey() {
		rKey = KeyCipher.encrypt(random);
		System.out.println(this.getClass().getName() + "#getrKey 加密后rKey = "
				+ rKey);
		return rKey;
	}

	public void setrKey(String rKey) {
		this.rKey = rKey;
	}

	public void setrData(DataRequest mDr) {
		this.mDr = mDr;
	}

	public DataRequest getDataRequest() {
		return this.mDr;
	}

	public static String getRandomString(int length) { // length表示生成字符串的长度
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
}
