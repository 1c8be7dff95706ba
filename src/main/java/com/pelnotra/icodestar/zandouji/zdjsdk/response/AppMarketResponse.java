/*
 * Plain holder for one app-market entry from the server: an int id, a title, an icon, a package
 * name and a url, each with a getter and setter and no checks.
 */
package com.pelnotra.icodestar.zandouji.zdjsdk.response;

/**
 * 服务器返回的一个应用市场（data.AppMarket 中的一项）。
 */
public class AppMarketResponse {

    /**
     * marketId reads 0 until set, so a 0 cannot be told apart from an id that was never filled in.
     */
    private int marketId;
    private String title;
    private String icon;
    private String packageName;
    private String url;

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
