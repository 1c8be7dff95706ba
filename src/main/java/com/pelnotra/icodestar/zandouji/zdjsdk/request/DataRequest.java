/*
 * Groups one request body: a BaseRequest built from the interface name, plus optional sections for
 * info, user, review, app market, advert, search and message. ServerRequest turns this object into
 * JSON for sending.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.request;

public class DataRequest {

    private BaseRequest RequestParams;
    private InfoRequest Info;
    private UserRequest User;
    private ReviewRequest Review;
    private AppMarketRequest AppMarket;
    private AdvRequest adv;
    private SearchRequest Search;
    private MessageRequest Message;
     
    public DataRequest(String interfaceName) {
        // Every instance starts with its own BaseRequest; setRequestParams can replace it.
        this.RequestParams = new BaseRequest(interfaceName);
    }

    public BaseRequest getRequestParams() {
        return RequestParams;
    }

    public void setRequestParams(BaseRequest requestParams) {
        this.RequestParams = requestParams;
    }

    public InfoRequest getInfo() {
        // Info and User are created on the first get, so reading them always yields a section; the
        // other getters return null until their setter runs.
        if (Info == null) {
            Info = new InfoRequest();
        }
        return Info;
    }

    public void setInfo(InfoRequest info) {
        this.Info = info;
    }

    public UserRequest getUser() {
        if (User == null) {
            User = new UserRequest();
        }
        return User;
    }

    public void setUser(UserRequest user) {
        this.User = user;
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
