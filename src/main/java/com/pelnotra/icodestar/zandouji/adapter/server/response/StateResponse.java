package com.pelnotra.icodestar.zandouji.adapter.server.response;

public class StateResponse {

	/**
	 * Starts at -1 so a reply that never sets resultCode fails an == OK test instead of passing as
	 * 0.
	 */
	private int resultCode = -1;
	private String resultDescr;
	private String resultSe;
	private int pingTime;
	private String pingReson;

	public String getResultSe() {
		return resultSe;
	}

	public void setResultSe(String resultSe) {
		this.resultSe = resultSe;
	}

	/**
	 * Same values as ServerResponseState.OK and DATA_EMPTY.
	 */
	public final static int OK = 0;

	public final static int NOT_DATA = 1001;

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
