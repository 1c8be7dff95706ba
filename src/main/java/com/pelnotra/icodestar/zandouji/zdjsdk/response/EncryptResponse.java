/*
 * Holds two strings, rKey and rData, behind plain accessors; the class does no processing of
 * either value itself.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

//通用类  的json解析类
public class EncryptResponse {
	private String rKey;
	private String rData;

	public String getrData() {
		return rData;
	}

	public void setrData(String rData) {
		this.rData = rData;
	}

	public String getrKey() {
		return rKey;
	}

	public void setrKey(String rKey) {
		this.rKey = rKey;
	}

}
