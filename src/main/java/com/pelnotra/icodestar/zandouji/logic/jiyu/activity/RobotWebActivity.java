package com.pelnotra.icodestar.zandouji.logic.jiyu.activity;

import com.pelnotra.icodestar.zandouji.utils.WebActivity;

/**
 * 机器人聊天网页：extras "url"、"title"，与 WebActivity 是同一个界面。
 */
public class RobotWebActivity extends WebActivity {
}
