package com.pelnotra.icodestar.zandouji.adapter.server.response;

import java.util.List;

/**
 * Single data block of a reply. Any section the reply lacks is left null, so callers check each
 * getter's result before use.
 */
public class DataArrayResponse {

	private InfoResponse Info;
	private List<ReviewResponse> Review;
	private AdvResponse Adv;
	private List<AppMarketResponse> AppMarket;
	/**
	 * Message and Search have getters only; nothing in this class assigns them.
	 */
	private MessageResponse Message;
	private SearchResponse Search;
	
	private AdvResponse1 advResponse1;

	public InfoResponse getInfo() {
		return Info;
	}

	
	public void setInfo(InfoResponse info) {
		Info = info;
	}

	public List<ReviewResponse> getReview() {
		return Review;
	}

	public void setReview(List<ReviewResponse> review) {
		Review = review;
	}

	
	public AdvResponse getAdv() {
		return Adv;
	}

	
	public void setAdv(AdvResponse adv) {
		Adv = adv;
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


	
	public MessageResponse getMessage() {
		return Message;
	}


	
	public SearchResponse getSearch() {
		return Search;
	}

}
