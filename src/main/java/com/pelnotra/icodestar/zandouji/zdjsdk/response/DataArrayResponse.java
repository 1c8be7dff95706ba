/*
 * Collects the several optional sections a data object may carry, so one class is reused by the
 * publish, single-item and array result wrappers. Each reply fills only some sections, and any
 * section never filled stays null, so callers must check each one before use.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

import java.util.List;

//通用类  的json解析类
public class DataArrayResponse {
	private InfoResponse Info;
	/**
	 * Review and AppMarket are lists that may be null rather than empty when nothing was filled.
	 */
	private List<ReviewResponse> Review;
	private AdvResponse Adv;
	private List<AppMarketResponse> AppMarket;
	private AdvResponse1 advResponse1;
	

	public InfoResponse getInfo() {
		return Info;
	}
	

	public void setInfo(InfoResponse Info) {
		this.Info = Info;
	}

	public List<ReviewResponse> getReview() {
		return Review;
	}
	

	public void setReview(List<ReviewResponse> Review) {
		this.Review = Review;
	}
	
	public AdvResponse getAdv() {
		return Adv;
	}

	public void setAdv(AdvResponse Adv) {
		this.Adv = Adv;
	}

	public List<AppMarketResponse> getAppMarket() {
		return AppMarket;
	}

	public void setAppMarket(List<AppMarketResponse> appMarket) {
		AppMarket = appMarket;
	}
	public AdvResponse1 getAdvResponse1() {
		return advResponse1;
	}


	public void setAdvResponse1(AdvResponse1 advResponse1) {
		this.advResponse1 = advResponse1;
	}
	
	/**
	 * Message and Search have getters only, so outside code can read them but never assign them.
	 */
	private MessageResponse Message;
	private SearchResponse Search;
	
	public MessageResponse getMessage(){
		return Message;
	}
	
	public SearchResponse getSearch() {
		return Search;
	}
	
	
}
