/*
 * Bundles one request: the common BaseRequest plus optional sections for info, user, review, app
 * market, advertisement, search and message, which ServerRequest serializes as a whole. The
 * constructor always builds RequestParams, so it is null only if setRequestParams replaces it with
 * null.
 */
package com.pelnotra.icodestar.zandouji.adapter.server.request;

public class DataRequest{
	
	private BaseRequest RequestParams;
	/**
	 * 信息
	 */
	private InfoRequest Info;
	/**
	 * 用户
	 */
	private UserRequest User;
	/**
	 * 评论
	 */
	private ReviewRequest Review;
	/**
	 * 精彩评论、应用商店
	 */
	private AppMarketRequest AppMarket;
	/**
	 * 广告
	 */
	private AdvRequest adv;
	/**
	 * 搜索
	 */
	private SearchRequest Search;
	/**
	 * 消息对象
	 */
	private MessageRequest Message;
	
	public DataRequest(String interfaceName){
		RequestParams = new BaseRequest( interfaceName );
	}

	public BaseRequest getRequestParams() {
		return RequestParams;
	}

	public void setRequestParams(BaseRequest requestParams) {
		RequestParams = requestParams;
	}

	/**
	 * Info and User are created on their first get, so callers can fill their fields directly. The
	 * other getters return null until a setter supplies an object.
	 */
	public InfoRequest getInfo() {
		if( Info == null ){
			Info = new InfoRequest();
		}
		return Info;
	}
	

	public void setInfo(InfoRequest info) {
		Info = info;
	}

	public UserRequest getUser() {
		if( User == null ){
			User = new UserRequest();
		}
		return User;
	}

	public void setUser(UserRequest user) {
		User = user;
	}

	public ReviewRequest getReview() {
		return Review;
	}

	public void setReview(ReviewRequest review) {
		Review = review;
	}

	public AppMarketRequest getAppMarket() {
		return AppMarket;
	}

	public void setAppMarket(AppMarketRequest appMarket) {
		AppMarket = appMarket;
	}

	public AdvRequest getAdv() {
		return adv;
	}

	public void setAdv(AdvRequest adv) {
		this.adv = adv;
	}

	public SearchRequest getSearch() {
		return Search;
	}

	public void setSearch(SearchRequest search) {
		Search = search;
	}

	public MessageRequest getMessage() {
		return Message;
	}

	public void setMessage(MessageRequest message) {
		Message = message;
	}


	
	
}
