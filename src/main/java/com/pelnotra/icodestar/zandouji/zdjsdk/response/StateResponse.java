/*
 * Holds the status block of a reply: a result code, a description, an extra string, and a ping
 * time and reason. resultCode starts at -1, so a reply that never sets a code reads as neither OK
 * (0) nor NOT_DATA (1001). Two of the setters log the incoming string at info level.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import android.util.Log;

/** 获取接口访问状态类  的json解析类
 */
public class StateResponse {

	private String pingReson;
	private int pingTime;
	private String resultSe;
	private int resultCode=-1;
	private String resultDescr;
	/**
	 * These two values equal ServerResponseState.OK and DATA_EMPTY, so keep them in step if either
	 * changes.
	 */
	public static final int OK=0;//成功
	public static final int NOT_DATA=1001;//数据为空
	
	 
	public String getResultSe() {
		return resultSe;
	}
	public void setResultSe(String resultSe) {
		// Both logging setters use the text setResultSe, so log lines from setResultDescr carry
		// that same name and differ only by the trailing 1 or 2.
		Log.i("StateResponse", "##### setResultSe: 返回的字符串1"+resultSe);
		this.resultSe = resultSe;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultDescr() {
		return resultDescr;
	}


	public void setResultDescr(String resultDescr) {
		Log.i("StateResponse", "##### setResultSe: 返回的字符串2"+resultDescr);
		this.resultDescr = resultDescr;
	}
	public int getPingTime() {
		return pingTime;
	}
	public void setPingTime(int pingTime) {
		this.pingTime = pingTime;
	}
	public String getPingReson() {
		return pingReson;
	}
	public void setPingReson(String pingReson) {
		this.pingReson = pingReson;
	}
}
