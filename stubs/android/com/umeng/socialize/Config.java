/*
 * Stand-in for the Umeng social share and sign-in SDK, which no registry serves. The two switches
 * the app turns off; the stand-in shows no dialog and no toast either way.
 */
package com.umeng.socialize;

/**
 * 分享组件开关
 */
public class Config {

    /** 是否显示进度对话框 */
    public static boolean dialogSwitch = true;

    /** 是否显示结果提示 */
    public static boolean IsToastTip = true;

    private Config() {
    }
}
