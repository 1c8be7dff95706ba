/*
 * Holds the four image urls for the message tab icon, one for each combination of day or night
 * theme and selected or not. It uses Java serialization rather than Parcelable, so it can be
 * written to a stream or passed as a Serializable extra.
 */
package com.pelnotra.icodestar.zandouji.bean;

import java.io.Serializable;

/**
 * 底部导航“消息”图标的白天/夜间、选中/未选中四个图片地址。
 */
public class XxBean implements Serializable {

    /**
     * Fixed, so stored objects still deserialize after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private String dayXx;
    private String dayOnXx;
    private String nightXx;
    private String nightOnXx;

    public XxBean() {
    }

    public String getDayXx() {
        return dayXx;
    }

    public void setDayXx(String dayXx) {
        this.dayXx = dayXx;
    }

    public String getDayOnXx() {
        return dayOnXx;
    }

    public void setDayOnXx(String dayOnXx) {
        this.dayOnXx = dayOnXx;
    }

    public String getNightXx() {
        return nightXx;
    }

    public void setNightXx(String nightXx) {
        this.nightXx = nightXx;
    }

    public String getNightOnXx() {
        return nightOnXx;
    }

    public void setNightOnXx(String nightOnXx) {
        this.nightOnXx = nightOnXx;
    }
}
