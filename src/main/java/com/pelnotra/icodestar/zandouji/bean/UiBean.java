/*
 * Wraps a single NavBean so the startup response's ui section maps to one object; nav is null
 * until set.
 */
package com.pelnotra.icodestar.zandouji.bean;

/**
 * 启动接口返回的界面配置（底部导航图标）。
 */
public class UiBean {

    private NavBean nav;

    public UiBean() {
    }

    public NavBean getNav() {
        return nav;
    }

    public void setNav(NavBean nav) {
        this.nav = nav;
    }
}
